/*
 * Handles the cash card popup by binding the cancel and confirm buttons and the number field.
 * Cancel only closes the popup. Confirm with non-empty text clears the field, closes the popup and
 * queues a request through HandlerHelper that posts the pin with the stored username and phone.
 * The Gson-parsed reply decides which alert is shown.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Ixrerix.IxrerixC.Data.PinPaymentReply;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;
import com.google.gson.Gson;

public class CashCardPaymentPopupHandler extends BasePopupHandler 
{
	Context context;

	public CashCardPaymentPopupHandler(Context ctx,IPopupHandlerClosing closingHandler) 
	{
		super(closingHandler);
		context = ctx;
	}
	
	Button cancel;
	Button accept;
	EditText cashcardNumber;

	/**
	 * Looks the widgets up in the view that PopupHelper.Show inflates. onClick compares ids
	 * against these fields, so this must run before any click arrives.
	 */
	@Override
	public void SetupListener(View view) 
	{
		cancel = (Button)view.findViewById(R.id.settings_button_cancel_payment_cashcard);
		accept = (Button)view.findViewById(R.id.settings_button_confirm_payment_cashcard);
		cashcardNumber = (EditText)view.findViewById(R.id.settings_cashcard_number);
		cancel.setOnClickListener(this);
		accept.setOnClickListener(this);
	}

	@Override
	public int GetViewId() 
	{ return R.layout.payment_cashcard_page; }

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == cancel.getId())
		{ super.closePopup(); }
		else if(v.getId() == accept.getId())
		{
			Editable pinText = cashcardNumber.getText();
			// Empty input does nothing, and the popup stays open.
			if(pinText != null && pinText.toString().length() > 0)
			{
				// The pin is copied into a final local before the field is cleared, so the queued
				// runnable still sends the typed value.
				final String pin  = pinText.toString();
				cashcardNumber.setText("");
				closePopup();
				HandlerHelper.Instance.Add(new Runnable() 
				{
					@Override
					public void run() { makePinPayment(pin); }
				});
				
			}
		}
	}

	/**
	 * Posts the pin with the stored username and phone, then alerts the outcome. When the request
	 * fails or the reply can't be read, it alerts and returns a reply with Error set and Amount 0.
	 * The caller does not read the returned value.
	 */
	private PinPaymentReply makePinPayment(String pin)
	{
		PinPaymentReply ppr;
		try
		{
			UrlHelper helper = new UrlHelper("https://www.voip-payments.example/webapi/PaymentApi/ConsumePin");
			// Settings is read when the runnable runs, so the username and phone sent are the
			// values stored at that moment.
			Settings settings = new Settings(context);
			helper.Add("Username", settings.GetUsername());
			helper.Add("Phone", settings.GetPhone());
			helper.Add("Pin", pin);
			String reply = StringDownloader.readPostReply(helper);
			Gson gson = new Gson();
			// Gson returns null for a null reply, so reading Error then throws and is handled by
			// the catch below.
			ppr = gson.fromJson(reply, PinPaymentReply.class);
			if(ppr.Error) { MyActivity.instance.Alert("Error in cashcard payment: " + ppr.Reason); }
			else { MyActivity.instance.Alert("Cashcard recharge successful."); }
		}
		catch(Exception ex)
		{ 
			ppr = new PinPaymentReply();
			ppr.Error = true;
			ppr.Amount = 0;
			ppr.Reason = "There was an error communicating with the server, please check your connection and try again.";
			MyActivity.instance.Alert("Error in cashcard payment: " + ppr.Reason);
		}
		return ppr;
	}
}
