/*
 * Drives an on-screen phone pad. setupView(group, ...) must run before any key is pressed, because
 * it stores the group and the number TextView that every listener uses. Digit keys append text,
 * cancel removes the last character on tap or clears the number on long press, and call looks up
 * the number with MyActivity.FindByPhone and starts CallPhoneActivity. Add-contact opens the
 * contacts insert screen prefilled with the number. Key actions vibrate through TVibrator.
 */
package com.Ixrerix.IxrerixC.Controllers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Data.KeyboardCallData;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.TVibrator;

public class PhonePadController {
	private ViewGroup view;
	private MyActivity context;
	private Resources resources;
	private Vibrator vibrator;
	
	TextView phoneNumberView;

    /**
     * Request code given to startActivityForResult, so the activity can recognise the result
     * coming back from the add-contact screen.
     */
    public static int ADD_PHONE_INTENT_ID = 472;

	public PhonePadController(MyActivity con, Resources res){
		context = con;
		resources = res;
		vibrator = (Vibrator)con.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Binds nothing, so the keys stay without listeners and the number view stays unset.
	 */
	public void setupView(){
	}

	
	public void setupView(ViewGroup group, int topH, int footerH){
		view = group;
		phoneNumberView = (TextView)group.findViewById(R.id.numbersView);
		
		setupKey(R.id.key_0, onAddNumberClickListener);
		setupKey(R.id.key_1, onAddNumberClickListener);
		setupKey(R.id.key_2, onAddNumberClickListener);
		setupKey(R.id.key_3, onAddNumberClickListener);
		setupKey(R.id.key_4, onAddNumberClickListener);
		setupKey(R.id.key_5, onAddNumberClickListener);
		setupKey(R.id.key_6, onAddNumberClickListener);
		setupKey(R.id.key_7, onAddNumberClickListener);
		setupKey(R.id.key_8, onAddNumberClickListener);
		setupKey(R.id.key_9, onAddNumberClickListener);
		setupKey(R.id.key_asterisk, onAddNumberClickListener);
		setupKey(R.id.key_hash, onAddNumberClickListener);
		setupKey(R.id.key_cancel, onRemoveNumberClickListener, onResetNumberClickListener);
		setupKey(R.id.key_call, onCallClickListener);
		setupKey(R.id.key_addcontact, onAddContactClickListener);
	}
	
	private void setupHeights(TableLayout table, int topH, int footerH){
		// The height left over is split evenly across the table rows. For example, a screenHeight
		// of 1920 with topH 200 and footerH 120 leaves 1600, which gives 320 per row for 5 rows.
		// Integer division drops any remainder.
		int heightLeft = MyActivity.screenHeight - topH - footerH;
		
		int trs = table.getChildCount();
		
		for (int i=0; i < trs; i++){
			TableRow tr = ((TableRow)table.getChildAt(i));
			
			ViewGroup.LayoutParams lpr = tr.getLayoutParams();
			lpr.height = heightLeft/trs;
			tr.setLayoutParams(lpr);
			
			// Each cell is given the same height as its row.
			for (int j =0; j < tr.getChildCount(); j++){
				ViewGroup.LayoutParams lpi = tr.getChildAt(j).getLayoutParams();
				lpi.height = lpr.height;
				tr.getChildAt(j).setLayoutParams(lpi);
			}
		}
	}
	
	private void setupKey(int keyid, View.OnClickListener onClick){
		// The id must exist in the group stored by setupView, because the result is used without a
		// null check.
		View v = view.findViewById(keyid);
		v.setOnClickListener(onClick);
	}
	
	private void setupKey(int keyId, View.OnClickListener onClick, View.OnLongClickListener onLongClick){
		View v = view.findViewById(keyId);
		v.setOnClickListener(onClick);
		v.setOnLongClickListener(onLongClick);
	}
	
	View.OnClickListener onCallClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = phoneNumberView.getText().toString();
            KeyboardCallData kdata = MyActivity.FindByPhone(phone);

			TVibrator.Instance.Vibrate(500);
			
			// With no known contact, the typed number serves as both the display name and the
			// contact id, with type Other and an empty raw contact ID.
			if (kdata == null){
				CallPhoneActivity.StartCallPhoneIntent(context, phone, phone, PhoneTypes.Other.getID(), phone, "", true);	
			}
			else {
				CallPhoneActivity.StartCallPhoneIntent(context, phone, kdata.cd.getDisplayName(), kdata.cp.type.getID(), kdata.cd.ContactId, kdata.cp.rawContactID, true);
			}
			
			// Cleared only after the call screen is requested, so the call receives the typed
			// number.
			phoneNumberView.setText("");
		}
	};

    View.OnClickListener onAddContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent addContact = new Intent(Intent.ACTION_INSERT);
            addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
            String phone = phoneNumberView.getText().toString();
            if (phone != null){
                // Prefills the insert screen with the typed digits, which is an empty string if
                // nothing has been typed.
                addContact.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            }
            context.startActivityForResult(addContact, ADD_PHONE_INTENT_ID);
        }
    };
	
	View.OnLongClickListener onResetNumberClickListener  = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			TVibrator.Instance.Vibrate(500);
			phoneNumberView.setText("");
			// Returning true consumes the long press, so the short-click handler does not also
			// delete a character.
			return true;
		}
	};
	
	View.OnClickListener onRemoveNumberClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String txt = phoneNumberView.getText().toString();
			// An empty number is left alone, without any vibration.
			if (txt.length() != 0) {
				TVibrator.Instance.Vibrate(100);
				phoneNumberView.setText(txt.substring(0, txt.length()-1));
			}
		}
	};
	
	View.OnClickListener onAddNumberClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The pressed key's view tag must be a String, because it is cast and appended as is.
			String nr = (String)v.getTag();
			// Limits the number to 35 characters; once it reaches that length, further key presses
			// are ignored and do not vibrate.
			if (phoneNumberView.getText().length() < 35) {
				TVibrator.Instance.Vibrate(100);
				phoneNumberView.setText(phoneNumberView.getText()+nr);
			}
		}
	};
}
