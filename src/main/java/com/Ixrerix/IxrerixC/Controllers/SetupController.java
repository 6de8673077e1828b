/*
 * Drives the app's first-run flow: a row of help images paged by two bottom buttons, then a login
 * page, a sign-up form and a wait page, all held in one ViewFlipper. The help page is flipper
 * child 0, an ImageSwitcher whose picture is chosen by viewIndex, and indexes above 6 map to
 * flipper child viewIndex minus 6. Login and sign-up each show a wait overlay window, queue the
 * server call with HandlerHelper, and post view changes and alerts back through handler. On a
 * successful reply the credentials, phone and carrier go to MyActivity.sc, DoneSetup is called and
 * the activity switches to its main screen.
 */
package com.Ixrerix.IxrerixC.Controllers;

import android.app.DatePickerDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.Ixrerix.IxrerixC.CustomViews.CustomToast;
import com.Ixrerix.IxrerixC.CustomViews.DialogHelper;
import com.Ixrerix.IxrerixC.Data.SignInReply;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.R;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;
import com.Ixrerix.IxrerixC.Services.StringDownloader;
import com.Ixrerix.IxrerixC.Services.UrlHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SetupController {

    MyActivity parentActivity;
    LayoutInflater inflater;
    ViewFlipper flipper;
    ImageView backOrSetup, nextOrHelp;
    ImageSwitcher isw;
    View LoginOrSetup, DataEntry, Wait;
    Spinner carrierSpinner;
    SignInData sid;
    SignUpData sud;
    Button login, setup, finish, goToIxrerix;
    View myView, overlayView;
    WindowManager wManager;
    WindowManager.LayoutParams  lParams;
    ImageView waitImageOut, waitImageIn, waitIcon;
    Animation rotateAnim1, rotateAnim2;
    int viewIndex = 0;
    /**
     * One listener serves both bottom buttons, so its onClick tells them apart only by view id.
     */
    HelpListener helpListener = new HelpListener();
    SetupListener setupListener = new SetupListener();
    TextView packageInfo;

    /**
     * Holds the four flipper children in order (image switcher, login page, data entry page, wait
     * page), so flipper child N is helpImages[N].
     */
    View[] helpImages = new View[4];
    /**
     * Maps a help index to its drawable. Entries are added at fixed positions in the constructor,
     * and the paging code reads indexes 0 to 6.
     */
    ArrayList<Integer> imageRes = new ArrayList<Integer>();

    CustomToast cToast;
    Handler handler;
    /**
     * Backing list for the spinner. Position 0 starts as a placeholder that is removed on the
     * first real choice; after that, list position plus one is the carrier number sent to the
     * server.
     */
    List<String> carriers = new ArrayList<String>();
    /**
     * Becomes true once the placeholder is gone, and the Finish button refuses to submit until
     * then.
     */
    boolean madeCarrierSelection = false;
    /**
     * Lets the first onItemSelected callback, the one fired for the initial selection at position
     * 0, pass without showing the error dialog.
     */
    boolean initialSet = true;

    /**
     * Builds every page, wires the listeners and shows the first help image. The overlay is
     * prepared first because later calls to handleShow use its fields.
     */
    public SetupController(View view, MyActivity pActivity) {
        cToast = new CustomToast(pActivity);
        handler = new Handler();
        myView = view;
        parentActivity = pActivity;
        inflater = parentActivity.getLayoutInflater();

        try {
            SetupWaitOverlay(pActivity);

            flipper = (ViewFlipper)view.findViewById(R.id.setup_viewflipper);

            backOrSetup = (ImageView)view.findViewById(R.id.setup_button_back);
            // Each bottom button takes half the screen width, with a height of 149/342 of that
            // width in integer math. For a 720 pixel wide screen that is 360 wide and 360*149/342
            // = 156 high.
            int sw = MyActivity.screenWidth;
            int bw = sw / 2;
            int bh = bw * 149 / 342;
            RelativeLayout.LayoutParams bblp = new RelativeLayout.LayoutParams(bw, bh);
            bblp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The top margin places the button's bottom edge on the screen's bottom edge, using
            // MyActivity.screenHeight rather than the layout's measured size.
            bblp.topMargin = MyActivity.screenHeight - bh;
            backOrSetup.setLayoutParams(bblp);
            backOrSetup.setScaleType(ScaleType.FIT_CENTER);
            nextOrHelp = (ImageView)view.findViewById(R.id.setup_button_next);
            RelativeLayout.LayoutParams nblp = new RelativeLayout.LayoutParams(bw, bh);
            nblp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nblp.topMargin = MyActivity.screenHeight - bh;
            nextOrHelp.setLayoutParams(nblp);
            nextOrHelp.setScaleType(ScaleType.FIT_CENTER);

            // Both buttons share helpListener, which steps viewIndex up or down depending on which
            // one was clicked.
            backOrSetup.setOnClickListener(helpListener);
            nextOrHelp.setOnClickListener(helpListener);

            parentActivity.setContentView(myView);


            //Set animations for switching views
            Animation inAnim =  AnimationUtils.loadAnimation(parentActivity, R.anim.push_left_in);
            // The same two animation objects are set on both the flipper and the image switcher,
            // so help images and setup pages slide the same way.
            Animation outAnim = AnimationUtils.loadAnimation(parentActivity, R.anim.push_left_out);
            flipper.setInAnimation(inAnim);
            flipper.setOutAnimation(outAnim);

            //Create View switcher
            isw = new ImageSwitcher(parentActivity);
            // The image switcher needs two child views to animate between, and each is sized to
            // the full screen.
            ImageView iv = new ImageView(parentActivity);
            FrameLayout.LayoutParams ivlp = new FrameLayout.LayoutParams(MyActivity.screenWidth, MyActivity.screenHeight);
            iv.setLayoutParams(ivlp);
            isw.addView(iv);
            iv = new ImageView(parentActivity);
            iv.setLayoutParams(ivlp);
            isw.addView(iv);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MyActivity.screenWidth, MyActivity.screenHeight);
            isw.setLayoutParams(lp);

            isw.setInAnimation(inAnim);
            isw.setOutAnimation(outAnim);
            flipper.addView(isw);

            imageRes.add(0, R.drawable.setup_wm1);
            imageRes.add(1, R.drawable.setup_wm2);
            imageRes.add(2, R.drawable.setup_wm3);
            imageRes.add(3, R.drawable.setup_bar);
            imageRes.add(4, R.drawable.setup_fav);
            imageRes.add(5, R.drawable.setup_clm);
            imageRes.add(6, R.drawable.setup_cld);
            imageRes.add(7, R.drawable.setup_fcd);
            imageRes.add(8, R.drawable.setup_kpd);
            imageRes.add(9, R.drawable.setup_set);

            // The switcher starts on the first help image, matching viewIndex 0.
            int resId = imageRes.get(0);
            isw.setImageResource(resId);
            helpImages[0] = isw;

            // Adding the three inflated layouts after the switcher makes them flipper children 1,
            // 2 and 3, which the rest of the class addresses by number.
            LoginOrSetup = inflater.inflate(R.layout.setup_view_login, null);
            helpImages[1] = LoginOrSetup;
            flipper.addView(helpImages[1]);

            DataEntry = inflater.inflate(R.layout.setup_view_dataentry, null);
            helpImages[2] = DataEntry;
            flipper.addView(helpImages[2]);

            Wait = inflater.inflate(R.layout.setup_view_wait, null);
            helpImages[3] = Wait;
            flipper.addView(helpImages[3]);

            carrierSpinner = (Spinner)DataEntry.findViewById(R.id.setup_setup_carrierSpinner);

            // Spinner Drop down elements
            carriers.add("Please select carrier");
            // The order fixes the carrier number sent. Once the placeholder is removed, "CYTA Pay
            // monthly" sits at position 0 and is sent as 1, and "Primetel" at position 4 is sent
            // as 5.
            carriers.add("CYTA Pay monthly");
            carriers.add("CYTA SoEasy");
            carriers.add("MTN Pay monthly");
            carriers.add("MTN Pay as you go");
            carriers.add("Primetel");

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(parentActivity, android.R.layout.simple_spinner_dropdown_item, carriers);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            carrierSpinner.setAdapter(dataAdapter);

            // Requires one real choice before sign-up, then removes the placeholder so it cannot
            // be picked again.
            carrierSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                    // Only complains while no carrier has been chosen; once the placeholder is
                    // gone this callback shows nothing.
                    if (!madeCarrierSelection) {
                        DialogHelper dh = new DialogHelper(MyActivity.instance, MyActivity.instance.getLayoutInflater());
                        dh.showTextDialog("Please select a carrier.", "Error");
                    }
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {

                    // Absorbs the first callback for position 0, which comes from the initial
                    // selection rather than from the user.
                    if (initialSet && carrierSpinner.getSelectedItemPosition() == 0) {
                        initialSet = false;
                    }
                    else {
                        initialSet = false;
                        if (!madeCarrierSelection) {
                            if (position > 0) {
                                // First real choice: drop the placeholder entry and keep the chosen carrier selected
                                int selected = carrierSpinner.getSelectedItemPosition();
                                // Example: choosing "MTN Pay monthly" at position 3 saves 3,
                                // removes the placeholder, then reselects position 2, which now
                                // holds the same label.
                                carrierSpinner.setSelection(0);
                                carriers.remove(0);
                                ((ArrayAdapter<?>) carrierSpinner.getAdapter()).notifyDataSetChanged();
                                carrierSpinner.setSelection(selected - 1);


                                madeCarrierSelection = true;
                            } else {
                                DialogHelper dh = new DialogHelper(MyActivity.instance, MyActivity.instance.getLayoutInflater());
                                dh.showTextDialog("Please select a carrier.", "Error");
                            }
                        }
                    }
                }
            });

            // Sets the starting selection to the placeholder; the resulting first callback is the
            // one initialSet absorbs.
            carrierSpinner.setSelection(0);

            // Wraps the form fields once, so the login and sign-up handlers later read these same
            // TextView objects.
            sid = new SignInData(LoginOrSetup);
            sud = new SignUpData(DataEntry);

            login = (Button)LoginOrSetup.findViewById(R.id.setup_button_login);
            setup = (Button)LoginOrSetup.findViewById(R.id.setup_button_setup);
            finish = (Button)DataEntry.findViewById(R.id.setup_button_finishsetup);
            goToIxrerix = (Button)Wait.findViewById(R.id.setup_button_continuetocommtor);

            // Only the birth date button opens a picker; the date field itself is filled by
            // dateListener.
            Button startDP = (Button)DataEntry.findViewById(R.id.setup_button_setbirthdate);

            startDP.setOnClickListener(new DatePickerListener());



            login.setOnClickListener(setupListener);
            setup.setOnClickListener(setupListener);
            finish.setOnClickListener(setupListener);
            goToIxrerix.setOnClickListener(setupListener);

            // Starts on flipper child 0, the help image switcher.
            flipper.setDisplayedChild(0);
        }
        catch(Exception e) {
            // Any failure while building the pages hides the whole setup view instead of letting
            // the exception leave the constructor.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prepares the wait overlay view and its window parameters once; handleShow is what attaches
     * the view to the window manager.
     */
    private void SetupWaitOverlay(MyActivity pActivity) {
        overlayView = inflater.inflate(R.layout.wait_overlay_view, null);
        waitImageOut = (ImageView)overlayView.findViewById(R.id.setup_wait_outer);
        waitImageIn = (ImageView)overlayView.findViewById(R.id.setup_wait_inner);
        waitIcon = (ImageView)overlayView.findViewById(R.id.setup_wait_icon);

        wManager = (WindowManager)pActivity.getSystemService(Context.WINDOW_SERVICE);
        lParams = new WindowManager.LayoutParams();

        // The overlay is a toast-type window at the bottom of the screen, sized to its content,
        // translucent, and keeping the screen on while shown.
        lParams.gravity = Gravity.BOTTOM;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lParams.format = PixelFormat.TRANSLUCENT;
        lParams.windowAnimations = android.R.style.Animation_Toast;
        lParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    }

    /**
     * Returns true when it has handled the back key. It returns false only on the first help
     * image, leaving the activity to do its default back action.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the wait overlay is up, back is consumed and the page does not change.
            if (showingOverlay) {
                return true;
            }
            // Back moves from the data entry or wait page to the login page, from the login page
            // to the help images, and through the help images one step at a time.
            int state = flipper.getDisplayedChild();
            if (state > 1) {
                flipper.setDisplayedChild(1);
            }
            else if (state == 1) {
                flipper.setDisplayedChild(0);
                // oldViewIndex is the help index the login page was reached from, either 0 or 6.
                // Restoring it returns the user to that image.
                viewIndex = oldViewIndex;
                isw.setImageResource(imageRes.get(viewIndex));
                helpListener.setupButtons();
            }
            else
            {
                // Example: on help image 3, back acts like a click on the left button and moves to
                // image 2.
                if (viewIndex == 0)
                {
                    return false;
                }
                else {
                    helpListener.onClick(backOrSetup);
                }
            }
        }
        return true;
    }

    /**
     * Holds viewIndex from before the latest help button click, so back from the login page can
     * return to help image 0 or 6.
     */
    int oldViewIndex = 0;

    /**
     * Pages the help images with viewIndex: next adds one, back subtracts one, and back on image 0
     * jumps to 7, the login page.
     */
    private class HelpListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Saved before the change so that onKeyDown can restore it.
            oldViewIndex = viewIndex;

            if (v.getId() == nextOrHelp.getId()) {
                viewIndex++;
            }
            else if (v.getId() == backOrSetup.getId()) {
                if (viewIndex > 0) {
                    viewIndex--;
                }
                else
                {
                    // On the first help image the left button shows the setup graphic, so a click
                    // skips the remaining help and goes straight to index 7, which is flipper
                    // child 1.
                    viewIndex = 7;
                }
            }
            // Indexes up to 6 are help images; beyond that the flipper shows the setup pages
            if (viewIndex != oldViewIndex)
            {
                // Example: next on index 6 gives 7, so the flipper shows child 7 - 6 = 1, the
                // login page.
                if (viewIndex <= 6)
                {
                    isw.setImageResource(imageRes.get(viewIndex));
                }
                else
                {
                    flipper.setDisplayedChild(viewIndex - 6);
                }
                setupButtons();
            }
        }

        /**
         * Sets the bottom button images for the current index and hides both buttons once a setup
         * page is showing. It is called after every index change and after returning from the
         * login page.
         */
        public void setupButtons() {
            // Index 0 shows the help and setup graphics, 1 to 5 show next and back, and 6 shows
            // setup and back, so the right button on image 6 leads to the login page.
            if (viewIndex == 0) {
                nextOrHelp.setImageResource(R.drawable.setup_bhu);
                backOrSetup.setImageResource(R.drawable.setup_bsu);
            }
            else if (viewIndex < 6) {
                nextOrHelp.setImageResource(R.drawable.setup_bnu);
                backOrSetup.setImageResource(R.drawable.setup_bbu);
            }
            else if (viewIndex == 6) {
                nextOrHelp.setImageResource(R.drawable.setup_bsu);
                backOrSetup.setImageResource(R.drawable.setup_bbu);
            }

            // Above 6 the flipper is on a setup page, which has its own buttons.
            if (viewIndex > 6) {
                nextOrHelp.setVisibility(View.INVISIBLE);
                backOrSetup.setVisibility(View.INVISIBLE);
            }
            else {
                nextOrHelp.setVisibility(View.VISIBLE);
                backOrSetup.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Handles the login, setup, finish and continue buttons, each of which first checks for a
     * network connection.
     */
    private class SetupListener implements OnClickListener
    {
        String oldCode = "";

        /**
         * True only when the system reports an active network that is connected; a null
         * NetworkInfo counts as offline.
         */
        private Boolean InternetConnectivityExists() {
            ConnectivityManager cm = (ConnectivityManager) MyActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return (ni != null && ni.isConnected()) ;
        }

        @Override
        public void onClick(View v) {
            // With no connection, every button only shows this message, including the setup button
            // that would otherwise just change pages.
            if (!InternetConnectivityExists()) {
                Alert("No internet connectivity exists. To complete setup you need to be connected to the internet. Please note that internet connectivity is not required to use Comm'tor, but it is required for setup.");
            }
            else if (v.getId() == login.getId())
            {
                // A final local copy of handler so the runnables below can post to it.
                final Handler tempHandler = handler;

                try {
                    // Shows the overlay before queuing the request, so the user cannot act while
                    // it runs.
                    handleShow();
                    Runnable doVerification = new Runnable() {
                        @Override
                        public void run() {
                            // Sends the login fields as query parameters of a GET request.
                            UrlHelper url = new UrlHelper("https://www.service-host.example/webapi/SignUp/SignIn?");
                            url.Add("username", sid.email);
                            url.Add("password", sid.password);

                            try {
                                // The overlay is hidden as soon as any reply arrives. The failure
                                // branches call handleHide again, which does nothing once the view
                                // is detached.
                                String data = StringDownloader.readGetReply(url);
                                tempHandler.post(hideOverlayRunnable);
                                // An empty or null reply is treated the same as rejected
                                // credentials.
                                if (data == null || data.length() == 0) {
                                    tempHandler.post(new Runnable(){
                                        @Override
                                        public void run() {
                                            handleHide();
                                            Alert("Incorrect username and password. Please try again.");
                                        }});
                                }
                                else {
                                    Gson gSon = new Gson();
                                    final SignInReply reply = gSon.fromJson(data, SignInReply.class);
                                    // On success, the stored phone and carrier come from the
                                    // server reply, not from the sign-up form.
                                    if (reply.Success)
                                    {
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                Alert("Thank you for installing Comm'tor.");
                                                // Runs on the handler's thread, where it reads the
                                                // typed login text for storage.
                                                MyActivity.sc.SetUsernameAndPass(sid.email.getText().toString(), sid.password.getText().toString());
                                                MyActivity.sc.SetPhone(reply.PhoneNumber);
                                                MyActivity.sc.SetCarrier(reply.Carrier);
                                                MyActivity.sc.DoneSetup();
                                                parentActivity.SetMainScreenView();
                                            }});
                                    }
                                    else {
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                handleHide();
                                                Alert("Incorrect username and password. Please try again.");
                                            }});
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                                // Any exception from the request or from parsing the reply hides
                                // the overlay and shows the connection message.
                                tempHandler.post(hideOverlayRunnable);
                                tempHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        handleHide();
                                        Alert("Error when communicating with the server. Please check your WiFi or Data connection and try again later.");
                                    }});
                            }
                        }
                    };
                    // The request is queued with HandlerHelper rather than run here, and the UI
                    // work it causes is posted back through tempHandler.
                    HandlerHelper.Instance.Add(doVerification);
                }
                catch(Exception ex) {
                    // If showing the overlay or queuing fails, the overlay is removed and the
                    // exception text and type are shown.
                    String exType = ex.toString();
                    handleHide();
                    Alert(ex.getMessage() + "|" + exType);
                }
            }
            else if (v.getId() == setup.getId())
            {
                // Opens flipper child 2, the sign-up form, without any server call.
                flipper.setDisplayedChild(2);
            }
            else if (v.getId() == finish.getId())
            {
                // Blocks submitting while the placeholder is still in the carrier list.
                if (!madeCarrierSelection) {
                    DialogHelper dh = new DialogHelper(MyActivity.instance, MyActivity.instance.getLayoutInflater());
                    dh.showTextDialog("Please select a carrier before proceeding.", "Error");
                }
                else {
                    final Handler tempHandler = handler;

                    // The overlay goes up here, before the request is queued, and every later path
                    // posts a handleHide.
                    handleShow();
                    Runnable doVerification = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Verify shows its own message for the first invalid field, so
                                // this branch only hides the overlay.
                                if (!sud.Verify()) {
                                    tempHandler.post(hideOverlayRunnable);
                                }
                                else {
                                    //Upload the sign-up data to the server
                                    UrlHelper url = new UrlHelper("https://www.service-host.example/webapi/SignUp/Signup");

                                    // An empty agent code is sent as "0"; any other text is sent
                                    // as typed.
                                    String agentCode = "0";
                                    if (sud.AgentCode.getText() != null && sud.AgentCode.getText().toString() != null && sud.AgentCode.getText().toString().length() > 0) {
                                        agentCode = sud.AgentCode.getText().toString();
                                    }
                                    url.Add("Email", sud.Email);
                                    url.Add("Password", sud.Password);
                                    url.Add("Name", sud.Name);
                                    url.Add("Surname", sud.Surname);
                                    url.Add("Birthdate", sud.Date);
                                    url.Add("Phone", sud.PhoneNumber);
                                    url.Add("agent", agentCode);
                                    // The carrier number is the spinner position plus one. The
                                    // placeholder is already removed here, so positions 0 to 4
                                    // give 1 to 5.
                                    url.Add("carrier", Integer.valueOf(carrierSpinner.getSelectedItemPosition() + 1));
                                    url.Add("phoneType", "And");

                                    try {
                                        // The form is sent as a POST. The overlay is hidden first,
                                        // then verifyString decides between finishing setup and
                                        // showing the reply.
                                        String data = StringDownloader.readPostReply(url);
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                handleHide();
                                            }});
                                        // verifyString shows any reply other than "ok" itself,
                                        // so no second message is posted over it.
                                        verifyString(data);
                                    } catch (IOException rEx)
                                    {
                                        // A network failure hides the overlay and appends the
                                        // exception message to the connection alert.
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                handleHide();
                                            }});
                                        final String mes = rEx.getMessage();
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                Alert("There was an error connecting with the server. Please make sure that you are either connected with wifi or a data connections and try again." + mes);
                                            }});
                                    }
                                    catch(Exception e)
                                    {
                                        // Any other failure in the request hides the overlay and
                                        // shows its message.
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                handleHide();
                                            }});
                                        final String mes = e.getMessage();
                                        tempHandler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                Alert("Error during signup" + mes);
                                            }});
                                    }
                                }
                            }
                            catch(Exception e) {
                                // Failures outside the request, such as in Verify, also hide the
                                // overlay and show their message.
                                tempHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        handleHide();
                                    }});
                                final String mes = e.getMessage();
                                tempHandler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        Alert("An error has occured: " + mes);
                                    }});
                            }
                        }
                    };
                    HandlerHelper.Instance.Add(doVerification);
                }
            }
            else if (v.getId() == goToIxrerix.getId()) {
                // Hides any overlay still shown and moves to the main screen.
                handler.post(hideOverlayRunnable);
                parentActivity.SetMainScreenView();

            }
        }

        /**
         * Succeeds only when the reply text is the quoted JSON string "ok", compared ignoring
         * case. Each outcome is posted to handler, since this is called from the queued request.
         */
        private boolean verifyString(String postResponce) {
            boolean rResult;

            if ((postResponce != null) && postResponce.equalsIgnoreCase("\"ok\"")) {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // On success the stored values come from the sign-up form, with the
                        // carrier again taken as spinner position plus one.
                        MyActivity.sc.SetUsernameAndPass(sud.Email.getText().toString(), sud.Password.getText().toString());
                        MyActivity.sc.SetPhone(sud.PhoneNumber.getText().toString());
                        MyActivity.sc.SetCarrier(carrierSpinner.getSelectedItemPosition() + 1);
                        MyActivity.sc.DoneSetup();
                        parentActivity.SetMainScreenView();
                    }});
                rResult = true;
            }
            else {
                // A non-null reply other than "ok" is shown to the user as the server's error
                // text; a null reply gets the connection message instead.
                if (postResponce != null) {
                    final String pResp = postResponce;
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            Alert("An error occurred during registration:" + pResp);
                        }
                    });
                }
                else
                {
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            Alert("An error had occurred when registering. Please check your internet connection and try again.");
                        }
                    });
                }
                rResult = false;
            }
            return rResult;
        }

        private void AddDummyUser() {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            int rawContactInsertIndex = ops.size();
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Ixrerix")
                    .build());

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "9999999999")
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) // Type of mobile number
                    .build());

            try {
                parentActivity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            } catch (RemoteException e) {

            } catch (OperationApplicationException e) {

            }
        }

    }

    /**
     * Opens a date picker whose result dateListener writes back to the form.
     */
    private class DatePickerListener implements OnClickListener
    {
        @Override
        public void onClick(View v) {
            // The picker starts at 1 January 1990; Java months count from 0, so 0 is January.
            dpd = new DatePickerDialog(parentActivity, dateListener, 1990, 0, 1);
            dpd.show();
        }

    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // Builds day-month-year with no zero padding. Picking 5 March 1990 gives selectedMonth
            // 2 and the text "5-3-1990".
            String date_selected = String.valueOf(selectedDay)+"-"+String.valueOf(selectedMonth+1)+"-"+String.valueOf(selectedYear);
            sud.Date.setText(date_selected);
        }
    };

    /**
     * Each click creates a new dialog and replaces the reference held here.
     */
    DatePickerDialog dpd = null;

    /**
     * Wraps the sign-up form's fields; Verify checks them in order and stops at the first problem.
     */
    private class SignUpData {
        public TextView Email, Password, PasswordConfirm, Date, Name, Surname, PhoneNumber, AgentCode;
        public CheckBox AllowLocation, AcceptAgreement;

        public SignUpData(View v) {
            Email = (TextView) v.findViewById(R.id.setup_setup_username);
            Password = (TextView) v.findViewById(R.id.setup_setup_password);
            PasswordConfirm = (TextView) v.findViewById(R.id.setup_setup_passwordconfirm);
            Date = (TextView) v.findViewById(R.id.setup_setup_birthdate);
            Name = (TextView) v.findViewById(R.id.setup_setup_name);
            Surname = (TextView) v.findViewById(R.id.setup_setup_surname);
            PhoneNumber = (TextView) v.findViewById(R.id.setup_setup_phonenumber);
            AgentCode = (TextView) v.findViewById(R.id.setup_setup_agentcode);
            AllowLocation = (CheckBox) v.findViewById(R.id.setup_setup_allowlocation);
            AcceptAgreement = (CheckBox) v.findViewById(R.id.setup_setup_acceptlicense);
        }

        public boolean Verify() {
            // The email must be non-empty, contain "@" and have no spaces, so "a b@c" fails on the
            // space.
            if ((Email.getText().length() <= 0) ||
                    (!Email.getText().toString().contains("@")) ||
                    (Email.getText().toString().contains(" "))) {
                return alert("Error in Email. Please check your email and try again.");
            }
            // The password needs at least 6 characters and must match the confirmation exactly;
            // "abc12" fails on length even if both fields match.
            if ((Password.getText().length() < 6) || !Password.getText().toString().equals(PasswordConfirm.getText().toString())) {
                return alert("Error in password, or passwords do not match. Passwords need to be at least 6 characters long.");
            }
            if (Date.getText().length() <= 0) {
                return alert("Please insert date of birth.");
            }
            if (Name.getText().length() <= 0) {
                return alert("Please insert your name.");
            }
            if (Surname.getText().length() <= 0) {
                return alert("Please insert your surname.");
            }
            // The phone number needs at least 8 characters; which characters they are is not
            // checked.
            if (PhoneNumber.getText().length() < 8) {
                return alert("Please check your phone number.");
            }
            // The license box must be checked; the location box is not looked at here.
            if (!AcceptAgreement.isChecked()) {
                return alert("In order to use Comm'tor you have to accept our License agreement. Please accept the License agreement by checking the \"I have read the license agreement\" checkbox.");
            }
            return true;
        }

        /**
         * Shows the message with a shared suffix and returns false, so each failing check is a
         * single return statement.
         */
        private boolean alert(String text){
            Alert(text + " Please verify your data and try again.");
            return false;
        };
    }

    /**
     * Holds the login page's email and password fields.
     */
    private class SignInData {
        public TextView email;
        public TextView password;

        public SignInData(View v) {
            email = (TextView) v.findViewById(R.id.setup_login_username);
            password = (TextView) v.findViewById(R.id.setup_login_password);
        }
    }

    /**
     * Every user message goes through the activity's Alert with a fixed 6000 duration argument.
     */
    private void Alert(String text) {
        MyActivity.instance.Alert(text, 6000);
    }

    /**
     * True while the overlay is attached; onKeyDown reads it to swallow the back key.
     */
    boolean showingOverlay = false;
    /**
     * Guards handleShow so the overlay view is added to the window manager only once until
     * handleHide removes it.
     */
    boolean addedOverlay = false;


    Runnable showOverlayRunnable  = new Runnable() {
        @Override
        public void run() {

            handleShow();
        }
    };

    /**
     * Posted by queued work so the overlay is removed on the handler's thread.
     */
    Runnable hideOverlayRunnable  = new Runnable() {
        @Override
        public void run() {
            handleHide();
        }
    };

    /**
     * Reloads the rotation animations on every call, and attaches the overlay and starts them only
     * when addedOverlay is false.
     */
    public void handleShow() {
        // Animations from a previous show are cleared and cancelled before new ones are loaded.
        if (rotateAnim1 != null)
        {
            waitImageOut.clearAnimation();
            rotateAnim1.cancel();
        }
        if (rotateAnim2 != null)
        {
            waitImageIn.clearAnimation();
            rotateAnim2.cancel();
        }

        // Each show loads fresh animation objects from the two rotate resources, one per wait
        // image.
        rotateAnim1 = AnimationUtils.loadAnimation(MyActivity.instance, R.anim.rotate_wait_image);
        rotateAnim2 = AnimationUtils.loadAnimation(MyActivity.instance, R.anim.rotate_wait_image_2);
        if (!addedOverlay)
        {
            // Closes any alert already on screen before the overlay appears.
            MyActivity.instance.CloseAlert();

            waitImageOut.setAnimation(rotateAnim1);
            waitImageIn.setAnimation(rotateAnim2);

            // Adding the view to the window manager shows it above the activity, using the
            // parameters from SetupWaitOverlay.
            wManager.addView(overlayView, lParams);
            showingOverlay = true;

            addedOverlay = true;

            rotateAnim1.start();
            rotateAnim2.start();
        }
    }



    /**
     * Removes the overlay only when it is attached, so extra calls, such as the double hide in the
     * login path, do nothing.
     */
    public void handleHide() {
        if (overlayView != null && overlayView.getParent() != null) {
            addedOverlay = false;
            showingOverlay = false;
            wManager.removeView(overlayView);
        }
    }
}
