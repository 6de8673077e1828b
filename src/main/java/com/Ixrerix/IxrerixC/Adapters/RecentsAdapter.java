/*
 * Supplies the rows of a recent-calls list, reading each entry by position from a RecentHelper.
 * Each row's ViewHolder fills in the name, formatted time, photo, phone value and phone-type icon.
 * The photo comes from the first contact in the given list whose ContactId matches
 * case-insensitively; with no match, a default icon is used with a color derived from the phone
 * number. Tapping a row starts a call through CallPhoneActivity. A long press asks to delete the
 * entry from the helper and then notifies the adapter so the list rereads it.
 */
package com.Ixrerix.IxrerixC.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;
import com.Ixrerix.IxrerixC.Data.DbData.RecentCallData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.RecentHelper;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecentsAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private RecentHelper recentHelper;
    private ArrayList<ContactDetails> allContacts;

	private Resources resources;

	public RecentsAdapter(Activity parentActivity,RecentHelper recData, ArrayList<ContactDetails> allConts, Resources resources) {
		activity = parentActivity;
		inflater = activity.getLayoutInflater();
		recentHelper = recData;
		this.resources = resources;
		this.allContacts = allConts;
	}

	@Override
	public int getCount() {
		// A null helper yields an empty list rather than a failure; getView reads the helper
		// directly, so it is only reached when this count is above zero.
		return recentHelper == null ? 0 : recentHelper.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

    /**
     * Set on the first getView call and used by the delete dialog to call notifyDataSetChanged
     * once the entry is gone.
     */
    private RecentsAdapter thisAdapter;

	@Override
	public View getView(int position, View preloaded, ViewGroup parent) {
		if (thisAdapter == null){
			thisAdapter = this;
		}


		ViewHolder holder;
		// Rows are recycled: a new view gets its ViewHolder stored in the tag, and a reused view
		// gets the holder back, so setup must overwrite every field and listener.
		if (preloaded == null) {
			preloaded = inflater.inflate(R.layout.recent_row_view,	null);

			holder = new ViewHolder(preloaded);
			preloaded.setTag(holder);
		} else {
			holder = (ViewHolder) preloaded.getTag();
		}

		RecentCallData recent = recentHelper.getAtIndex(position);

		holder.setup(recent,preloaded,allContacts,resources);


		return preloaded;
	}

	// --------------------------------------------------------------

	private class ViewHolder {

		public LinearLayout icons;
		public ImageView photo;
		public TextView name;
		public TextView time;

		/**
		 * Formats the timestamp as full weekday name, day/month/year and 24-hour time, using the
		 * device's default locale.
		 */
		private DateFormat defDateFormat = new SimpleDateFormat("EEEE dd/MM/yyyy HH:mm");

        /**
         * Holds the name from the latest setup; the click listener reads it at tap time, so a
         * recycled row calls with its current name.
         */
        private String cName = "";

		public ViewHolder(View toHold) {
			icons = (LinearLayout) toHold
					.findViewById(R.id.recentPhonesLinearLayout);
			photo = (ImageView) toHold.findViewById(R.id.recentContactRowPhoto);
			name = (TextView) toHold.findViewById(R.id.recentName);
			time = (TextView) toHold.findViewById(R.id.recentContactTimeCalled);
		}

		public void setName(String name){
			this.name.setText(name);
            cName = name;
		}

		public void setup(final RecentCallData recent, View current, ArrayList<ContactDetails> contacts, Resources resources){

			setName(recent.Name);

			time.setText(defDateFormat.format(recent.Timestamp));

			int i = 0;
            ContactDetails cd = null;

            // Final copy captured by both listeners; they are replaced on every setup, so a reused
            // row acts on the entry it shows now.
            final RecentCallData rcd = recent;

			// Linear scan where the first match wins; this runs for every row drawn, so its cost
			// grows with the size of the contact list.
			for (i = 0; i < contacts.size(); i++){
				if (contacts.get(i).ContactId.equalsIgnoreCase(recent.ContactId) ) {
                    cd = contacts.get(i);
					break;
				}
			}

			if (cd != null){
				 Bitmap bmp = cd.getPhoto();
				 if (bmp != null){
					 photo.setImageBitmap(bmp);
					 photo.setBackgroundColor(Color.TRANSPARENT);
				 }
				 else {
					 photo.setImageDrawable(cd.getDrawable(resources));
					 photo.setBackgroundColor(cd.getBackgroundColor());
				 }
			}
			else {
				photo.setImageDrawable(resources.getDrawable(R.drawable.com_con_no_photo_icon));
				photo.setBackgroundColor(ContactDetails.GetColorFromPhone(rcd.Phone));
			}

			// Looked up inside the icons layout on each setup instead of being cached in the
			// holder.
			TextView value = (TextView) icons .findViewById(R.id.recentContactItemValue);
			ImageView icon = (ImageView) icons.findViewById(R.id.recentContactIcon);

			value.setText(recent.Phone);
			icon.setImageDrawable(ContactPhone.getIcon(resources, PhoneTypes.getTypeOf(recent.PhoneType)));

			current.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
                    String rawPId = "";
                    try {
                        // Takes the raw contact ID of the first phone of the first matching
                        // contact in the adapter's list. With no match, or if any exception is
                        // thrown, such as for a contact with no phones, the call goes ahead with
                        // an empty raw ID.
                        for (int i = 0; i < allContacts.size(); i++){
                            if (allContacts.get(i).ContactId.equalsIgnoreCase(rcd.ContactId) ) {
                                rawPId = allContacts.get(i).getPhones().get(0).rawContactID;
                                break;
                            }
                        }
                    }
                    catch (Exception e){

                    }
					CallPhoneActivity.StartCallPhoneIntent(activity, rcd.Phone, cName, rcd.PhoneType, rcd.ContactId, rawPId, false);
				}
			});

            current.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.instance);
                    builder.setTitle("Delete recent?");
                    builder.setMessage("Do you want to delete this recent call entry?");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // Deletes by the entry's row id; notifyDataSetChanged then makes
                                // the list re-query getCount and getView from the helper. A
                                // failure is only logged, and the list is left unchanged.
                                recentHelper.DeleteWithId(rcd._ID);
                                thisAdapter.notifyDataSetChanged();

                            } catch (Exception ex) {
                                Log.e("com.Ixrerix.IxrerixC","Delete recent call.",ex);
                            }
                        }
                    });

                    builder.setCancelable(true);
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

                    builder.show();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also start a call.
                    return true;
                }
            });
		}

	}

}
