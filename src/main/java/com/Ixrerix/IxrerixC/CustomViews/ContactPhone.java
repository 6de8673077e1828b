/*
 * Represents one phone number of a contact, with its type and raw contact id, and makes clickable
 * type icons for it. Each icon carries this object as its tag and uses one shared click listener,
 * which opens CallPhoneActivity with the number and type. Both icon methods record the Activity
 * that the listener later starts from, so one of them must run before a click.
 */
package com.Ixrerix.IxrerixC.CustomViews;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.R;

public class ContactPhone {

    public PhoneTypes type;
    public String phone;
    public String rawContactID;
    Activity parentActivity;

    /**
     * Reads the number from DATA1 and the type text from DATA2, leaving rawContactID null; it
     * throws if either column is absent.
     */
    public ContactPhone(Cursor data) {
        phone = data.getString(data.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
        final String typeText = data.getString(data.getColumnIndexOrThrow(ContactsContract.Data.DATA2));
        type = PhoneTypes.getTypeOf(typeText);
    }

    public ContactPhone(PhoneTypes type, String phoneNumber, String rawContactID)
    {
        this.type = type;
        this.phone = phoneNumber;
        this.rawContactID = rawContactID;
    }

    /**
     * Mobile, Home and Work each have their own drawable; every other type gets the generic one.
     */
    public static Drawable getIcon(Resources r, PhoneTypes type){
        int drawableId;
        switch (type) {
            case Mobile: drawableId = R.drawable.mobile;
                break;
            case Home: drawableId = R.drawable.home;
                break;
            case Work: drawableId = R.drawable.work;
                break;
            default: drawableId = R.drawable.generic;
                break;
        }
        return r.getDrawable(drawableId);
    }

    /**
     * Same mapping as getIcon, but it uses the alternate drawable set.
     */
    public static Drawable getTrIcon(Resources r, PhoneTypes type){
        int drawableId;
        switch (type) {
            case Mobile: drawableId = R.drawable.mobilenb;
                break;
            case Home: drawableId = R.drawable.homenb;
                break;
            case Work: drawableId = R.drawable.worknb;
                break;
            default: drawableId = R.drawable.genericnb;
                break;
        }
        return r.getDrawable(drawableId);

    }

    /**
     * parentActivity belongs to this phone, so calling this again with another Activity makes
     * clicks on earlier icons of this phone start from the new one.
     */
    public void setupIcon(Activity activity, LinearLayout phones, LinearLayout.LayoutParams imageParams, Resources resources)  {
        ImageView phoneView = new ImageView(phones.getContext());
        phoneView.setImageDrawable(getIcon(resources, type));
        phoneView.setLayoutParams(imageParams);
        phoneView.setTag(this);
        phoneView.setClickable(true);
        phoneView.setOnClickListener(onClickListener);
        parentActivity = activity;
        phones.addView(phoneView);
    }

    /**
     * Like setupIcon, but returns the view without layout params and leaves placement to the
     * caller, as ContactDetails.SetupPhones does.
     */
    public ImageView getIcon(Activity activity, Resources resources) {
        ImageView phoneView = new ImageView(activity);
        phoneView.setImageDrawable(getIcon(resources, type));
        phoneView.setTag(this);
        phoneView.setClickable(true);
        phoneView.setOnClickListener(onClickListener);
        parentActivity = activity;
        return phoneView;
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Intent callPhone = new Intent(parentActivity, CallPhoneActivity.class);
            callPhone.putExtra(CallPhoneActivity.PHONE_EXTRA, phone);
            // The name extra is sent empty, so the call screen gets only the number and type.
            callPhone.putExtra(CallPhoneActivity.NAME_TO_CALL_EXTRA, "");
            callPhone.putExtra(CallPhoneActivity.PHONE_TYPE_EXTRA, type);
            parentActivity.startActivity(callPhone);
        }
    };

}
