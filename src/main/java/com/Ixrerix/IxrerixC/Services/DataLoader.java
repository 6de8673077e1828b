package com.Ixrerix.IxrerixC.Services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.Ixrerix.IxrerixC.Controllers.SettingsController;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.Data.DefaultDialerContactData;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads phone numbers from the contacts provider and removes raw contacts owned by the app or
 * carrying service numbers.
 */
public class DataLoader {

    /**
     * Loads phone rows with _ID above lastLoadedId, keyed by normalised number. lastIdLoaded ends
     * as the highest id loaded, so the next call can continue from there. lastLoadedId is bound as
     * a selection argument.
     */
    public static DefaultDialerContactData LoadDataForDefault(ContentResolver resolver, Context ctx, String lastLoadedId) {
        DefaultDialerContactData data = new DefaultDialerContactData();

        Cursor dataCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone._ID + " > ?",
                new String[]{
                        lastLoadedId
                }, null);

        int idIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
        int rawIdIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);

        int nameIndex = dataCursor.getColumnIndexOrThrow
                (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int phoneIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);

        try {
            if (dataCursor.moveToFirst()) {
                do {
                    String _id = dataCursor.getString(idIndex);
                    String userName = dataCursor.getString(nameIndex);
                    String userPhone = dataCursor.getString(phoneIndex);
                    dataCursor.getString(rawIdIndex);
                    // Rows whose name ends in one of these suffixes are passed over, and they do
                    // not advance lastIdLoaded.
                    if (userName == null || (!userName.endsWith("(C)") && !userName.endsWith("*") && !userName.endsWith("Comm'tor"))) {
                        // Only non-null numbers without these prefixes are loaded.
                        if (userPhone != null && (!userPhone.startsWith("1007") && !userPhone.startsWith("80040747") && !userPhone.startsWith("2223074"))) {
                            // Example: "+1 (555) 123-4567" becomes "0015551234567".
                            String phoneToCall = userPhone.replace(" ", "");
                            phoneToCall = phoneToCall.replace("(", "");
                            phoneToCall = phoneToCall.replace(")", "");
                            phoneToCall = phoneToCall.replace("-", "");
                            phoneToCall = phoneToCall.replace("+", "00");

                            // When several contacts share a number, the first name read is kept.
                            String name = data.phoneToNames.get(phoneToCall);
                            if (name == null) {
                                data.phoneToNames.put(phoneToCall, userName);
                            }

                            Integer i = Integer.parseInt(_id);
                            if (data.lastIdLoaded < i)
                                data.lastIdLoaded = i;
                        } else {
                            DeleteRawContactByID(resolver, ctx, _id);
                        }
                    }
                } while (dataCursor.moveToNext());
            }
            // otherwise, there are no contacts
        } catch (Exception ex) {
            // Any failure ends the loop early, but the entries read so far are still returned.
            ex.getCause();
            //there is no data, or something else went wrong
        } finally {
            if (!dataCursor.isClosed())
                dataCursor.close();
        }

        return data;
    }

    /**
     * Removes every raw contact of account type "Ixrerix". Deleting as a sync adapter removes the
     * rows outright instead of only marking them deleted.
     */
    public static void ClearUnusedIxrerixContacts(Context ctx) {
        int deleted = ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[]{"Ixrerix"});
        Log.e("DataLoader.ClearUnusedIxrerixContacts", "Deleted: " + deleted + " contacts");
    }

    /**
     * serviceNumber is a LIKE pattern. For example, "1007%" matches every number beginning with
     * 1007. Raw contact ids are collected first and deleted after the cursor is closed.
     */
    public static void ClearContactsByPhone(Context ctx, String serviceNumber) {
        ContentResolver resolver = ctx.getContentResolver();
        Cursor dataCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                ContactsContract.CommonDataKinds.Phone.NUMBER + " LIKE ?",
                new String[]{
                        serviceNumber
                }, null
        );

        int idIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
        int rawIdIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
        dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);

        ArrayList<String> idsToDelete = new ArrayList<String>();
        try {
            if (dataCursor.moveToFirst()) {
                do {
                    dataCursor.getInt(idIndex);
                    String userId = dataCursor.getString(rawIdIndex);
                    idsToDelete.add(userId);
                } while (dataCursor.moveToNext());
            }
            // otherwise, there are no contacts
        } catch (Exception ex) {
            ex.getCause();
            //there is no data, or something else went wrong
        } finally {
            if (!dataCursor.isClosed())
                dataCursor.close();
        }
        for (String rId : idsToDelete) {
            DataLoader.DeleteRawContactByID(ctx.getContentResolver(), ctx, rId);
        }
    }

    /**
     * Builds one ContactDetails per contact id, holding all its phone numbers, then clears
     * app-owned and service-number contacts. quickLoad skips the favourite and photo work.
     */
    public static ArrayList<ContactDetails> LoadData(Resources resources, Context ctx, SettingsController sc, boolean toUpdate, boolean quickLoad) {

        ContentResolver resolver = ctx.getContentResolver();
        HashMap<String, ContactDetails> contacts = new HashMap<String, ContactDetails>();

        try {
            if (!sc.GetHasDeletedOld())
                sc.SetHasDeletedOld(true);
        } catch (Exception ex) {
            if (MyActivity.instance != null)
                MyActivity.instance.Alert(ex.getMessage());
        }

        Cursor dataCursor = null;
        try {
            dataCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                            ContactsContract.CommonDataKinds.Phone.DATA15

                    }, null, null, null);
        } catch (Exception ex) {
            // retry without the photo URI column
            dataCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.DATA15

                    }, null, null, null);
        }
        dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
        int rawIdIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
        int nameIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int contactIdIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        int phoneIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int phoneTypeIndex = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
        // If PHOTO_URI is not in the cursor, the photo is read from DATA15 for each row instead.
        Integer contactImage = null;
        Boolean gotImageFromContent = false;
        try {
            contactImage = dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            gotImageFromContent = true;
        } catch (Exception ex) {

        }
        // anyFavs stays true on a quick load, so no contact is made a favourite there.
        Boolean anyFavs = true;
        if (!quickLoad)
            anyFavs = sc.HasAnyFavorites();
        try {
            if (dataCursor.moveToFirst()) {
                do {
                    String userName = dataCursor.getString(nameIndex);
                    String userId = dataCursor.getString(contactIdIndex);
                    String userPhone = dataCursor.getString(phoneIndex);
                    String userPhoneType = dataCursor.getString(phoneTypeIndex);
                    String rawId = dataCursor.getString(rawIdIndex);

                    String userPhoto = null;
                    if (gotImageFromContent)
                        userPhoto = dataCursor.getString(contactImage);
                    else
                        try {
                            userPhoto = dataCursor.getString(dataCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA15));
                        } catch (Exception ex) {

                        }
                    // A null number or name throws here. That ends the loop through the catch
                    // below, and the contacts gathered so far are still returned.
                    if (!userPhone.endsWith("80040747") && !userPhone.startsWith("1007")) {
                        char s1 = userName.charAt(0);
                        // Names beginning with '+' or a digit are skipped.
                        if (s1 != '+' && (s1 < '0' && s1 < '1' || s1 > '9')) {
                            ContactDetails cd = contacts.get(userId);
                            if (cd == null) {
                                cd = new ContactDetails(userName);
                                cd.ContactId = userId;
                                contacts.put(cd.ContactId, cd);
                            }
                            if (!quickLoad && sc.IsFavourite(cd))
                                cd.isFavourite = true;
                            if (!quickLoad && (gotImageFromContent && userPhoto != null || !gotImageFromContent))
                                if (cd.setImage(resolver, userPhoto)) {
                                    // While no favourites exist yet, each contact whose image gets
                                    // set is made a favourite with value 0.
                                    if (!anyFavs)
                                        MyActivity.sc.SetFavoutite(cd, 0);
                                }
                            cd.addPhone(userPhone, PhoneTypes.getTypeOf(userPhoneType), rawId);
                        }
                    }
                } while (dataCursor.moveToNext());
            }
            // This is reached only if the loop finishes without an exception.
            ClearUnusedIxrerixContacts(ctx);
        } catch (Exception ex) {
            ex.getCause();
            //there is no data, or something else went wrong
        } finally {
            if (!dataCursor.isClosed())
                dataCursor.close();
        }
        // These run whether or not loading failed.
        ClearContactsByPhone(ctx, "1007%");
        ClearContactsByPhone(ctx, "80040747%");
        ArrayList<ContactDetails> result = new ArrayList<ContactDetails>(contacts.values());
        return result;
    }

    public static void DeleteRawContactByID(ContentResolver resolver, Context ctx, String cId) {
        ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
                ContactsContract.RawContacts._ID + " = ?", new String[]{cId});
    }
}
