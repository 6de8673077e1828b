/*
 * Handles the card payment popup. On confirm it closes the popup and cuts the entered amount at
 * the first comma or period. When the whole-euro value is at least 10, it opens the browser on the
 * payment page with that amount; otherwise it shows an alert.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.BrowserHelper;

public class JCCPaymentPopupHandler extends BasePopupHandler
{
	EditText creditToAdd;
	Button confirmPayment;
	Button cancel;
	Context context;

	public JCCPaymentPopupHandler(Context ctx,IPopupHandlerClosing closingHandler) { super(closingHandler); context = ctx; }
	@Override public int GetViewId() { return R.layout.payment_jcc_page; }
	@Override
	public void SetupListener(View view) 
	{
		creditToAdd = (EditText)view.findViewById(R.id.settings_credit_amount);
		confirmPayment = (Button)view.findViewById(R.id.settings_button_confirm_payment);
		cancel = (Button)view.findViewById(R.id.settings_button_cancel_payment);
		cancel.setOnClickListener(this);
		confirmPayment.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId() == cancel.getId()) { closePopup(); }
		else if(v.getId() == confirmPayment.getId())
		{
			Editable ed = creditToAdd.getText();
			if(ed != null)
			{
				closePopup();
				String text = ed.toString();
				makeCreditPayment(text);
			}
		}
	}
	
	/**
	 * Returns t up to the first f. When f is absent, indexOf gives -1, substring throws, and t
	 * comes back unchanged.
	 */
	private String getSub(String t,String f)
	{
		try{t = t.substring(0,t.indexOf(f));}
		catch(Exception e){}
		return t;
	}
	private void makeCreditPayment(String text)
	{
		if(text == null) { text = "0"; }
		// Example: "12,50" becomes "12", while "15.9" passes the comma step unchanged and becomes
		// "15".
		text = getSub(text, ",");
		text = getSub(text, ".");
		try
		{
			// Zero or a negative value gets the whole-euros alert, and 1 to 9 gets the minimum
			// alert. Empty or non-numeric text throws in parseInt and also gets the whole-euros
			// alert.
			if(Integer.parseInt(text) > 0)
			{
				if(Integer.parseInt(text) >= 10)
				{
					BrowserHelper.showInBrowser(context,"https://www.voip-payments.example/Payment/JCC?amount=" + text);
				}
				else { MyActivity.instance.Alert("The amount to add should be at least 10 euros."); }
			}
			else { MyActivity.instance.Alert("Please write the amount in whole euros before clicking button."); }
		}
		catch(Exception e) { MyActivity.instance.Alert("Please write the amount in whole euros before clicking button."); }
	}
}
