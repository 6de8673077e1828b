// Stand-in for the phone's contacts provider (authority com.android.contacts), kept in an
// in-memory SQLite database: raw contacts, their data rows (name, phone, other), and the phone
// view that the app queries. One raw contact is one contact. It holds no photos.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data15 BLOB, is_primary INTEGER)");
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.raw_contact_id AS contact_id,"
                + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
                + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " d.data1 AS data1, d.data2 AS data2, NULL AS photo_uri, d.data15 AS data15 FROM data d WHERE d.mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.equals("/raw_contacts")) return "raw_contacts";
        if (path.equals("/data")) return "data";
        if (path.equals("/data/phones")) return "phones";
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = table(uri);
        return table == null ? null : db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /** Deleting raw contacts takes their data rows with them. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
