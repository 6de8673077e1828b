/*
 * Backs the contact list and narrows it as the user types in the filter box. A row tap opens a
 * full-screen popup that lists that contact's phones through ContactDetailsAdapter. The popup also
 * has a favourite toggle that goes through MyActivity.sc. `contacts` is the list shown.
 * `originalContacts` holds the full set that each filter pass rebuilds from. The popup `pw` and
 * `lastDetailsViewed` are shared between the row-click and favourite-click paths. backPressed lets
 * the host close the popup.
 */
package com.Ixrerix.IxrerixC.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;
import com.Ixrerix.IxrerixC.Data.KeyboardCallData;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener, TextWatcher {
    /**
     * At most one popup is used; new row taps are ignored while it is showing.
     */
    PopupWindow pw;
    /**
     * Set when a row opens the popup; the favourite toggle acts on this contact.
     */
    ContactDetails lastDetailsViewed;
    /**
     * Stays null until the first popup is built, so the favourite path checks it before
     * refreshing.
     */
    ListView contactsLv = null;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The list that getCount and getView read; Filter clears and refills it in place.
     */
    private ArrayList<ContactDetails> contacts;
    private ArrayList<ContactDetails> originalContacts;
    private android.content.res.Resources resources;
    private EditText filter;
    private ImageView clearFilter;

    public ContactAdapter(Activity parentActivity, ArrayList<ContactDetails> contacts, android.content.res.Resources resources, RelativeLayout layout, Context c) {
        context = c;
        activity = parentActivity;
        inflater = activity.getLayoutInflater();
        this.contacts = contacts;
        // A separate copy, so clearing `contacts` during filtering, which also empties the
        // caller's list, cannot lose the full set.
        this.originalContacts = new ArrayList<ContactDetails>(contacts);
        this.resources = resources;
        filter = (EditText) layout.findViewById(R.id.contactsFilterText);
        filter.clearFocus();
        clearFilter = (ImageView) layout.findViewById(R.id.contactsFilterClear);
        filter.addTextChangedListener(this);
        clearFilter.setOnClickListener(this);

    }

    /**
     * Strips spaces, dashes and parentheses from each stored number and turns "+" into "00", then
     * compares with `phone` as given. For example, "+1 (555) 123-4567" becomes "0015551234567", so
     * the caller must pass a number already in that form. Only the currently filtered contacts are
     * searched, and the first hit wins; otherwise the result is null.
     */
    public KeyboardCallData findByPhone(String phone){
        KeyboardCallData data = null;
        for (ContactDetails cd : contacts){
            for(ContactPhone cp : cd.getPhones()){
                String tPhone = cp.phone.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace("+", "00");
                if(tPhone.equalsIgnoreCase(phone)){
                    return new KeyboardCallData(cd,cp);
                }
            }
        }
        return data;
    }

    public void updateContacts(ArrayList<ContactDetails> newContacts) {
        this.contacts = newContacts;
        // Copies again so later filtering keeps the new full set.
        this.originalContacts = new ArrayList<ContactDetails>(contacts);
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    public int getCount() {
        return contacts.size();

    }

    /**
     * Rows are not looked up by position; row clicks get their contact from the ViewHolder tag
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return -1;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String data = charSequence.toString();
        // A typed newline is removed by resetting the text, which fires this callback again with
        // clean text that then gets filtered; the cursor is moved back to the end.
        if (data.contains("\n")) {
            filter.setText(data.replace("\n", ""));
            filter.setSelection(filter.length());
        } else {
            Filter(charSequence.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Dispatches on the clicked view's id. Every click first empties the filter, which through
     * onTextChanged restores the full list.
     */
    @Override
    public void onClick(View view) {
        filter.setText("");
        if (view.getId() == R.id.fav_item_select_im2) {
            // Toggles the favourite state of the contact whose popup is open.
            if (lastDetailsViewed.isFavourite) {
                MyActivity.sc.RemoveFromFavoutite(lastDetailsViewed);
            } else
                MyActivity.sc.SetFavoutite(lastDetailsViewed, 0);
            // Redraws the popup's phone rows so their per-phone favourite marks follow the new
            // state.
            if (contactsLv != null) {
                ((ContactDetailsAdapter) contactsLv.getAdapter()).notifyDataSetChanged();
                ((ContactDetailsAdapter) contactsLv.getAdapter()).notifyDataSetInvalidated();
            }
            SetFavIcon(lastDetailsViewed.isFavourite);
        } else if (view.getId() == R.id.cont_details_closebutton && pw != null && pw.isShowing()) {
            pw.dismiss();
        } else if (view.getId() == R.id.contactsFilterClear) {
            // The filter text was already emptied above, which is all the clear button does.
            return;
        } else {
            // Any other click comes from a row built in getView, whose tag is its ViewHolder.
            ViewHolder holder = (ViewHolder) view.getTag();
            ContactDetails cd = holder.CD;
            if (cd == null || (pw != null && pw.isShowing())) {
                return;
            }
            lastDetailsViewed = cd;
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.contact_details_view, (ViewGroup) activity.findViewById(R.id.contact_details_viewgroup));
            pw = new PopupWindow(layout);
            try {
                ImageView back = ((ImageView) layout.findViewById(R.id.cont_details_bkg));
                // The popup background is stretched to the full screen size.
                RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(MyActivity.screenWidth, MyActivity.screenHeight);
                back.setLayoutParams(bParams);
                contactsLv = (ListView) layout.findViewById(R.id.con_details_list);
                TextView name = (TextView) layout.findViewById(R.id.cont_details_name);
                ImageView photo = (ImageView) layout.findViewById(R.id.cont_details_photo);
                Button close = (Button) layout.findViewById(R.id.cont_details_closebutton);
                // The close button is only visible when MyActivity.IsOnBB is true.
                if (MyActivity.IsOnBB == false) {
                    close.setVisibility(View.GONE);
                }
                close.setOnClickListener(this);
                ImageView addToFavs = (ImageView) layout.findViewById(R.id.fav_item_select_im2);
                // Runs after `pw` is assigned, so SetFavIcon finds the icon in this new popup.
                SetFavIcon(cd.isFavourite);
                addToFavs.setOnClickListener(this);
                Bitmap bmp = cd.getPhoto();
                if (bmp != null) {
                    photo.setImageBitmap(bmp);
                } else {
                    photo.setImageDrawable(cd.getDrawable(resources));
                    photo.setBackgroundColor(cd.getBackgroundColor());
                }
                name.setText(cd.getDisplayName());
                // Sized to the phone count so toArray fills this array in the phones' list order.
                ContactPhone[] phones = new ContactPhone[cd.getPhones().size()];
                contactsLv.setAdapter(new ContactDetailsAdapter(activity, cd.getPhones().toArray(phones), cd, activity, this));
                pw.setWidth(MyActivity.screenWidth);
                pw.setHeight(MyActivity.screenHeight);
                pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
            } catch (Exception ex) {
                if (ex.getMessage() == "asd") {
                }
            }
        }
    }

    /**
     * Does nothing while no popup exists. A favourite shows the fav_item_unset drawable, and a
     * non-favourite shows fav_item_set.
     */
    public void SetFavIcon(boolean isFav) {
        if (pw != null) {
            ImageView addToFavs = (ImageView) pw.getContentView().findViewById(R.id.fav_item_select_im2);
            addToFavs.setImageDrawable(resources.getDrawable(isFav ? R.drawable.fav_item_unset : R.drawable.fav_item_set));
        }
    }

    /**
     * Lowercases the query and splits it on spaces; each query word must be a prefix of a
     * different word of the display name. For example, "jo sm" keeps "John Smith": "john" uses up
     * "jo" and "smith" uses up "sm". Consecutive spaces leave empty words, and an empty word
     * prefixes any name word, so it uses up one name word.
     */
    public void Filter(String filter) {
        String s = filter.toLowerCase();
        String[] filters;
        if (s.contentEquals("")) {
            this.contacts.clear();
            // The clone is a new list, so later clears of `contacts` never touch
            // `originalContacts`.
            this.contacts = (ArrayList<ContactDetails>) this.originalContacts.clone();
        } else {
            filters = s.split(" ");
            // Longest first, so a short word never uses up a name word that only a longer one fits.
            Arrays.sort(filters, new Comparator<String>() {
                @Override
                public int compare(String a, String b) { return b.length() - a.length(); }
            });
            this.contacts.clear();
            for (int i = 0; i < this.originalContacts.size(); i++) {
                ContactDetails cd = this.originalContacts.get(i);
                String[] contWords = cd.getDisplayName().toLowerCase().split(" ");
                ArrayList<String> tempFilters = new ArrayList<String>(Arrays.asList(filters));
                // Each name word removes at most one query word, the first one it starts with, and
                // then breaks.
                for (int j = 0; j < contWords.length; j++)
                    for (int k = 0; k < tempFilters.size(); k++)
                        if (contWords[j].startsWith(tempFilters.get(k))) {
                            tempFilters.remove(k);
                            break;
                        }
                // The contact is kept only when every query word was matched.
                if (tempFilters.size() == 0)
                    contacts.add(cd);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View preloaded, ViewGroup parent) {
        ViewHolder holder;
        // A click listener and a ViewHolder are attached only when a new row is inflated; recycled
        // rows keep both.
        if (preloaded == null) {
            preloaded = inflater.inflate(R.layout.contact_row_view, null);
            preloaded.setOnClickListener(this);
            holder = new ViewHolder(preloaded);
            preloaded.setTag(holder);
        } else {
            holder = (ViewHolder) preloaded.getTag();
        }
        ContactDetails contact = this.contacts.get(position);
        holder.setup(contact, resources);
        return preloaded;
    }

    /**
     * Returns true only when it closed the popup, so the caller can tell whether the back press
     * was consumed.
     */
    public Boolean backPressed() {
        Boolean b = false;
        if (pw != null && pw.isShowing()) {
            pw.dismiss();
            b = true;
        }
        return b;
    }

    /**
     * Searches the full set, so contacts hidden by the current filter are still found; it returns
     * the first match, or null.
     */
    public ContactDetails getByContactId(String cId) {
        ContactDetails details = null;
        for (int i = 0; i < this.originalContacts.size(); i++) {
            if (this.originalContacts.get(i).ContactId.equalsIgnoreCase(cId)) {
                details = this.originalContacts.get(i);
                break;
            }
        }
        return details;
    }

    private class ViewHolder {
        public ContactDetails CD;

        /**
         * Holds the row's current name for the phone-icon click handlers.
         */
        private String cName = "";
        public LinearLayout icons;
        public ImageView photo;
        public TextView name;

        public ViewHolder(View toHold) {
            icons = (LinearLayout) toHold.findViewById(R.id.phonesLinearLayout);
            photo = (ImageView) toHold.findViewById(R.id.contactRowPhoto);
            name = (TextView) toHold.findViewById(R.id.name);
        }

        public void setName(String name) {
            this.name.setText(name);
            cName = name;
        }

        /**
         * Shows one icon per phone in the row's icon strip and hides the spare icons. Phones
         * beyond the number of icon slots get no icon.
         */
        public void setup(final ContactDetails cd, android.content.res.Resources resources) {
            CD = cd;
            setName(cd.getDisplayName());
            Bitmap bmp = cd.getPhoto();
            final String contactID = cd.ContactId;
            if (bmp != null) {
                photo.setImageBitmap(bmp);
                // Clearing the background removes a color left behind by the contact previously
                // shown in a recycled row.
                photo.setBackgroundColor(Color.TRANSPARENT);
            } else {
                photo.setImageDrawable(cd.getDrawable(resources));
                photo.setBackgroundColor(cd.getBackgroundColor());
            }
            for (int i = 0; i < icons.getChildCount(); i++) {
                ImageView icon = (ImageView) icons.getChildAt(i);
                if (i >= cd.getPhones().size()) {
                    icon.setVisibility(View.GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    final ContactPhone phone = cd.getPhones().get(i);
                    icon.setImageDrawable(ContactPhone.getIcon(resources, phone.type));
                    // Each icon gets a new handler on every setup, bound to that slot's phone and
                    // this contact's id.
                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CallPhoneActivity.StartCallPhoneIntent(activity, phone.phone, cName, phone.type.getID(), contactID, phone.rawContactID, false);
                        }
                    });
                }

            }
        }
    }
}
