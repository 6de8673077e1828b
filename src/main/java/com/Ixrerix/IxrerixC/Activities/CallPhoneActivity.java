/*
 * Decides how each outgoing call is placed and then places it. onCreate cleans the number, checks
 * it, saves it to recents, and picks one of three paths: a direct call, a premium-forward choice
 * dialog, or routing through a service switch number built by getCallDestinationAndSetupDummy. The
 * routing step may replace the call with a web request when roaming. It also creates a temporary
 * contact carrying the dialled switch number. placeCall turns a CallDestination into a tel: URI
 * and fires ACTION_CALL. It then queues a background request that registers the destination as a
 * server-side quick dial.
 */
package com.Ixrerix.IxrerixC.Activities;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.Ixrerix.IxrerixC.Controllers.SettingsController;
import com.Ixrerix.IxrerixC.CustomViews.DialogBox;
import com.Ixrerix.IxrerixC.Data.AddSingleQuickDialReply;
import com.Ixrerix.IxrerixC.Data.CallDestination;
import com.Ixrerix.IxrerixC.Data.IxrerixDummyRowData;
import com.Ixrerix.IxrerixC.Data.DbData.QuickDialData;
import com.Ixrerix.IxrerixC.Data.DbData.RecentCallData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.QuickNumberHelper;
import com.Ixrerix.IxrerixC.Data.NetworkAndSimData;
import com.Ixrerix.IxrerixC.Data.ServiceData.NetworkState;
import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.PremiumServices.PremiumForwardData;
import com.Ixrerix.IxrerixC.PremiumServices.PremiumServicesHelper;
import com.Ixrerix.IxrerixC.Recievers.NetworkStateChangedReceiver;
import com.Ixrerix.IxrerixC.Services.DataLoader;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class CallPhoneActivity extends Activity {
    private static final boolean DELETE_INSTEAD_OF_UPDATE = true;
    private static final boolean FORCE_800_CALLING = false;

    public static final String PHONE_EXTRA = "phone_extra";
    public static final String NAME_TO_CALL_EXTRA = "name_to_call_extra";
    public static final String PHONE_TYPE_EXTRA = "phone_type_extra";
    public static final String CONTACT_ID = "contact_id_extra";
    public static final String IS_DIRECT_DIAL = "is_direct_dial_extra";
    public static final String RAW_CONTACT_ID = "raw_cid";
    public static final String OVERRIDE_PROCESS = "override_process";

    /**
     * Null until setupForwards runs. While it is null, onCreate skips the premium-forward dialog
     * entirely.
     */
    static PremiumServicesHelper premiumHelper;
    public static void setupForwards(XElement premiumForwards){
        premiumHelper = new PremiumServicesHelper(premiumForwards);
    }

    /**
     * Sets OVERRIDE_PROCESS to true, so onCreate dials the number as given rather than building a
     * service route. The premium-forward dialog can still appear on this path.
     */
    public static void StartDirectCallPhoneIntent(Context ctx,
                                                  String phone,
                                                  String name,
                                                  int phoneType,
                                                  String contactId,
                                                  String rawContactID,
                                                  Boolean isDirectDial){
        if(ConfirmCanCallByLastCallTime())
        {
            Intent callPhone = new Intent(ctx, CallPhoneActivity.class);
            callPhone.putExtra(PHONE_EXTRA, phone);
            callPhone.putExtra(NAME_TO_CALL_EXTRA, name);
            callPhone.putExtra(PHONE_TYPE_EXTRA, phoneType);
            callPhone.putExtra(CONTACT_ID, contactId);
            callPhone.putExtra(IS_DIRECT_DIAL, isDirectDial);
            callPhone.putExtra(OVERRIDE_PROCESS, true);
            callPhone.putExtra(RAW_CONTACT_ID, rawContactID);
            ctx.startActivity(callPhone);
        }
    }
    /**
     * Same extras as StartDirectCallPhoneIntent, except that OVERRIDE_PROCESS is false, which
     * leaves the routing decision to onCreate. If the debounce rejects the call, nothing is shown
     * and no activity starts.
     */
    public static void StartCallPhoneIntent(Context ctx,
                                     String phone,
                                     String name,
                                     int phoneType,
                                     String contactId,
                                    String rawContactID,
                                     Boolean isDirectDial){
        if(ConfirmCanCallByLastCallTime())
        {
            Intent callPhone = new Intent(ctx, CallPhoneActivity.class);
            callPhone.putExtra(PHONE_EXTRA, phone);
            callPhone.putExtra(NAME_TO_CALL_EXTRA, name);
            callPhone.putExtra(PHONE_TYPE_EXTRA, phoneType);
            callPhone.putExtra(CONTACT_ID, contactId);
            callPhone.putExtra(IS_DIRECT_DIAL, isDirectDial);
            callPhone.putExtra(OVERRIDE_PROCESS, false);
            callPhone.putExtra(RAW_CONTACT_ID, rawContactID);
            ctx.startActivity(callPhone);
        }
    }

    /**
     * Shared across both start methods. It holds the time of the last call that was accepted, not
     * the last one attempted.
     */
    static Date lastCallTime;
    /**
     * Rejects any call within 2000 ms of the last accepted one. With calls at t=0, 1500 and 2500
     * ms, the second is refused. The third is accepted, because a refusal never moves
     * lastCallTime.
     */
    private static Boolean ConfirmCanCallByLastCallTime() {
        Date stamp = new Date();
        if(lastCallTime != null && stamp.getTime() - lastCallTime.getTime() <= 2000)
            return false;
        lastCallTime = stamp;
        return true;
    }

    Settings settings;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        String originalPhonetoCall = getIntent().getStringExtra(PHONE_EXTRA);
        // Strips spaces, parentheses and dashes, and turns a plus sign into 00. For example, "+357
        // (22) 123-456" becomes "0035722123456". The original text is kept separately for recents
        // and dialling.
        String phoneToCall = originalPhonetoCall.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");
        String nameToCall = getIntent().getStringExtra(NAME_TO_CALL_EXTRA);
        int phoneTypeToCall = getIntent().getIntExtra(PHONE_TYPE_EXTRA, 0);
        String contactID = getIntent().getStringExtra(CONTACT_ID);
        Boolean isDirectDial = getIntent().getBooleanExtra(IS_DIRECT_DIAL, true);
        boolean overrideProcess = getIntent().getBooleanExtra(OVERRIDE_PROCESS, false);

        // After cleaning, a number counts as local if it has at most 8 digits or starts with
        // 00357.
        boolean isLocalCall = phoneToCall.length() <= 8
                || phoneToCall.startsWith("+357")
                || phoneToCall.startsWith("00357");

        // Invalid numbers get a toast near the top of the screen, and the activity finishes
        // without dialling or saving anything.
        if(!IsValidDestination(phoneToCall))//Checks the number's digits, length and prefix
        {
            Toast t = Toast.makeText(this, "The number you are trying to call is not a valid destination. Please only use numbers to call destination.", Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 92);
            t.show();
            finish();
        }
        else {
            final NetworkInfoProvider nip = NetworkInfoProvider.getInstance();
            // Short codes and numbers starting with 8 or 90 always skip the service route.
            if (ShouldBeDirect(phoneToCall))
                overrideProcess = true;
            else if (isLocalCall && !nip.getState().getIsRoaming()) {
                PastCallHelper pch = new PastCallHelper(this);
                int totalSeconds = pch.GetTotalDurationForMonth(new Date());
                settings = new Settings(this);
                int localMinutesInProgram = settings.GetAmountOfPrepaidLocalMinutes();
                // When local, not roaming and under the prepaid allowance, the call goes direct.
                // With 100 prepaid minutes (6000 s) and 5400 s used this month, 6000 > 5400, so
                // the call is direct. At 6000 s used it is routed instead. A negative setting also
                // forces a direct call.
                if (localMinutesInProgram < 0 || localMinutesInProgram * 60 > totalSeconds)
                    overrideProcess = true;
            }

            RecentCallData rcd = new RecentCallData();
            rcd.Name = nameToCall;
            rcd.PhoneType = phoneTypeToCall;
            rcd.ContactId = contactID;
            rcd.IsDirectDial = isDirectDial;
            rcd.Timestamp = new Date();
            rcd.Phone = originalPhonetoCall;

            // Recents receive the uncleaned number, before any path is chosen, so every valid
            // attempt is recorded.
            MyActivity.AddAndSaveToRecents(rcd);
            // When the SIM check reports false, the call goes out directly, whatever
            // overrideProcess holds.
            if (!nip.getIsCyprusSim()) {
                Log.i("CallPhoneActivity.onCreate", "Calling direct: must be true: GetCallLocalThroughIxrerix==" + MyActivity.sc.GetLocalCalling());
                placeDirectCall(rcd.Phone);
                finish();
            } else if (premiumHelper != null && premiumHelper.hasForwardFor(originalPhonetoCall))
            {
                final PremiumForwardData pfd = premiumHelper.getForCallTo(originalPhonetoCall);
                final String finalPhone = originalPhonetoCall;
                // The activity stays open while the dialog shows. finish runs only from a button
                // or, if cancelling is allowed, from the cancel listener.
                DialogBox db = new DialogBox(this, pfd.messageToShow);
                db.setCancellable(pfd.allowCancel, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                // The positive button offers the forward number and the negative button the
                // original. The cost unit reads "call" for drop-rate entries and "min" otherwise.
                String posTitle = String.format("%s (%s€/%s)", pfd.phoneToCall, pfd.forwardEntry.getForwardedCostFormatted(), pfd.forwardEntry.isDropRate ? "call" : "min");
                String negTitle = String.format("%s (%s€/%s)", originalPhonetoCall, pfd.forwardEntry.getOriginalCostFormatted(), pfd.forwardEntry.isDropRate ? "call" : "min");
                db.setPositive(posTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        placeDirectCall(pfd.phoneToCall);
                        finish();
                    }
                });
                db.setNegative(negTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        placeDirectCall(finalPhone);
                        finish();
                    }
                });
                db.show();
            } else {
                if (overrideProcess) {
                    placeDirectCall(originalPhonetoCall);
                    finish();
                } else {
                    // A null result means the roaming web call was placed, so there is nothing to
                    // dial here.
                    CallDestination cd = getCallDestinationAndSetupDummy(originalPhonetoCall, nameToCall, contactID, nip.getState(), this);
                    if (cd != null) //if cd is null then a webrequest has been placed which has been successfull
                    {
                        placeCall(cd);
                    }
                    // The service is started on both outcomes. When cd is null, the switch number
                    // extra is left out, and KeepAliveService then skips recording the last call,
                    // because it needs both number extras.
                    Intent myIntent = new Intent(this, KeepAliveService.class);
                    if (cd != null)
                        myIntent.putExtra(KeepAliveService.LAST_PHONE_SERVICE_NUMBER, cd.switchNumber);
                    myIntent.putExtra(KeepAliveService.LAST_PHONE_NUMBER, phoneToCall);
                    myIntent.putExtra(KeepAliveService.LAST_NAME_CALLED, nameToCall);
                    startService(myIntent);

                    finish();
                }
            }
        }
    }

    /*
    * Check if destination has a valid length
     */
    public static boolean IsValidDestination(String phone)
    {
        boolean ret = false;
        phone = phone.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");

        // Accepts only digit strings of 3 to 15 characters, excluding lengths 6 and 7.
        if(phone.matches("^\\d*$" )
                && phone.length() >= 3
                && (phone.length() < 6 || phone.length() > 7)
                && phone.length() <= 15)
        {
            // Lengths 3 to 5 must be a listed short code. For example, "112" passes and "12345"
            // fails.
            if(phone.length() >= 3 && phone.length() <= 5)
            {
                ret = isShortCode(phone);
            }
            else if(phone.length() == 8)
            {
                // Eight-digit numbers starting with 1, 3, 4, 5, 6, 91, 92, 93 or 98 are refused.
                // "22123456" passes, and so does "99123456".
                if(!phone.startsWith("1") && !phone.startsWith("3")
                        && !phone.startsWith("4")
                        && !phone.startsWith("5") && !phone.startsWith("6")
                        && !phone.startsWith("91") && !phone.startsWith("92")
                        && !phone.startsWith("93") && !phone.startsWith("98"))
                {
                   ret = true;
                }
            }
            else if(phone.length() > 8)
                ret = true;
        }

        return ret;
    }

    //Checks if phone is a valid shortcode
    private static boolean isShortCode(String phone)
    {
        // Callers must pass a digit-only string that fits in an int; otherwise parseInt throws
        // NumberFormatException. Leading zeros are dropped, so "0112" matches 112.
        int value = Integer.parseInt(phone);
        return value == 112 || value >= 121 && value <= 139 || value == 151 || value == 156 || value == 199 ||
                value >= 1400 && value <= 1499 || value >= 1800 && value <= 1899 ||
                value == 11800 || value == 11810 || value == 11811 || value == 11833 || value == 11888 || value == 11892 || value == 11894;
    }

    //Returns true if the destination should be dialled directly (short codes, numbers starting with 8 or 90)
    public static boolean ShouldBeDirect(String phone){
        phone = phone.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");
        // && binds tighter than ||, so the short-code test applies only below 6 characters. "1400"
        // and "80012345" both return true. A non-digit string shorter than 6 characters, or an
        // empty one, makes isShortCode throw.
        return phone.length() < 6 && isShortCode(phone) || phone.startsWith("8") || phone.startsWith("90");
    }

    public static CallDestination getCallDestinationAndSetupDummy(String originalPhonetoCall, String nameToCall, String contactID, NetworkAndSimData netData, Context ctx){
       // Takes the default carrier from the shared settings controller.
       return getCallDestinationAndSetupDummy(originalPhonetoCall, nameToCall, contactID, netData, ctx, MyActivity.sc.GetCarrier());
    }
    /**
     * Fills a CallDestination for one of three routes: the matching local SIM with carrier 1,
     * other local SIMs, or roaming. On each route it also replaces the temporary contact so that
     * it carries the dialled switch number.
     */
    public static CallDestination getCallDestinationAndSetupDummy(String originalPhonetoCall, String nameToCall, String contactID, NetworkAndSimData netData, Context ctx, int defCarrier)
    {
        CallDestination cd = new CallDestination();
        String phoneToCall = originalPhonetoCall.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("+", "00");
        try {
            if(!netData.getIsRoaming()) {
                String simmnc  = netData.getSIMMNC();
                // Only an MNC of "01" or "001" together with carrier 1 uses the 1007 route,
                // without pause, hash or quick dial.
                if((simmnc.equalsIgnoreCase("01") || simmnc.equalsIgnoreCase("001")) && defCarrier == 1){
                    cd.needPause = false;
                    cd.switchNumber = "1007";
                    cd.needEndingHash  = false;
                    cd.supportQuickDial = false;

                    // The number is put in 357 form: "0035722123456" becomes "35722123456", and
                    // "22123456" also becomes "35722123456".
                    if(phoneToCall.startsWith("00"))
                        phoneToCall = phoneToCall.substring(2);
                    if(phoneToCall.length() == 8)
                        phoneToCall = "357" + phoneToCall;
                    cd.destination = phoneToCall;

                    renameIxrerixContact(nameToCall, "1007" + phoneToCall, contactID, ctx, null);
                }
                else {
                    // Drops the 00357 prefix, so national numbers reach the switch. It uses a
                    // pause, a trailing hash and quick-dial support.
                    if(phoneToCall.startsWith("00357"))
                        phoneToCall = phoneToCall.substring(5);
                    cd.needPause = true;
                    cd.switchNumber = "80012345";
                    cd.destination = phoneToCall;
                    cd.supportQuickDial = true;
                    cd.needEndingHash = true;
                    renameIxrerixContact(nameToCall, "80012345", contactID, ctx, null);
                }
            }
            else {
                NetworkState ns = NetworkStateChangedReceiver.lastNetworkState;
                // Reuses the cached network state unless it is missing or expired, in which case
                // it queries it fresh.
                if(ns == null || NetworkStateChangedReceiver.lastNetworkState.hasExpired())
                    ns = NetworkStateChangedReceiver.getNetworkConnectionState(ctx);
                // A web call is tried only while connected. Success returns null, which tells
                // onCreate not to dial.
                if(ns.getIsConnected() && PlaceWebCall(phoneToCall, netData))
                    cd = null;
                else {
                    if(phoneToCall.startsWith("00357"))
                        phoneToCall = phoneToCall.substring(5);
                    cd.needPause = true;
                    cd.switchNumber = "0035722012345";
                    // The destination is 80, then the network MCC, then the number. With MCC "234"
                    // and "22123456", this gives "8023422123456".
                    cd.destination = String.format("80%s%s", netData.getNetMCC(), phoneToCall);
                    cd.needEndingHash = true;
                    cd.supportQuickDial = true;
                    renameIxrerixContact(nameToCall, "0035722012345", contactID, ctx, null);
                }
            }
        }
        catch (Exception ex){
            // After an exception, cd is returned with whatever fields were set before it, and the
            // caller still dials it.
            MyActivity.instance.Alert(ex.getMessage());
        }
        return cd;
    }

    /**
     * Posts the account credentials, the target and the network MCC, and shows the raw reply in a
     * dialog. It returns true only when a reply arrived and contains the checked substring. Any
     * exception leaves it false, so the caller falls back to the dial-in route.
     */
    private static boolean PlaceWebCall(String phoneToCall, NetworkAndSimData netData){
        boolean ret = false;
        UrlHelper helper = new UrlHelper("https://www.dialer-service.example/webapi/WebCall/PlaceMccCall");
        SettingsController sc = MyActivity.sc;
        helper.Add("Username", sc.getUsername());
        helper.Add("OwnerPhone", sc.getPhone());
        helper.Add("TargetPhone", phoneToCall);
        helper.Add("Password", sc.getPassword());
        helper.Add("Mcc", netData.getNetMCC());
        try{
            String reply = StringDownloader.readPostReply(helper);
            DialogBox.showInfoDialog(MyActivity.instance, reply);
            if(reply != null && reply.contains("false"))
                ret = true;
        }
        catch (Exception ex){ }

        return ret;
    }

    private void placeDirectCall(String number) {
        // Dials the number without the service switch, pause, hash or quick-dial substitution.
        placeCall(new CallDestination("", number, false, false, false));
    }
    private void placeCall(final CallDestination cd) {
        final QuickNumberHelper qnh = new QuickNumberHelper(this);
        // If a stored quick code exists for the destination, it replaces the full number in the
        // dialled URI.
        if(cd.supportQuickDial) {
            QuickDialData qdd = qnh.GetQuickDialByPhone(cd.destination);
            if(qdd != null)
                cd.destination = qdd.quickCode;
        }
        // A comma inserts a dialling pause, and %23 is the URI-encoded #. For example, switch
        // "80012345", destination "22123456", with both flags set, gives
        // "tel:80012345,22123456%23".
        String callTarget = String.format("tel:%s%s%s%s", cd.switchNumber, cd.needPause ? "," : "", cd.destination, cd.needEndingHash ? "%23" : "");
        Uri phoneUri = Uri.parse(callTarget);
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(phoneUri);
        startActivity(callIntent);

        //Need to deal with quick dial
        final String destination = cd.destination;
        if(cd.supportQuickDial)
             HandlerHelper.Instance.Add(new Runnable() {
                    @Override
                    public void run() {
                        UrlHelper setQuick = new UrlHelper("https://www.dialer-service.example/webapi/SpeedDial/AddSingle");
                        setQuick.Add("NumberToAdd", destination);
                        setQuick.Add("Username", MyActivity.sc.getUsername());
                        setQuick.Add("Password", MyActivity.sc.getPassword());
                        try {
                            String data = StringDownloader.readPostReply(setQuick);

                            Gson gson = new Gson();
                            AddSingleQuickDialReply reply = gson.fromJson(data, AddSingleQuickDialReply.class);
                            // On success, the code returned by the server becomes the local quick
                            // code for this destination.
                            if(!reply.Error)
                                qnh.SetQuickDial(destination, Byte.valueOf(reply.Code).toString(), "");

                            // The server may drop another number to make room, in which case the
                            // matching local quick-dial row is deleted too. Any failure here is
                            // silently ignored.
                            if(reply.AnyPhoneRemoved) {
                                QuickDialData toRem = qnh.GetQuickDialByQuickNumber(reply.PhoneRemoved);
                                qnh.DeleteWithId(toRem._ID);
                            }
                        }
                        catch (Exception ex){}
                    }
                });
    }
    /*
    * Splits the name into first name and surname and replaces the temporary dummy contact
    * with one carrying the given number
    */
    private static void renameIxrerixContact(String name, String numberOfTempContact, String contactID, Context ctx, byte[] image)
    {
        try
        {
            // Only the first two words are used: "Anna Maria Lopez" gives first name "Anna" and
            // surname "Maria". Any exception, including one from a null name, is swallowed so that
            // call setup continues.
            String[] names = name.split(" ");
            if(names.length > 1)
                DeleteOldAndCreateNewDummy(numberOfTempContact, names[0], names[1], ctx.getContentResolver(), contactID, image, ctx);
            else
                DeleteOldAndCreateNewDummy(numberOfTempContact, names[0], "", ctx.getContentResolver(), contactID, image, ctx);
        }
        catch(Exception e)
        {
        }
    }

    //Adds the phone number first digits if necessary
    public static String Internationalize(String target, Boolean addZeros){
        // "22123456" with addZeros becomes "0035722123456". Numbers that are not 8 characters long
        // only get the zeros.
        if (target.length()==8)
            target = "357" + target;
        if (addZeros)
            target = "00" + target;
        return target;
    }
    /*
    * Clears unused Ixrerix dummy contacts and adds a new dummy contact for the given number.
    * Always returns an empty string.
    */
    public static String DeleteOldAndCreateNewDummy(String phone, String name, String surname, ContentResolver resolver, String cId, byte[] image, Context ctx)
    {
        // Unused dummies are cleared first, so only the new dummy for this call is added
        // afterwards. The display name is built as name plus a space plus surname, so an empty
        // surname leaves a trailing space.
        DataLoader.ClearUnusedIxrerixContacts(ctx);
        AddDummyUser(name + " " + surname, phone, ctx, null);
        return "";
    }

    /*
    * Creates a new contact under the Ixrerix account on the device with the given name and phone
     */
    public static IxrerixDummyRowData AddDummyUser(String name, String phone, Context context, byte[] photo)
    {
        IxrerixDummyRowData data;
        try
        {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // Zero, since the list is empty. Every later row back-references the raw contact
            // created by this first insert.
            int rawContactInsertIndex = ops.size();
            // The account type is fixed, and the account name repeats the display name.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "Ixrerix")
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, name)
                    .build());

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

            // A photo row is inserted with no image data and marked not primary.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, "0")
                    .build());

            ContentProviderResult [] res = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            data = IxrerixDummyRowData.CreateFromResults(res);
        } catch (RemoteException e) {
            data = null;
        } catch (OperationApplicationException e) {
            data = null;
        }
        return data;
    }

    public void Alert(String text){
        Toast toast=Toast.makeText(this,text,Toast.LENGTH_SHORT);
        toast.show();
    }
}
