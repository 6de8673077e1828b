/*
 * Handles the pinless top-up popup, where five checkboxes act as a single choice. Confirm closes
 * the popup and shows an AlertDialog asking whether to call a fixed number tied to the chosen
 * option. Choosing yes starts CallPhoneActivity's direct call with that number as a Main phone
 * type. Cancel closes the popup, and confirm with nothing checked only shows an alert and leaves
 * the popup open.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;

import java.util.ArrayList;

public class PinlessPopupHandler extends BasePopupHandler 
{
	Context context;

	public PinlessPopupHandler(Context ctx,IPopupHandlerClosing handler) 
	{ super(handler); context = ctx; }
	
	/**
	 * Holds the option checkboxes so onClick can uncheck all but one; SetupListener fills it.
	 */
	ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	Button cancel;
	Button accept;
	CheckBox amount4,amount6,amount8,amount12,perSecond5;

	@Override
	public void SetupListener(View view)
	{
		cancel = (Button)view.findViewById(R.id.settings_button_cancel_payment_pinless);
		accept = (Button)view.findViewById(R.id.settings_button_confirm_payment_pinless);
		amount4 = (CheckBox)view.findViewById(R.id.settings_pinless_4_check);
		amount6 = (CheckBox)view.findViewById(R.id.settings_pinless_6_check);
		amount8 = (CheckBox)view.findViewById(R.id.settings_pinless_8_check);
		amount12 = (CheckBox)view.findViewById(R.id.settings_pinless_12_check);
		perSecond5 = (CheckBox)view.findViewById(R.id.settings_pinless_persecond_check); 
		// The first option is hidden unless the SIM network code parses to 1: "01" keeps it and
		// "02" hides it. It still stays in the list.
		if(Integer.parseInt(NetworkInfoProvider.getInstance().getSIMMNC()) != 1)
		{ amount4.setVisibility(View.GONE); }
		checkBoxes.add(amount4);
		checkBoxes.add(amount6);
		checkBoxes.add(amount8);
		checkBoxes.add(amount12);
		checkBoxes.add(perSecond5);
		cancel.setOnClickListener(this);
		accept.setOnClickListener(this);
		for(CheckBox cb : checkBoxes) { cb.setOnClickListener(this); }
	}

	@Override
	public int GetViewId() 
	{ return R.layout.payment_pinless; }

	@Override
	public void onClick(View view) 
	{
		if(view.getId() == cancel.getId()) { super.closePopup(); }
		else if(view.getId() == accept.getId())
		{
			// Options are tested in this order, so the first checked one wins. The unchecking
			// below normally leaves at most one checked.
			if(amount4.isChecked()) { makePinlessPayment("90000001",R.string.settings_pinless_payment_confirm_text,4.31f); }
			else if(amount6.isChecked()) { makePinlessPayment("90000002",R.string.settings_pinless_payment_confirm_text,6.34f); }
			else if(amount8.isChecked()) { makePinlessPayment("90000003",R.string.settings_pinless_payment_confirm_text,8.38f); }
			else if(amount12.isChecked()) { makePinlessPayment("90000004",R.string.settings_pinless_payment_confirm_text,12.45f); }
			else if(perSecond5.isChecked()) { makePinlessPayment("90000005",R.string.settings_pinless_persecond_payment_confirm_text,5.2f,3.1200001f); }
			else { MyActivity.instance.Alert("Please select an amount to add."); }
		}
		else
		{
			// A click on any checkbox unchecks all the others. The clicked box keeps whatever
			// state the click gave it, so clicking a checked box clears the choice.
			for(CheckBox cb : checkBoxes)
			{
				if(cb.getId() != view.getId())
				{ cb.setChecked(false); }
			}
		}
	}
	
	/**
	 * Passes 0 as maxAmount, so the format string receives amount and 0.
	 */
	private void makePinlessPayment(String phone,int stringResource,float amount) { makePinlessPayment(phone,stringResource,amount,0); }
	private void makePinlessPayment(String phone,int stringResource,float amount,float maxAmount)
	{
		// The popup is closed before the dialog is built, so choosing No or dismissing the dialog
		// leaves nothing open.
		super.closePopup();
		final String tPhone = phone;
		final Resources r = context.getResources();
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(r.getString(R.string.settings_pinless_payment_confirm_title))
		.setMessage(String.format(r.getString(stringResource),amount,maxAmount))
		.setPositiveButton(r.getString(R.string.settings_pinless_payment_confirm_yes),new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{ CallPhoneActivity.StartDirectCallPhoneIntent(context, tPhone, "Voip Pinless", PhoneTypes.Main.getID(), tPhone, "",true); }
		})
		.setNegativeButton(r.getString(R.string.settings_pinless_payment_confirm_no), null)
		.show();
	}
}
