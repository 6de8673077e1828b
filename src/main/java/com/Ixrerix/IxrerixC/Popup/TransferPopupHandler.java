/*
 * Handles the balance transfer popup. On confirm it closes the popup, reads and clears the target
 * phone and amount, and builds a POST with them plus the stored username and password. It then
 * queues the request through HandlerHelper, and the Gson-parsed reply picks either a success alert
 * or the server's reason.
 */
package com.Ixrerix.IxrerixC.Popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.Ixrerix.IxrerixC.Data.TransferReplyData;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;
import com.google.gson.Gson;

import java.io.IOException;

public class TransferPopupHandler extends BasePopupHandler
{
	Context context;
	public TransferPopupHandler(Context ctx,IPopupHandlerClosing closingHandler) { super(closingHandler); context = ctx; }
	EditText targetPhoneNumber;
	EditText amountToTransfer;
	Button confirmPayment;
	Button cancel;

	@Override
	public int GetViewId() { return R.layout.payment_transfer; }
	@Override
	public void SetupListener(View view)
	{
		confirmPayment = (Button)view.findViewById(R.id.settings_button_confirm_payment_transfer);
		cancel = (Button)view.findViewById(R.id.settings_button_cancel_payment_transfer);
		cancel.setOnClickListener(this);
		confirmPayment.setOnClickListener(this);
		targetPhoneNumber = (EditText)view.findViewById(R.id.settings_transfer_phone);
		amountToTransfer = (EditText)view.findViewById(R.id.settings_trasnfer_amount_text);
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == cancel.getId()) { closePopup(); }
		else if(v.getId() == confirmPayment.getId())
		{
			// getText is checked only for null, so empty fields pass and are sent as empty
			// strings.
			if(targetPhoneNumber.getText() != null && amountToTransfer.getText() != null)
			{
				closePopup();
				String phoneToTransferTo = targetPhoneNumber.getText().toString();
				String transferAmount = amountToTransfer.getText().toString();
				// Both values are read into locals before the fields are cleared, and the request
				// holds those copies.
				amountToTransfer.setText("");
				targetPhoneNumber.setText("");
				// Settings and all parameters are read here on the click, not later when the
				// queued runnable runs.
				Settings settings = new Settings(context);
				final UrlHelper helper = new UrlHelper("https://www.voip-payments.example/webapi/PaymentApi/TransferAmount");
				helper.Add("PhoneTarget", phoneToTransferTo);
				helper.Add("Username",settings.GetUsername());
				helper.Add("Password",settings.GetPassword());
				helper.Add("Amount", transferAmount);
				// Only the post and the handling of its reply run inside the runnable.
				HandlerHelper.Instance.Add(new Runnable() 
				{					
					@Override
					public void run() 
					{ 
						String connectionError = "There was an error communicating with the server. Please check your connection and try again later.";
						try
						{
							String reply = StringDownloader.readPostReply(helper); 
							// No reply gets the same alert as a failed request.
							if(reply != null)
							{
								Gson deserializer = new Gson();
								TransferReplyData trd = deserializer.fromJson(reply,TransferReplyData.class);
								// Error false means success; otherwise the server's Reason is
								// shown with a note that nothing was transferred.
								if(!trd.Error) { MyActivity.instance.Alert("Transfer completed successfully."); }
								else { MyActivity.instance.Alert(trd.Reason + " No amount transferred."); }
							}
							else { MyActivity.instance.Alert(connectionError); }
						}
						catch(IOException ioex){ MyActivity.instance.Alert(connectionError); }
					}
				});
			}
		}
	}
}
