package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.Settings.Settings;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;
import stubs.Phone;

public class MainScreenTest extends AppTest {
    private String john;

    @Before
    public void contacts() throws Exception {
        john = Phone.addContact("John Smith", "99123456", 2, "22123456", 1, "24 123-456", 3);
        Phone.addContact("Mary Johnson", "96543210", 2);
        Phone.addContact("2Pac", "99000001", 2);
        Phone.addContact("Anna Brown", "97111222", 2);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent call() {
        Intent next = nextActivity();
        assertEquals(CallPhoneActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void contactsAreSortedWithPlaceholderAndIconsAndFilterByNameWords() {
        MyActivity main = startSetUp("99887766", 1);
        tab(main, R.id.contactsTab).performClick();
        assertEquals(0, shownTab(main));
        ListView list = main.findViewById(R.id.contactsListView);
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"Anna Brown", "John Smith", "Mary Johnson"};
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], text(row(list, i), R.id.name));
        View johnRow = row(list, 1);
        ImageView photo = johnRow.findViewById(R.id.contactRowPhoto);
        assertEquals(R.drawable.com_con_no_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(ContactDetails.GetColorFromPhone("99123456"), ((ColorDrawable) photo.getBackground()).getColor());
        LinearLayout icons = johnRow.findViewById(R.id.phonesLinearLayout);
        int[] expected = {R.drawable.mobile, R.drawable.home, R.drawable.work};
        for (int i = 0; i < icons.getChildCount(); i++) {
            ImageView icon = (ImageView) icons.getChildAt(i);
            assertEquals(i < 3 ? View.VISIBLE : View.GONE, icon.getVisibility());
            if (i < 3)
                assertEquals(expected[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        ((EditText) main.findViewById(R.id.contactsFilterText)).setText("jo sm");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("John Smith", text(row(list, 0), R.id.name));
        main.findViewById(R.id.contactsFilterClear).performClick();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void contactDetailsCallAndSetTheFavouriteAndItsNumber() {
        MyActivity main = startSetUp("99887766", 1);
        tab(main, R.id.contactsTab).performClick();
        row(main.findViewById(R.id.contactsListView), 1).performClick();
        PopupWindow popup = shadowOf(Phone.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View details = popup.getContentView();
        assertEquals("John Smith", text(details, R.id.cont_details_name));
        ListView numbers = details.findViewById(R.id.con_details_list);
        assertEquals(3, numbers.getAdapter().getCount());
        assertEquals("22123456", text(row(numbers, 1), R.id.con_details_item_text));

        row(numbers, 1).performClick();
        Intent call = call();
        assertEquals("22123456", call.getStringExtra(CallPhoneActivity.PHONE_EXTRA));
        assertEquals("John Smith", call.getStringExtra(CallPhoneActivity.NAME_TO_CALL_EXTRA));
        assertEquals(john, call.getStringExtra(CallPhoneActivity.CONTACT_ID));

        ImageView star = details.findViewById(R.id.fav_item_select_im2);
        star.performClick();
        ContactDetails cd = main.getContactById(john);
        assertTrue(MyActivity.sc.IsFavourite(cd));
        assertEquals(R.drawable.fav_item_unset, shadowOf(star.getDrawable()).getCreatedFromResId());
        row(numbers, 2).findViewById(R.id.con_details_item_fav).performClick();
        assertEquals(2, MyActivity.sc.GetFavouritePhoneIndex(cd));
        ImageView numberStar = row(numbers, 2).findViewById(R.id.con_details_item_fav);
        assertEquals(R.drawable.fav_phone_unset, shadowOf(numberStar.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(MyActivity.sc.IsFavourite(cd));
        assertEquals(R.drawable.fav_item_set, shadowOf(star.getDrawable()).getCreatedFromResId());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(popup.isShowing());
    }

    @Test
    public void favouritesShowTheChosenNumberAndCallIt() {
        new Settings(Phone.app()).AddToFavorites(john, 1);
        MyActivity main = startSetUp("99887766", 1);
        GridView grid = (GridView) ((android.widget.ViewFlipper) main.findViewById(R.id.viewFlipper)).getChildAt(2);
        assertEquals(1, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("John Smith", text(item, R.id.fav_item_name));
        assertEquals("22123456", text(item, R.id.fav_item_phone_num));
        item.performClick();
        assertEquals("22123456", call().getStringExtra(CallPhoneActivity.PHONE_EXTRA));
    }

    @Test
    public void recentsListCallsAndDeleteThem() throws Exception {
        MyActivity main = startSetUp("99887766", 1);
        CallPhoneActivity.StartCallPhoneIntent(main, "99123456", "John Smith", 2, john, "", false);
        Host.start(call());
        tab(main, R.id.recentsTab).performClick();
        ListView recents = (ListView) ((android.widget.ViewFlipper) main.findViewById(R.id.viewFlipper)).getChildAt(1);
        assertEquals(1, recents.getAdapter().getCount());
        View entry = row(recents, 0);
        assertEquals("John Smith", text(entry, R.id.recentName));
        assertEquals("99123456", text(entry, R.id.recentContactItemValue));
        assertTrue(text(entry, R.id.recentContactTimeCalled).matches("\\w+ \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        Thread.sleep(2100);
        entry.performClick();
        assertEquals("99123456", call().getStringExtra(CallPhoneActivity.PHONE_EXTRA));
        entry.performLongClick();
        assertEquals("Delete recent?", shadowOf(dialog()).getTitle());
        press(dialog(), OK);
        assertEquals(0, recents.getAdapter().getCount());
    }

    @Test
    public void keypadTypesCallsAndAddsAContact() throws Exception {
        MyActivity main = startSetUp("99887766", 1);
        tab(main, R.id.keypadTab).performClick();
        assertEquals(3, shownTab(main));
        TextView number = main.findViewById(R.id.numbersView);
        for (int id : new int[]{R.id.key_9, R.id.key_7, R.id.key_1, R.id.key_asterisk, R.id.key_hash})
            main.findViewById(id).performClick();
        assertEquals("971*#", number.getText().toString());
        main.findViewById(R.id.key_cancel).performClick();
        main.findViewById(R.id.key_cancel).performClick();
        assertEquals("971", number.getText().toString());
        main.findViewById(R.id.key_cancel).performLongClick();
        assertEquals("", number.getText().toString());
        for (int i = 0; i < 40; i++)
            main.findViewById(R.id.key_0).performClick();
        assertEquals(35, number.length());
        number.setText("97111222");
        main.findViewById(R.id.key_call).performClick();
        Intent call = call();
        assertEquals("Anna Brown", call.getStringExtra(CallPhoneActivity.NAME_TO_CALL_EXTRA));
        assertEquals("", number.getText().toString());
        Thread.sleep(2100);
        number.setText("99555666");
        main.findViewById(R.id.key_call).performClick();
        assertEquals("99555666", call().getStringExtra(CallPhoneActivity.NAME_TO_CALL_EXTRA));

        number.setText("96000111");
        main.findViewById(R.id.key_addcontact).performClick();
        Intent insert = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("96000111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        String added = Phone.addContact("Zoe Adams", "96000111", 2);
        shadowOf(main).receiveResult(insert, Activity.RESULT_OK, null);
        assertEquals("Zoe Adams", main.getContactById(added).getDisplayName());
        assertNull(main.getContactById("999"));
    }
}
