/*
 * Connects the settings screen to a persisted Settings object and forwards most getters and
 * setters to it. Loading creates Settings straight away once a database flag is set; otherwise it
 * first migrates a legacy JSON file and its favourites into the database. The view constructor
 * wires the action buttons and the two call-option check boxes to this one listener, stores the
 * static directory, and loads settings before syncing the check boxes, so the listener writes into
 * the right object. Package XML arrives later through setupPackages and is read again whenever a
 * prepaid package is picked. Payment, pinless, cash card and transfer buttons open one popup at a
 * time over a shadow overlay.
 */
package com.Ixrerix.IxrerixC.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.ContactPhone;
import com.Ixrerix.IxrerixC.CustomViews.DialogBox;
import com.Ixrerix.IxrerixC.CustomViews.DialogHelper;
import com.Ixrerix.IxrerixC.Data.DbData.FavouritesRawData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.FavouritesHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.SettingsHelper;
import com.Ixrerix.IxrerixC.Data.NetworkAndSimData;
import com.Ixrerix.IxrerixC.Data.ServiceData.NetworkState;
import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;
import com.Ixrerix.IxrerixC.Enums.PhoneTypes;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.Popup.CashCardPaymentPopupHandler;
import com.Ixrerix.IxrerixC.Popup.IPopupClickHandler;
import com.Ixrerix.IxrerixC.Popup.IPopupHandlerClosing;
import com.Ixrerix.IxrerixC.Popup.JCCPaymentPopupHandler;
import com.Ixrerix.IxrerixC.Popup.PinlessPopupHandler;
import com.Ixrerix.IxrerixC.Popup.PopupHelper;
import com.Ixrerix.IxrerixC.Popup.TransferPopupHandler;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Recievers.NetworkStateChangedReceiver;
import com.Ixrerix.IxrerixC.Services.BrowserHelper;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SettingsController implements  View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener{


    //region Constants
    public static final int APP_VERSION = 6;
    //endregion

    //region Variables
    static File directory;
    /**
     * Name of the legacy JSON file that is read only while settings have not yet been moved into
     * the database.
     */
    private static String filename = "settings.json";
    private static boolean isSetup = false;

    EditText creditToAdd;
    EditText pinNumberToConsume;
    EditText targetPhone;
    EditText amountForTransfer;
    Button confirmPayment;

    /**
     * Holds the same four views as the individual pinless fields, in the order 4, 6, 8, 12, so
     * loops can clear or uncheck them together.
     */
    CheckBox [] pinlessCheckBoxes = new CheckBox [4];

    CheckBox pinlessFour;
    CheckBox pinlessSix;
    CheckBox pinlessEight;
    CheckBox pinlessTwelve;


    public Button openJCCView;
    public Button openPinlessView;
    public Button openCashCardView;
    public Button openTransferView;
    Button help;
    Button showReport;
    Button reportProblem;
    Button getBalance;

    ImageView overlay;
    PopupHelper helper;

    MyActivity activity;
    View settingsView;

    Settings settings;


    /**
     * Set to true while the code itself changes the check boxes, so onCheckedChanged still stores
     * the value but shows no dialog and starts no service.
     */
    boolean suppressDialogBoxes = false;
    CheckBox setLocalCalls;
    CheckBox setDefault;
    ViewGroup minuteReportLayout;
    TextView minuteReport;
    private Spinner prepaidMinutesSpinner;
    /**
     * Package tree kept from setupPackages; ResetPrepaidLocalMinutes searches it again to find a
     * chosen package's minute count.
     */
    private XElement packages;
    //endregion

    //region Constructor
    /*
     *
     * DO NOT ADD CODE HERE OUTSIDE OF NORMAL GET AND SET METHODS, USE LOAD SETTINGS
     *
     */
    public SettingsController(Context ctx){
        // Builds a controller with no views, so Setup skips the check-box sync and only the
        // settings accessors are usable.
        Settings sd = LoadSettings(ctx);
        Setup(sd, ctx);
    }

    /**
     * Finds and wires the settings views, then loads settings and syncs the check boxes.
     */
    public SettingsController(View layout, File directory, MyActivity activity){
        this.settingsView = layout;
        this.activity = activity;
        overlay = (ImageView) layout.findViewById(R.id.settings_popup_shadow);
        overlay.setVisibility(View.INVISIBLE);
        openJCCView = (Button)layout.findViewById(R.id.settings_button_pay_by_jcc);
        openPinlessView  = (Button)layout.findViewById(R.id.settings_button_make_pinless);
        openCashCardView = (Button)layout.findViewById(R.id.settings_button_consume_cashcard);
        openTransferView = (Button)layout.findViewById(R.id.settings_button_ixrerix_transfer);
        help = (Button)layout.findViewById(R.id.settings_button_viewhelp);
        showReport = (Button)layout.findViewById(R.id.settings_button_showreport);
        reportProblem = (Button)layout.findViewById(R.id.settings_button_reportproblem);
        getBalance = (Button)layout.findViewById(R.id.settings_button_read_balance);
        creditToAdd = (EditText)layout.findViewById(R.id.settings_credit_amount);
        pinNumberToConsume = (EditText)layout.findViewById(R.id.settings_cashcard_number);

        pinlessEight = (CheckBox)layout.findViewById(R.id.settings_pinless_8_check);
        pinlessTwelve = (CheckBox)layout.findViewById(R.id.settings_pinless_12_check);
        pinlessSix = (CheckBox)layout.findViewById(R.id.settings_pinless_6_check);
        pinlessFour = (CheckBox)layout.findViewById(R.id.settings_pinless_4_check);

        pinlessCheckBoxes[0] = (CheckBox)layout.findViewById(R.id.settings_pinless_4_check);
        pinlessCheckBoxes[1] = (CheckBox)layout.findViewById(R.id.settings_pinless_6_check);
        pinlessCheckBoxes[2] = (CheckBox)layout.findViewById(R.id.settings_pinless_8_check);
        pinlessCheckBoxes[3] = (CheckBox)layout.findViewById(R.id.settings_pinless_12_check);

        prepaidMinutesSpinner = (Spinner)layout.findViewById(R.id.settings_prepaid_minutes_spinner);
        // The listener is attached here, but the spinner stays hidden until setupPackages or the
        // local-calls box makes it visible.
        prepaidMinutesSpinner.setOnItemSelectedListener(this);

        prepaidMinutesSpinner.setVisibility(View.GONE);

        setDefault = (CheckBox)layout.findViewById(R.id.settings_call_makedefault);
        setLocalCalls = (CheckBox)layout.findViewById(R.id.settings_call_locals);

        minuteReportLayout = (ViewGroup)layout.findViewById(R.id.settings_call_local_minutes_report_layout);
        minuteReportLayout.setVisibility(View.GONE);

        minuteReport = (TextView)layout.findViewById(R.id.settings_call_local_minute_count);


        // Listeners are attached before Setup runs, so Setup's setChecked calls reach
        // onCheckedChanged; suppressDialogBoxes keeps those calls silent.
        setDefault.setOnCheckedChangeListener(this);
        setLocalCalls.setOnCheckedChangeListener(this);


        help.setOnClickListener(this);
        showReport.setOnClickListener(this);
        reportProblem.setOnClickListener(this);
        getBalance.setOnClickListener(this);


        openJCCView.setOnClickListener(this);
        openPinlessView.setOnClickListener(this);
        openCashCardView.setOnClickListener(this);
        openTransferView.setOnClickListener(this);
        // Must come before LoadSettings, which finds the legacy file through this static field.
        this.directory = directory;
        Settings sd = LoadSettings(activity);

        if(sd != null){
            Integer defCarrier = sd.GetDefaultCarrier();
            // Any known carrier other than 1 or 3 hides the local-calls option and forces local
            // calls through Ixrerix. A null carrier changes nothing.
            if(defCarrier != null && defCarrier != 1 && defCarrier != 3){
                setLocalCalls.setVisibility(View.GONE);
                sd.SetCallLocalThroughIxrerix(true);
            }
        }

        Setup(sd, activity);
    }
    //endregion

    //region Get User Details
    public Boolean getRoaming(){
        return settings.GetIsRoaming();
    }

    public Boolean getPreferWebConnect(){
        return settings.GetForceWebConnect();
    }

    public String getPhone(){
        return settings.GetPhone();
    }

    public String getUsername(){
        return settings.GetUsername();
    }

    public String getPassword(){
        return settings.GetPassword();
    }

    public boolean getHaveSetupOnce(){
        // Returns false rather than failing when settings have not been loaded.
        return settings != null && settings.GetHasSetup();
    }


    //endregion

    //region Load Package Info

    public void DisplayPackageAndCount(){
        PastCallHelper pch = new PastCallHelper(activity);
        int seconds = pch.GetTotalDurationForMonth(new Date());

        // Whole minutes, a dot, then the tenths digit, cut off rather than rounded. For 150
        // seconds: 150 / 60 = 2, and 2.5 * 10 = 25, whose last digit is 5, giving "2.5". For 125
        // seconds: 2, then 20.83 becomes 20, whose last digit is 0, giving "2.0".
        minuteReport.setText(seconds / 60 + "." + (((int)(((seconds / 60f) * 10)) % 10)));
        Integer packageIndex = settings.GetSelectedPackageIndex();
        if(packageIndex != null){
            prepaidMinutesSpinner.setSelection(packageIndex);
        }
    }

    /**
     * Stores the package tree and, for the default carrier, fills the spinner with that carrier's
     * package names. If settings or the carrier is null, only the tree is stored.
     */
    public void setupPackages(XElement packages){
        this.packages = packages;
        if(settings != null) {
            Integer defCarrier = settings.GetDefaultCarrier();

            // Carriers other than 1 and 3 get no prepaid package choice, so both the spinner and
            // the minute report stay hidden and the list is not built.
            if(defCarrier != null && defCarrier != 1 && defCarrier != 3){
                prepaidMinutesSpinner.setVisibility(View.GONE);
                minuteReportLayout.setVisibility(View.GONE);
                return;

            }
            else if (defCarrier != null) {
                // A true stored value means the local-calls box is unchecked, so package controls
                // are hidden; the list is still built so the adapter is ready if the box is
                // checked later.
                if(settings.GetCallLocalThroughIxrerix()){
                    prepaidMinutesSpinner.setVisibility(View.GONE);
                    minuteReportLayout.setVisibility(View.GONE);
                }
                else{

                    prepaidMinutesSpinner.setVisibility(View.VISIBLE);
                    minuteReportLayout.setVisibility(View.VISIBLE);
                }
                List<String> packageNames = new ArrayList<String>();
                try {
                    // Collects the name of each Package under any Company whose id equals the
                    // carrier. Packages without a name are left out.
                    for (XElement comp :  packages.elements("Company")) {
                        if (comp.attribute("id") != null && comp.attribute("id").getInt() == defCarrier) {
                            for (XElement pack : comp.elements("Package")) {
                                if (pack.attribute("name") != null) {
                                    packageNames.add(pack.attribute("name").getValue());
                                }
                            }
                        }
                    }
                } catch (ParseException e) {

                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyActivity.instance,
                        android.R.layout.simple_spinner_item, packageNames);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                prepaidMinutesSpinner.setAdapter(adapter);
            }
        }
    }

    /**
     * Looks up the chosen package's minute count and index and stores both. If the carrier is
     * null, unboxing throws and the catch leaves the stored values as they were.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
        String packName = (String) prepaidMinutesSpinner.getSelectedItem();
        int carrierId = settings.GetDefaultCarrier();
        ResetPrepaidLocalMinutes(packName, carrierId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no package chosen, the prepaid minute allowance is set to zero.
        settings.SetAmountOfPrepaidLocalMinutes(0);
    }
    //endregion

    //region Setup
    public void DoneSetup(){
        settings.SetHasSetup(true);

        settings.SetAppVersion(APP_VERSION);
    }

    public void SetUsernameAndPass(String username, String password){
        settings.SetUsername(username);
        settings.SetPassword(password);
    }

    /**
     * Adopts sd as the active settings, keeping the phone of any earlier settings object, then
     * mirrors its values into the check boxes when views exist.
     */
    private void Setup(Settings sd, Context ctx){


        if(settings != null){
            sd.SetPhone(settings.GetPhone());
        }

        // Assigned before the check boxes change, because the change listeners write into this
        // field.
        settings = sd;

        if(setLocalCalls != null && setDefault != null) {
            suppressDialogBoxes = true;
            // The box shows the opposite of the stored value: checked means local calls do not go
            // through Ixrerix.
            setLocalCalls.setChecked(!sd.GetCallLocalThroughIxrerix());
            setDefault.setChecked(sd.GetIsIxrerixDefaultDialler());
            suppressDialogBoxes = false;
        }
    }
    //endregion

    //region Favourites

    public void SetPhone(String phone){
        settings.SetPhone(phone);
    }

    /**
     * Returns the stored phone index of a favourite contact. It also returns 0 for a contact that
     * is not a favourite, the same as the first phone, so use IsFavourite to tell the two apart.
     */
    public int GetFavouritePhoneIndex(ContactDetails cd){
        FavouritesRawData frd = settings.GetFav(cd.ContactId);
        if(frd != null) {
            return frd.PhoneID;
        }
        return 0;
    }

    /**
     * Re-syncs the two check boxes after the settings have been changed elsewhere, with dialogs
     * and the service restart suppressed.
     */
    public void RefreshLocalAndDefault(){
        if(setLocalCalls != null && setDefault != null) {
            suppressDialogBoxes = true;
            setLocalCalls.setChecked(!settings.GetCallLocalThroughIxrerix());
            setDefault.setChecked(settings.GetIsIxrerixDefaultDialler());
            suppressDialogBoxes = false;
        }
    }

    /**
     * Finds a phone in the contact's list by case-insensitive comparison. For phones ["+111",
     * "+222"] and "+222" it returns 1. When nothing matches or the list is empty it returns 0.
     */
    public static int GetPhoneIndex(ContactDetails cd, String phone){
        ArrayList<ContactPhone> phones = cd.getPhones();
        for(int i = 0 ; phones.size() > i ; i ++){
            if(phones.get(i).phone.equalsIgnoreCase(phone)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Marks the contact object in memory and stores its id with the chosen phone index in the
     * settings.
     */
    public void SetFavoutite(ContactDetails cd, int pIndex){
        cd.isFavourite = true;
        settings.AddToFavorites(cd.ContactId, pIndex);
    }

    public void RemoveFromFavoutite(ContactDetails cd){
        cd.isFavourite = false;
        settings.RemoveFromFavourites(cd.ContactId);
    }

    public boolean IsFavourite(ContactDetails cd){
        FavouritesRawData frd = settings.GetFav(cd.ContactId);
        return frd != null;
    }

    public boolean HasAnyFavorites(){
        return settings.GetHasAnyFavs();
    }
    //endregion

    //region Load/Creation
    public static Settings LoadSettings(Context ctx){
        FileReader fr = null;
        Settings sd = null;
        SettingsHelper sh = new SettingsHelper(ctx);
        FavouritesHelper fh = new FavouritesHelper(ctx);
        Log.e("Voxline", "On load settings");
        // The flag is checked for null first, because the cast to Boolean would fail to unbox a
        // missing value.
        if(sh.GetValueByKey(SettingsHelper.LOADED_TO_DB) != null && (Boolean)sh.GetValueByKey(SettingsHelper.LOADED_TO_DB)){
            sd = new Settings(ctx);
        }else {

            // Migrate the old JSON settings file into the database
            OldSettings oldsd = null;
            try {
                Log.e("Voxline", "Cannot load from db or nothing exists");
                File file = new File(directory, filename);


                // Fresh install with no legacy file. Ixrerix is not the default dialler, local
                // calls go through Ixrerix, and the migration is marked done.
                if (!file.exists()) {
                    // This early return skips the favourites copy below, since there is no old
                    // file to take them from.
                    sd = new Settings(ctx);
                    sd.SetIxrerixAsDefaultDialler(false);
                    sd.SetCallLocalThroughIxrerix(true);
                    sd.SetLoadedToDb();
                    return sd;
                }


                // The file is read into one string in chunks of up to 2048 characters, as the
                // parser needs the whole JSON text at once.
                String data = "";


                char[] buffer = new char[2048];
                fr = new FileReader(file);


                int charsRead;
                while ((charsRead = fr.read(buffer, 0, buffer.length)) > 0) {
                    data += String.copyValueOf(buffer, 0, charsRead);
                }
                Log.e("Voxline", "Loaded file.");
                if (data.length() > 0) {
                    Gson deserializer = new Gson();
                    Log.e("Voxline", "About to deserialize Json.");
                    // Gson maps JSON keys onto OldSettings fields by name and builds the object
                    // through its no-argument constructor, so a key absent from the file keeps
                    // that field's initial value, such as DefaultCarrier 1.
                    oldsd = deserializer.fromJson(data, OldSettings.class);
                    Log.e("Voxline", "Done deserialize Json.");
                    isSetup = oldsd.hasSetup;
                }

                sd = new Settings(ctx);
                sd.SetIxrerixAsDefaultDialler(true);
                isSetup = sd.GetHasSetup();
            } catch (Exception e) {
                isSetup = false;
                sd = new Settings(ctx);
            }
            finally {
                // Closes the reader whether the read succeeded or failed; a failure to close is
                // ignored because the data has already been read.
                if(fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                    }
                }
            }
            // An empty or unreadable file migrates the defaults.
            if(oldsd == null)
                oldsd = createSettingsData(ctx);

            // Each value from the old file, or from the defaults, is written into the
            // database-backed settings before the loaded flag is set.
            sd.SetAppVersion(oldsd.AppVersion);
            sd.SetDefaultCarrier(oldsd.DefaultCarrier);
            // Local calls through Ixrerix are forced on for every migrated user, whatever the old
            // file held.
            sd.SetCallLocalThroughIxrerix(true);
            // The default-dialler value set in the try block is replaced here by the old file's
            // CallThroughIxrerix value.
            sd.SetIxrerixAsDefaultDialler(oldsd.CallThroughIxrerix);
            sd.SetForceWebConnect(oldsd.IsWebConnect);
            sd.SetIsRoaming(oldsd.IsRoaming);
            sd.SetHasDeletedOld(oldsd.hasDeletedOld);
            sd.SetHasDeletedV1IxrerixContacts(oldsd.hasDeletedAppV1IxrerixContacts);
            sd.SetHasSetup(oldsd.hasSetup);
            sd.SetPassword(oldsd.Password);
            sd.SetPhone(oldsd.Phone);
            sd.SetUsername(oldsd.Username);
            sd.SetLoadedToDb();

            // Copies each favourite id and its phone index from the old file into the
            // favourites table.
            for(String id : oldsd.Favs){
                // The phone index is looked up by the same id, so each entry in Favs needs a
                // matching key in FavItems.
                int pid = oldsd.FavItems.get(id);
                fh.UpdateOrInsert(new FavouritesRawData(id, pid));
            }
        }



        if (!isSetup) {
            return sd;
        }
        return sd;
    }



    /**
     * Builds the defaults used when the legacy file is empty or could not be read. Username and
     * Password stay null, and DefaultCarrier keeps its initial value of 1.
     */
    private static OldSettings createSettingsData(Context ctx){
        OldSettings sd = new OldSettings();
        sd.Favs = new ArrayList<String>();
        sd.FavItems = new Hashtable<String, Integer>();
        sd.Phone = "";
        sd.IsWebConnect = false;
        sd.IsRoaming = false;
        sd.CallThroughIxrerix = false;
        sd.hasSetup = false;
        sd.hasDeletedOld = false;
        sd.AppVersion = 0;
        sd.hasDeletedAppV1IxrerixContacts = false;

        return sd;
    }
    //endregion

    //region Sub Classes
    private static class OldSettings {
        private String Username;
        private String Password;
        private String Phone;
        private int AppVersion;
        private Boolean IsRoaming;
        private Boolean IsWebConnect;

        private Boolean CallThroughIxrerix;
        private String DummyUserRawContactId;
        private String DummyUserPhoneId;
        private String DummyUserNameId;

        private boolean hasSetup;
        private boolean hasDeletedOld;
        private boolean hasDeletedAppV1IxrerixContacts;
        /**
         * Used when the old file has no DefaultCarrier key, because Gson creates the object
         * through the no-argument constructor.
         */
        private int DefaultCarrier = 1;

        private ArrayList<String> Favs = new ArrayList<String>();

        private java.util.Hashtable<String, Integer> FavItems = new Hashtable<String, Integer>();

        public OldSettings(){
        }
    }
    //endregion

    //region Events
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Clears each input the focused view is not part of and unchecks all four pinless boxes.
        // The target phone and transfer amount are kept or cleared together as one pair.
        int vid = v.getId();
        if(vid != creditToAdd.getId()){
            creditToAdd.setText("");
        }

        if(vid != pinNumberToConsume.getId()){
            pinNumberToConsume.setText("");
        }

        for(int i = 0 ; i < pinlessCheckBoxes.length ; i++){
            pinlessCheckBoxes[i].setChecked(false);
        }

        if(vid != targetPhone.getId() &&
                vid != amountForTransfer.getId()){
            targetPhone.setText("");
            amountForTransfer.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Three cases, chosen by the id of the button that changed: the default-dialler box, the
        // local-calls box, or any other box, which is treated as a pinless option.
        if(setDefault != null && buttonView.getId() == setDefault.getId()){
            // The value is saved even while dialogs are suppressed, so code-driven changes still
            // reach the settings.
            settings.SetIxrerixAsDefaultDialler(isChecked);
            if(!suppressDialogBoxes) {
                DialogHelper dh = new DialogHelper(MyActivity.instance, MyActivity.instance.getLayoutInflater());
                if (isChecked == true) {
                    dh.showImageDialog(R.drawable.default_dialer_accepted_inform);
                } else {
                    dh.showImageDialog(R.drawable.default_dialer_rejected);
                }
                // Asks the keep-alive service to send its data again so the new dialler choice
                // takes effect; this is skipped for silent, code-driven changes.
                Intent myIntent = new Intent(activity, KeepAliveService.class);
                myIntent.putExtra(KeepAliveService.RESEND_DATA, true);
                activity.startService(myIntent);
            }
        }
        else if(setLocalCalls != null && buttonView.getId() == setLocalCalls.getId()){
            if(isChecked){

                prepaidMinutesSpinner.setVisibility(View.VISIBLE);
                minuteReportLayout.setVisibility(View.VISIBLE);

                // A saved package index is restored in the spinner. Without one, the package
                // currently shown is stored, and any failure, such as the package tree not having
                // been loaded yet, is ignored.
                Integer packageIndex = settings.GetSelectedPackageIndex();

                if(packageIndex == null) {
                    String packName = (String) prepaidMinutesSpinner.getSelectedItem();

                    try {
                        int carrierId = settings.GetDefaultCarrier();
                        ResetPrepaidLocalMinutes(packName, carrierId);
                    } catch (Exception e) {
                    }
                }
                else {
                    prepaidMinutesSpinner.setSelection(packageIndex);
                }
            } else {
                // Turning local calls off also resets the prepaid minute allowance to zero.
                settings.SetAmountOfPrepaidLocalMinutes(0);

                prepaidMinutesSpinner.setVisibility(View.GONE);
                minuteReportLayout.setVisibility(View.GONE);
            }

            Intent myIntent = new Intent(activity, KeepAliveService.class);
            myIntent.putExtra(KeepAliveService.RESEND_DATA, true);
            // Stored inverted: a checked box saves false, meaning local calls do not go through
            // Ixrerix.
            settings.SetCallLocalThroughIxrerix(!isChecked);
            if(!suppressDialogBoxes)
                activity.startService(myIntent);
        }
        else {
            // Choosing a pinless option clears every text input. When a box becomes checked, the
            // others are unchecked, so at most one stays checked; each of those unchecks comes
            // back here with isChecked false and only clears the text again.
            pinNumberToConsume.setText("");
            creditToAdd.setText("");
            targetPhone.setText("");
            amountForTransfer.setText("");
            if (isChecked) {
                for (int i = 0; i < pinlessCheckBoxes.length; i++) {
                    if (pinlessCheckBoxes[i].getId() != buttonView.getId()) {
                        pinlessCheckBoxes[i].setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Finds the named package under the carrier's Company, stores its minute count and its
     * position, and returns at the first match. For packages A, B and C, choosing C stores index
     * 2. A non-numeric id or minute value makes getInt throw ParseException, which is passed on to
     * the caller.
     */
    private void ResetPrepaidLocalMinutes(String packName, int carrierId) throws ParseException {
        int index = 0;
        try {
            for (XElement comp :  packages.elements("Company")) {
                if (comp.attribute("id") != null && comp.attribute("id").getInt() == carrierId) {
                    for (XElement pack : comp.elements("Package")) {
                        if (pack.attribute("name") != null && pack.attribute("name").getValue().equals(packName)) {
                            int minutesCount = pack.element("Minutes").attribute("value").getInt();
                            settings.SetAmountOfPrepaidLocalMinutes(minutesCount);
                            settings.SetSelectedPackageIndex(index);
                            return;
                        }
                        // The index counts every package of the matching company, including ones
                        // without a name.
                        index++;

                    }
                }
            }
        } catch (ParseException e) {
            throw e;
        }
    }

    /**
     * Closes any popup and hides the overlay. The return value tells the caller whether a popup
     * was actually open, so it can decide whether the back press was used up.
     */
    public boolean backPressed(){
        boolean wasOpen = false;
        if(helper != null) {
            wasOpen = helper.IsOpen();
            helper.Close();
            overlay.setVisibility(View.INVISIBLE);
        }
        return wasOpen;
    }

    @Override
    public void onClick(View view) {


        try {
            // Each of the four popup buttons builds a handler whose closing callback hides the
            // shadow overlay, then hands it to ShowPopup.
            if(view.getId() == R.id.settings_button_pay_by_jcc) {
                IPopupClickHandler popupHandler;

                popupHandler = new JCCPaymentPopupHandler(activity, new IPopupHandlerClosing() {
                    @Override
                    public void onPopupClosing() {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                ShowPopup(popupHandler);

            }
            else if(view.getId() == R.id.settings_button_consume_cashcard){
                IPopupClickHandler popupHandler;
                popupHandler = new CashCardPaymentPopupHandler(activity, new IPopupHandlerClosing() {
                    @Override
                    public void onPopupClosing() {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                ShowPopup(popupHandler);
            }
            else if(view.getId() == R.id.settings_button_make_pinless){
                IPopupClickHandler popupHandler;
                popupHandler = new PinlessPopupHandler(activity, new IPopupHandlerClosing() {
                    @Override
                    public void onPopupClosing() {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                ShowPopup(popupHandler);
            }
            else if(view.getId() == R.id.settings_button_ixrerix_transfer){
                IPopupClickHandler popupHandler;
                popupHandler = new TransferPopupHandler(activity, new IPopupHandlerClosing() {
                    @Override
                    public void onPopupClosing() {
                        overlay.setVisibility(View.INVISIBLE);
                    }
                });
                ShowPopup(popupHandler);
            }
            else if(view.getId() == R.id.settings_button_showreport){
                BrowserHelper.showInBrowser(activity, "http://www.voxline.example/Report/Report");
            }
            else if(view == help) {
                BrowserHelper.showInBrowser(activity, "http://www.voxline.example/Home/Faq");
            }
            else if(view.getId() == R.id.settings_button_reportproblem) {
                BrowserHelper.showInBrowser(activity, "http://www.voxline.example/Home/Contact");
            } else if(view.getId() == getBalance.getId()){
                // Balance is read online when non-critical traffic is allowed. If not, and the
                // phone is not roaming, it is asked for by dialling a fixed number. When roaming,
                // an error dialog is shown.
                NetworkState ns = NetworkStateChangedReceiver.getNetworkConnectionState(MyActivity.instance);
                NetworkAndSimData nsd = NetworkInfoProvider.getInstance().getState();

                if(ns.getCanSendNonCritical()){
                    // The request runs through the shared handler helper, and the phone, username
                    // and password are sent as POST parameters.
                    HandlerHelper.Instance.Add(new Runnable() {
                        @Override
                        public void run() {
                            String balance = "";
                            float b;
                            UrlHelper helper = new UrlHelper("https://www.voxline.example/webapi/PaymentApi/ReadBalance");
                            helper.Add("Phone", settings.GetPhone());
                            helper.Add("Username", settings.GetUsername());
                            helper.Add("Password", settings.GetPassword());
                            Resources rec = MyActivity.instance.getResources();
                            try {
                                balance = StringDownloader.readPostReply(helper);
                                // The reply body is read as a plain number and formatted into the
                                // balance message; no reply, or any other, is the generic error.
                                b = Float.parseFloat( balance );
                            } catch (Exception e) {
                                MyActivity.instance.Alert(rec.getString(R.string.payment_generic_error));
                                return;
                            }

                            String info = rec.getString(R.string.settings_current_balance_info);
                            // Example: a reply of "12.5" gives b = 12.5, which is formatted into
                            // the balance message from the string resource.
                            MyActivity.instance.Alert(String.format(info, b));
                        }
                    });

                }
                else if(!nsd.getIsRoaming()) {
                    CallPhoneActivity.StartDirectCallPhoneIntent(MyActivity.instance, "80000001", "VoxlineBalance", 0, "80000001", "", true);
                } else {
                    String info = MyActivity.instance.getResources().getString(R.string.settings_get_balance_roaming_error);
                    String error = MyActivity.instance.getResources().getString(R.string.label_error);
                    DialogBox.showInfoDialog(MyActivity.instance, info,  error);
                }

            }
        } catch (UnsupportedEncodingException e) {

        } catch (Exception e) {
            // Any other failure in a click only clears the credit amount field.
            creditToAdd.setText("");
        }
    }

    /**
     * Closes an open popup first, so only one popup is shown at a time. The new helper replaces
     * the old one, so backPressed acts on the latest popup.
     */
    private void ShowPopup(IPopupClickHandler popupHandler){
        if(helper != null && helper.IsOpen()){
            helper.Close();
        }
        helper =  new PopupHelper(popupHandler, activity.getLayoutInflater(), settingsView);
        overlay.setVisibility(View.VISIBLE);
        helper.Show();
    }

    /**
     * Asks the user to confirm the amount and, on yes, dials the given phone as a main-type
     * number.
     */
    private void makePinlessPayment(String phone, float amount) {
        Resources r = activity.getResources();
        // Copied into a final local so the anonymous click listener can use it.
        final String tPhone = phone;
        new AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(r.getString( R.string.settings_pinless_payment_confirm_title))
                .setMessage(String.format( r.getString( R.string.settings_pinless_payment_confirm_text), amount))
                .setPositiveButton(r.getString( R.string.settings_pinless_payment_confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CallPhoneActivity.StartDirectCallPhoneIntent(activity, tPhone, "Voxline Pinless", PhoneTypes.Main.getID(), tPhone, "", true);

                    }

                })
                .setNegativeButton(r.getString( R.string.settings_pinless_payment_confirm_no), null)
                .show();
    }
    //endregion

    //region Getters/Setters
    public boolean GetHasDeletedOld(){
        return settings.GetHasDeletedOld();
    }

    public void SetHasDeletedOld(boolean value){
        settings.SetHasDeletedOld(value);
    }

    public void SetCarrier(int selectCarrier) {
        settings.SetDefaultCarrier(selectCarrier);
    }

    public int GetCarrier(){
        return settings.GetDefaultCarrier();
    }

    public boolean GetDeletedV1IxrerixContact(){
        return settings.GetHasDeletedV1IxrerixContacts();
    }

    public void MarkDeletedV1IxrerixContact() {
        settings.SetHasDeletedV1IxrerixContacts(true);
    }

    public int GetSettingsVersion() {
        return settings.GetAppVersion();
    }

    public void SetSettingsVersion(int versionTo) {
        settings.SetAppVersion(versionTo);
    }

    /**
     * Dialogs are suppressed because setChecked calls onCheckedChanged, which would otherwise show
     * a dialog and restart the service.
     */
    public void SetDefaultDialer(boolean value) {
        suppressDialogBoxes = true;
        settings.SetIxrerixAsDefaultDialler(value);
        setDefault.setChecked(value);
        suppressDialogBoxes = false;
    }

    public Boolean GetDefaultDialer(){
        return settings.GetIsIxrerixDefaultDialler();
    }

    public void SetLocalCalling(boolean value) {
        // Only the stored value changes; the local-calls box and package controls are not updated
        // until RefreshLocalAndDefault runs.
        settings.SetCallLocalThroughIxrerix(value);
    }

    public Boolean GetLocalCalling(){
        return settings.GetCallLocalThroughIxrerix();
    }

    public void SetAskedDefault(boolean value) {
        settings.SetHasAskedForDefault(value);
    }

    public Boolean GetAskedDefault(){
        return settings.GetHasAskedForDefault();
    }
    //endregion

}
