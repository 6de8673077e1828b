package com.Ixrerix.IxrerixC;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.Ixrerix.IxrerixC.Settings.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;
import stubs.Phone;
import stubs.WebStub;

/** A new install on a Cyprus phone (SIM MNC 01, home network), against the web stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected WebStub web;

    @Before
    public void newInstall() throws Exception {
        web = new WebStub();
        System.setProperty("ixrerix.server", web.address());
        Phone.newInstall(true, "01", "28001");
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    /** The app as sign-in leaves it for this account, with the default-dialler question answered. */
    protected MyActivity startSetUp(String phone, int carrier) {
        web.addAccount("me@mail.example", "secret1", phone, carrier);
        Settings s = new Settings(Phone.app());
        s.SetLoadedToDb();
        s.SetIxrerixAsDefaultDialler(false);
        s.SetCallLocalThroughIxrerix(true);
        s.SetUsername("me@mail.example");
        s.SetPassword("secret1");
        s.SetPhone(phone);
        s.SetDefaultCarrier(carrier);
        s.SetHasSetup(true);
        s.SetAppVersion(6);
        s.SetHasAskedForDefault(true);
        MyActivity main = Host.launch();
        Host.settle();
        return main;
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.settle();
    }

    protected static Intent nextActivity() {
        return shadowOf(Phone.app()).getNextStartedActivity();
    }

    /** The next service the app started with the given extra, skipping the others. */
    protected static Intent serviceStartedWith(String extra) {
        Intent started;
        while ((started = shadowOf(Phone.app()).getNextStartedService()) != null)
            if (started.hasExtra(extra))
                return started;
        return null;
    }

    protected static int shownTab(MyActivity main) {
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        return flipper.getDisplayedChild();
    }

    protected static View tab(MyActivity main, int id) {
        return main.findViewById(id);
    }

    /** Waits up to ten seconds for work the app runs on threads of its own. */
    protected static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(100);
        return done.getAsBoolean();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
}
