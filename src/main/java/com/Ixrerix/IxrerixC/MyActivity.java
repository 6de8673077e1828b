/*
 * Runs the main dialer screen. onCreate measures the display, inflates the settings page and
 * builds a SettingsController. It then either shows the setup flow or calls SetMainScreenView.
 * SetMainScreenView runs version upgrades and the default-dialer prompt, then loads and sorts
 * contacts. It fills a ViewFlipper with five pages driven by five tab images and queues carrier
 * and forwards lookups on HandlerHelper. The static instance, sc, setupCtrl, packages and
 * premiumForwards are read by other classes through static helpers such as FindByPhone,
 * AddAndSaveToRecents and ResetFavs. Those helpers dereference fields that exist only after
 * onCreate and SetMainScreenView have run. The class is also the Comparator used to sort contacts
 * by name.
 */
package com.Ixrerix.IxrerixC;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.Adapters.ContactAdapter;
import com.Ixrerix.IxrerixC.Adapters.FavouritesAdapter;
import com.Ixrerix.IxrerixC.Adapters.RecentsAdapter;
import com.Ixrerix.IxrerixC.Controllers.PhonePadController;
import com.Ixrerix.IxrerixC.Controllers.SettingsController;
import com.Ixrerix.IxrerixC.Controllers.SetupController;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;
import com.Ixrerix.IxrerixC.CustomViews.CustomToast;
import com.Ixrerix.IxrerixC.CustomViews.DialogHelper;
import com.Ixrerix.IxrerixC.Data.DbData.RecentCallData;
import com.Ixrerix.IxrerixC.Data.DbHelpers.FavouritesHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.QuickNumberHelper;
import com.Ixrerix.IxrerixC.Data.DbHelpers.RecentHelper;
import com.Ixrerix.IxrerixC.Data.KeyboardCallData;
import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;
import com.Ixrerix.IxrerixC.Data.XmlHandler.XmlHelper;
import com.Ixrerix.IxrerixC.Services.DataLoader;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.NetworkInfoProvider;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.TVibrator;
import com.Ixrerix.IxrerixC.Services.Updater;
import com.Ixrerix.IxrerixC.Services.UrlHelper;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MyActivity extends Activity implements Comparator<ContactDetails> {
    /**
     * Assigned at the start of onCreate. Every static helper below reads fields through it.
     */
    public static MyActivity instance = null;
    static String filename = "recentJson.txt";
    static String fileSettings = "settings.txt";
    RecentsAdapter recentsAdapter;
    FavouritesAdapter favsAdapter;
    View contactsView, recentsView, phonePadView, settingsView, setupView;
    GridView favsView;
    ViewFlipper flipper;
    private RecentHelper recentHelper;
    ImageView carrierView;
    private Resources myResources;
    /**
     * Filled by setupTabHeaders in the order contacts, keypad, recents, settings, favourites. All
     * five get the same size.
     */
    ArrayList<View> tabHeaders = new ArrayList<View>();
    static File file;
    public static SettingsController sc;
    private static CustomToast cToast;
    /**
     * Pixel size of the default display, captured in onCreate. It drives the settings panel width
     * and the tab image sizes.
     */
    public static int screenWidth = 0, screenHeight = 0;
    public static Boolean IsOnBB = false;
    public RelativeLayout mainContainer;
    /**
     * True while the setup view is active. onKeyDown then sends keys to setupCtrl instead of the
     * contacts adapter and settings.
     */
    public boolean inSetup = false;
    int carrierViewCurrentResource = R.drawable.call_cmt;
    /**
     * Kept sorted by compare and shared by the contacts, recents and favourites adapters.
     */
    ArrayList<ContactDetails> contactDetails = null;
    Collator collator;
    ContactAdapter contactsAdapter;

    /**
     * Id of the selected tab, or -1 before the first click. findViewById(-1) returns null, which
     * SetTabImages tolerates.
     */
    int oldId = -1;
    /**
     * Width and left margin are set in onCreate; the height is set in SetMainScreenView once the
     * tab and logo heights are known.
     */
    FrameLayout.LayoutParams settingsLP;
    /**
     * packages is loaded directly in SetMainScreenView; premiumForwards is written inside a
     * Runnable queued on HandlerHelper.
     */
    public static XElement packages, premiumForwards;

    ImageView lastTapped = null;
    public static SetupController setupCtrl;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Log.e("StartupTag1", "onCreate 1");
            instance = this;
            // These static setups run before any view work; NetworkInfoProvider.getInstance below
            // depends on setupInstance having been called.
            TVibrator.Setup(this);
            cToast = new CustomToast(this);
            HandlerHelper.Prepare();
            NetworkInfoProvider.setupInstance(this);

            // Must come before any content is set, which happens only later in SetMainScreenView
            // or the setup path.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            settingsView = getLayoutInflater().inflate(R.layout.settings_view, null);

            // The balance row is raised above its siblings and removed from layout when
            // getIsCyprusSim reports false.
            LinearLayout balView = (LinearLayout) settingsView.findViewById(R.id.settings_layout_balance);
            balView.bringToFront();

            Boolean isCyprusSim = NetworkInfoProvider.getInstance().getIsCyprusSim();
            if (!isCyprusSim)
                balView.setVisibility(View.GONE);

            Log.e("StartupTag1", "onCreate 2");

            settingsLP = (FrameLayout.LayoutParams) settingsView.getLayoutParams();
            // The width is five sixths of the screen, capped down to two thirds but never below
            // 400 px. For 720 px: 600 > 400, so max(400, 480) = 480 with a 120 px left margin. For
            // 450 px: 375, unchanged, with a margin of 37.
            int twidth = screenWidth * 5 / 6;
            if (twidth > 400){
                twidth = Math.max(400, screenWidth * 2 / 3);
            }
            settingsLP = new FrameLayout.LayoutParams(twidth, screenHeight);
            settingsLP.leftMargin = (screenWidth - twidth) / 2;

            sc = new SettingsController(settingsView, this.getFilesDir(), this);

            myResources = getResources();

            Log.e("StartupTag1", "onCreate 3");

            // The main screen is built when setup has already run once or getIsCyprusSim is false;
            // otherwise the setup view and controller take over. In both branches super.onCreate
            // is called last, after the window feature request.
            if (sc.getHaveSetupOnce() || !isCyprusSim) {

                Log.e("StartupTag1", "onCreate 4c");
                SetMainScreenView();
                Log.e("StartupTag1", "onCreate 4d");
                super.onCreate(savedInstanceState);
            } else {
                Log.e("StartupTag1", "onCreate 4a");
                inSetup = true;
                setupView = getLayoutInflater().inflate(R.layout.setup_view, null);
                setupCtrl = new SetupController(setupView, this);

                Log.e("StartupTag1", "onCreate 4b");
                super.onCreate(savedInstanceState);
            }
        } finally {

        }
    }

    public void SetMainScreenView(){
        Log.e("StartupTag1", "onCreate 5");
        // Cleared first so that onKeyDown uses the main-screen back handling. KeepAliveService is
        // started with a Notification extra every time this runs.
        inSetup = false;
        Intent myIntent = new Intent(this, KeepAliveService.class);
        myIntent.putExtra("Notification", "Started from app.");
        startService(myIntent);

        boolean updated = false;
        try {
            Log.e("StartupTag1", "onCreate 6");
            // Upgrade steps run only when the stored settings version differs from APP_VERSION.
            // updated is later passed to DataLoader.LoadData.
            if (sc.GetSettingsVersion() != SettingsController.APP_VERSION) {
                Updater updater = new Updater(sc.GetSettingsVersion(), SettingsController.APP_VERSION);
                updated = updater.Update(getContentResolver(), this);
                // For stored versions below 3, favourites are de-duplicated in a Runnable queued
                // on HandlerHelper, while quick numbers are cleared right away.
                if (sc.GetSettingsVersion() < 3) {
                    HandlerHelper.Instance.Add(new Runnable() {
                        @Override
                        public void run() {
                            FavouritesHelper fh = new FavouritesHelper(instance);
                            fh.RemoveDuplicateEntries();
                        }
                    });
                    QuickNumberHelper qh = new QuickNumberHelper(this);
                    qh.ClearAllQuickNumbers();
                }
            }

            Log.e("StartupTag1", "onCreate 7");

            // Both buttons record SetAskedDefault(true) along with the choice. Until one is
            // tapped, the prompt reappears each time this method runs.
            if (!sc.GetAskedDefault()) {
                final DialogHelper dh = new DialogHelper(this, getLayoutInflater());
                dh.showImageDialog(R.drawable.default_dialer_first_ask, R.string.default_dialer_accept,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sc.SetDefaultDialer(true);
                                dh.showImageDialog(R.drawable.default_dialer_first_accepted);
                                sc.SetAskedDefault(true);
                            }
                        },
                        R.string.default_dialer_reject,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sc.SetDefaultDialer(false);
                                dh.showImageDialog(R.drawable.default_dialer_rejected);
                                sc.SetAskedDefault(true);
                            }
                        });
            }
        }
        catch (Exception ex){
            // Upgrade or prompt failures are only logged, so building the main screen still
            // continues.
            Log.e("StartupTag1", "onCreate 8", ex);
        }
        try {
            Log.e("StartupTag1", "onCreate 9");
            recentHelper = new RecentHelper(this);

            Log.e("StartupTag1", "onCreate 9b");

            Log.e("StartupTag1", "onCreate 10a");

            // Contacts are sorted with this as the comparator before any adapter sees them. All
            // three adapters receive the same list object.
            contactDetails = DataLoader.LoadData(myResources, getApplicationContext(), sc, updated, false);
            Collections.sort(contactDetails, this);
            // The layout must be set before the findViewById calls that follow, or they would
            // return null.
            setContentView(R.layout.main_screen);
            Log.e("StartupTag1", "onCreate 10b");
            flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
            mainContainer = (RelativeLayout) this.findViewById(R.id.mainViewContainer2);

            Log.e("StartupTag1", "onCreate 10c");

            // The phone pad layout is inflated into a new LinearLayout. This local shadows the
            // field until it is stored into it below.
            LinearLayout phonePadView = new LinearLayout(this);
            PhonePadController ppc = new PhonePadController(this, getResources());
            LayoutInflater li = getLayoutInflater();
            li.inflate(R.layout.phonepad_view, phonePadView);

            Log.e("StartupTag1", "onCreate 10d");

            this.phonePadView = phonePadView;

            RelativeLayout contactsPage = (RelativeLayout) getLayoutInflater().inflate(R.layout.contacts_view, null);
            ListView lv = (ListView) contactsPage.findViewById(R.id.contactsListView);
            int background = myResources.getColor(R.color.transparent);

            Log.e("StartupTag1", "onCreate 10e");

            contactsAdapter = new ContactAdapter(
                    this,
                    contactDetails,
                    getResources(),
                    contactsPage,
                    getApplicationContext()
            );

            lv.setAdapter(contactsAdapter);
            lv.setBackgroundColor(background);
            lv.setCacheColorHint(background);

            contactsView = contactsPage;

            ListView rec = new ListView(this);
            recentsAdapter = new RecentsAdapter(this, recentHelper, contactDetails, getResources());
            rec.setAdapter(recentsAdapter);
            rec.setBackgroundColor(background);
            rec.setCacheColorHint(background);

            recentsView = rec;

            Log.e("StartupTag1", "onCreate 10f");

            favsView = (GridView) getLayoutInflater().inflate(R.layout.favourites_view, null);
            favsAdapter = new FavouritesAdapter(this, contactDetails, getResources());
            favsView.setAdapter(favsAdapter);

            // Child indices become 0 contacts, 1 recents, 2 favourites, 3 phone pad, 4 settings.
            // The tab click handlers hard-code these numbers, so the add order and the handlers
            // must change together.
            flipper.addView(contactsView);
            flipper.addView(recentsView);
            flipper.addView(favsView);
            flipper.addView(this.phonePadView);
            flipper.addView(settingsView);
            flipper.setDisplayedChild(2);

            Log.e("StartupTag1", "onCreate 10g");

            // Returns the height of one tab image; it feeds the phone pad layout and the settings
            // height.
            int tabsHeight = setupTabHeaders();

            final Animation in = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
            final Animation out = AnimationUtils.loadAnimation(this, R.anim.push_left_out);

            flipper.setInAnimation(in);
            flipper.setOutAnimation(out);

            // A 40 dp logo converted to pixels; at density 2.0 this is 80 px.
            int logoHeight = (int) (40 * this.getResources().getDisplayMetrics().density);

            ppc.setupView(phonePadView, tabsHeight, logoHeight);

            // The settings page fills what is left below the logo and tabs: 1280 − 80 − 106 = 1094
            // px.
            settingsLP.height = screenHeight - logoHeight - tabsHeight;

            Log.e("StartupTag1", "onCreate 10");

            settingsView.setLayoutParams(settingsLP);
        }
        catch (Exception ex){
            // Any failure while building pages is logged and shown as a toast; the carrier,
            // packages and forwards steps below still run.
            Log.e("StartupTag1", "onCreate 11", ex);
            Alert(ex.getMessage());
        }

        // Asks the web service for the current carrier, using the stored phone prefixed with
        // "357". A reply of -1 or the already stored id changes nothing. Network or parse errors
        // are silently dropped.
        HandlerHelper.Instance.Add(new Runnable() {
            @Override
            public void run() {
                try {
                    UrlHelper url = new UrlHelper("https://www.carrier-service.example/webapi/AccountApi/GetCurrentCarrier");
                    url.Add("phone", "357" + sc.getPhone());
                    String carrierid = StringDownloader.readGetReply(url);
                    int id = Integer.parseInt(carrierid);
                    if (id != -1 && id != sc.GetCarrier())
                        sc.SetCarrier(id);
                } catch (Exception ex) {
                }
            }
        });
        try {
            // Loaded synchronously from assets and handed to the settings controller; on failure
            // the exception is only logged.
            packages = XmlHelper.loadFromAssets(instance, "packages.xml");
            sc.setupPackages(packages);
        }
        catch (Exception ex){
            Log.e("StartupTag1", "onCreate 12", ex);
        }

        Log.e("StartupTag1", "onCreate 13");

        // The first Runnable parses premiumforwards.xml into the static field, leaving it as it
        // was on error. The second passes that field to CallPhoneActivity.setupForwards.
        HandlerHelper.Instance.Add(new Runnable() {
            @Override
            public void run() {
                try {
                    premiumForwards = XmlHelper.loadFromAssets(instance, "premiumforwards.xml");
                } catch (Exception ex) {
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                CallPhoneActivity.setupForwards(premiumForwards);
            }
        });

        NetworkInfoProvider nip = new NetworkInfoProvider(instance);
        nip.showDialogWithInfo(instance);
    }

    /**
     * Static access to resources; throws if instance has not been set by onCreate.
     */
    public static Resources GetResources() {
        return instance.getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-contact result from the phone pad is handled. Contacts are reloaded without
        // the update flag, re-sorted and pushed to the contacts adapter; other request codes are
        // ignored.
        if (requestCode == PhonePadController.ADD_PHONE_INTENT_ID) {
            contactDetails = DataLoader.LoadData(myResources, getApplicationContext(), sc, false, false);
            Collections.sort(contactDetails, instance);
            contactsAdapter.updateContacts(contactDetails);
        }
    }

    /**
     * Delegates to the contacts adapter, so it needs SetMainScreenView to have built it.
     */
    public static KeyboardCallData FindByPhone(String phone) {
        return instance.contactsAdapter.findByPhone(phone);
    }

    @Override
    public int compare(ContactDetails cd1, ContactDetails cd2) {
        // The collator is created on first use with English rules at PRIMARY strength. Case and
        // accents are ignored, so "anna" and "Ánna" compare as 0 and their order depends on the
        // sort's stability.
        if (collator == null) {
            collator = Collator.getInstance(Locale.ENGLISH);
            collator.setStrength(Collator.PRIMARY);
        }
        return collator.compare(cd1.getDisplayName(), cd2.getDisplayName());
    }

    public ContactDetails getContactById(String cId) {
        return contactsAdapter.getByContactId(cId);
    }

    /**
     * Uses the activity's shared toast with a default of 4500 ms.
     */
    public void Alert(String text) {
        Alert(text, 4500);
    }

    public void Alert(String text, int mDuration) {
        cToast.Show(text, mDuration);
    }

    public static void Alert(Activity act, String text) {
        Alert(act, text, 4500);
    }

    /**
     * Builds a fresh CustomToast for whatever activity is passed, so it does not touch this
     * activity's cToast.
     */
    public static void Alert(Activity act, String text, int mDuration) {
        CustomToast toast = new CustomToast(act);
        toast.Show(text, mDuration);
    }

    public void CloseAlert() {
        cToast.Close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc;
        try{
            // During setup, keys go to setupCtrl first and fall back to the default handling when
            // it returns false.
            if (inSetup){
                rc = setupCtrl.onKeyDown(keyCode, event);
                if (rc)
                    return true;
            }
            else {
                // && binds tighter than ||, so Back is offered to the contacts adapter first and
                // to settings only if the adapter does not consume it.
                if (keyCode == KeyEvent.KEYCODE_BACK && contactsAdapter.backPressed() || keyCode == KeyEvent.KEYCODE_BACK && sc.backPressed())
                    return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        catch (Exception ex) {
            // Any exception while routing a key reports the key as handled.
            return true;
        }
    }

    public void forceExit() {
        finish();
    }

    private ArrayList<RecentCallData> SetupRecentCalls() {
        // Reads the stored recent calls straight from recentHelper.
        ArrayList<RecentCallData> recentCalls = recentHelper.ReadRecents();
        return recentCalls;
    }

    /**
     * Sizes the five tab images, wires their clicks to flipper pages and selects favourites.
     * Returns the tab height.
     */
    private int setupTabHeaders() {
        ImageView imageView;
        ImageView contacts = (ImageView) findViewById(R.id.contactsTab);
        tabHeaders.add(contacts);
        ImageView keypad = (ImageView) findViewById(R.id.keypadTab);
        tabHeaders.add(keypad);
        ImageView recents = (ImageView) findViewById(R.id.recentsTab);
        tabHeaders.add(recents);
        ImageView settings = (ImageView) findViewById(R.id.settingsTab);
        tabHeaders.add(settings);
        ImageView favs = (ImageView) findViewById(R.id.favouritesTab);
        tabHeaders.add(favs);

        int height = 0;

        for (int i = 0; i < tabHeaders.size(); i++) {
            imageView = (ImageView) tabHeaders.get(i);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // Each tab gets a fifth of the screen width at a 150:111 aspect. For 720 px: width
            // 144, height 144 × 111 / 150 = 106.56, truncated to 106.
            lp.width = screenWidth / 5;
            lp.height = (int) ((lp.width * 111) / 150f);
            if (height == 0)
                height = lp.height;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(lp);
        }

        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the tab already selected, or while flipper.isFlipping() is true, are
                // ignored. Otherwise the old tab is deselected, the new one selected, and oldId
                // updated.
                if (view.getId() != oldId && !flipper.isFlipping()) {
                    SetTabImages(findViewById(oldId), view);
                    oldId = view.getId();
                    flipper.setDisplayedChild(0);
                }
            }
        });
        recents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() != oldId && !flipper.isFlipping()) {
                    SetTabImages(findViewById(oldId), view);
                    oldId = view.getId();
                    flipper.setDisplayedChild(1);
                }
            }
        });
        keypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() != oldId && !flipper.isFlipping()) {
                    SetTabImages(findViewById(oldId), view);
                    oldId = view.getId();
                    flipper.setDisplayedChild(3);
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() != oldId && !flipper.isFlipping()) {
                    SetTabImages(findViewById(oldId), view);
                    oldId = view.getId();
                    // Settings data is refreshed before the page is shown so it reflects current
                    // values.
                    sc.RefreshLocalAndDefault();
                    sc.DisplayPackageAndCount();
                    flipper.setDisplayedChild(4);
                }
            }
        });
        favs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() != oldId && !flipper.isFlipping()) {
                    SetTabImages(findViewById(oldId), view);
                    oldId = view.getId();
                    flipper.setDisplayedChild(2);
                    // Favourites are re-notified on each visit because other code such as
                    // ResetFavs changes their data.
                    favsAdapter.notifyDataSetChanged();
                    favsAdapter.notifyDataSetInvalidated();
                }
            }
        });

        // Selects favourites at startup: oldId is still -1, so the check passes with no previous
        // tab, and flipper stays on child 2.
        favs.performClick();

        return height;
    }

    private void SetTabImages(View previous, View current) {
        // previous is null on the first tab selection.
        if (previous != null){
            previous.setSelected(false);
        }
        current.setSelected(true);
    }

    public static void AddAndSaveToRecents(RecentCallData recentCall) {
        // Does nothing when no activity exists or the recents parts are not yet built. Otherwise
        // it stores the call and then refreshes the list.
        if (instance != null) {
            if (instance.recentHelper != null)
                instance.recentHelper.Add(recentCall);
            if (instance.recentsAdapter != null)
                instance.recentsAdapter.notifyDataSetChanged();
        }
    }

    public static void ResetFavs()
    {
        // Unlike AddAndSaveToRecents there is no null check here, so it needs the main screen to
        // be built.
        instance.favsAdapter.notifyDataSetChanged();
    }
}
