/*
 * Lists the phones of one contact inside the contact popup. Tapping a row starts a call to that
 * number. Tapping a row's star stores that phone as the contact's favourite through MyActivity.sc
 * and updates the popup header icon through the owning ContactAdapter.
 */
package com.Ixrerix.IxrerixC.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Controllers.SettingsController;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;

public class ContactDetailsAdapter extends ArrayAdapter<ContactPhone> implements View.OnClickListener {
    private final Context context;
    private final ContactPhone[] values;
    private ContactDetails cd;
    private Activity parent;
    private ContactAdapter holder;

    public ContactDetailsAdapter(Context context, ContactPhone[] values, ContactDetails cd, Activity parent, ContactAdapter holder) {
        super(context, R.layout.recent_row_view, values);
        this.holder = holder;
        this.cd = cd;
        this.parent = parent;
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ContactPhone cp = values[position];
        // A new row is inflated on every call because convertView is not reused. The row and its
        // star both carry the phone as their tag, which is what onClick reads.
        View rowView = inflater.inflate(R.layout.contact_details_item_template, parent, false);
        rowView.setTag(cp);
        rowView.setOnClickListener(this);
        TextView textView = (TextView) rowView.findViewById(R.id.con_details_item_text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.con_details_item_icon);
        ImageView favView = (ImageView) rowView.findViewById(R.id.con_details_item_fav);
        // Marks the row whose position equals the stored favourite index; this relies on `values`
        // being in the same order as cd.getPhones().
        if (MyActivity.sc.IsFavourite(cd) && MyActivity.sc.GetFavouritePhoneIndex(cd) == position) {
            favView.setImageResource(R.drawable.fav_phone_unset);
        } else {
            favView.setImageResource(R.drawable.fav_phone_set);
        }
        favView.setTag(cp);
        favView.setOnClickListener(this);
        textView.setText(cp.phone);
        imageView.setImageDrawable(ContactPhone.getIcon(context.getResources(), cp.type));
        return rowView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.con_details_item_fav) {
            ContactPhone cp = (ContactPhone) view.getTag();
            // The favourite index is looked up from the tapped number rather than taken from the
            // row position.
            MyActivity.sc.SetFavoutite(cd, SettingsController.GetPhoneIndex(cd, cp.phone));
            // Rebuilds the rows so the star moves to the new favourite phone.
            notifyDataSetInvalidated();
            this.holder.SetFavIcon(cd.isFavourite);
        } else {
            ContactPhone cp = (ContactPhone) view.getTag();
            CallPhoneActivity.StartCallPhoneIntent(parent, cp.phone, cd.getDisplayName(), cp.type.getID(), cd.ContactId, cp.rawContactID, false);
        }
    }
}
