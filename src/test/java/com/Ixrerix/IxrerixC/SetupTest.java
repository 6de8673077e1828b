package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.Host;
import stubs.Phone;

public class SetupTest extends AppTest {
    /** Robolectric's ViewAnimator shadow keeps its own displayed child, so the switcher's last image stays on its next view. */
    private static int shownImage(ViewFlipper flipper) {
        ImageView shown = (ImageView) ((ImageSwitcher) flipper.getChildAt(0)).getNextView();
        return shadowOf(shown.getDrawable()).getCreatedFromResId();
    }

    private static void back(MyActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void type(MyActivity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private static void click(MyActivity main, int id) {
        main.findViewById(id).performClick();
        Host.settle();
    }

    @Test
    public void walkthroughStepsThroughTheHelpImagesToTheLoginPageAndBack() {
        MyActivity main = Host.launch();
        ViewFlipper flipper = main.findViewById(R.id.setup_viewflipper);
        View next = main.findViewById(R.id.setup_button_next);
        int[] images = {R.drawable.setup_wm1, R.drawable.setup_wm2, R.drawable.setup_wm3, R.drawable.setup_bar,
                R.drawable.setup_fav, R.drawable.setup_clm, R.drawable.setup_cld};
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], shownImage(flipper));
            next.performClick();
        }
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.INVISIBLE, next.getVisibility());
        back(main);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(R.drawable.setup_cld, shownImage(flipper));
        back(main);
        assertEquals(R.drawable.setup_clm, shownImage(flipper));
        for (int i = 0; i < 5; i++)
            main.findViewById(R.id.setup_button_back).performClick();
        assertEquals(R.drawable.setup_wm1, shownImage(flipper));
        main.findViewById(R.id.setup_button_back).performClick();
        assertEquals(1, flipper.getDisplayedChild());
    }

    private MyActivity loginPage() {
        MyActivity main = Host.launch();
        main.findViewById(R.id.setup_button_back).performClick();
        return main;
    }

    private static void signIn(MyActivity main, String password) {
        type(main, R.id.setup_login_username, "ann@mail.example");
        type(main, R.id.setup_login_password, password);
        click(main, R.id.setup_button_login);
    }

    @Test
    public void signInStoresTheAccountAndOpensTheMainScreen() {
        web.addAccount("ann@mail.example", "secret1", "99887766", 3);
        MyActivity main = loginPage();
        signIn(main, "secret1");
        assertEquals("99887766", MyActivity.sc.getPhone());
        assertEquals(3, MyActivity.sc.GetCarrier());
        assertEquals("ann@mail.example", MyActivity.sc.getUsername());
        assertEquals(6, MyActivity.sc.GetSettingsVersion());
        assertTrue(MyActivity.sc.getHaveSetupOnce());
        assertEquals(2, shownTab(main));
    }

    @Test
    public void signInRejectsAWrongPasswordAndNeedsANetwork() {
        web.addAccount("ann@mail.example", "secret1", "99887766", 3);
        MyActivity main = loginPage();
        signIn(main, "wrong!");
        assertEquals("Incorrect username and password. Please try again.\n", Host.toasts());
        assertFalse(MyActivity.sc.getHaveSetupOnce());
        Phone.offline();
        click(main, R.id.setup_button_login);
        assertTrue(Host.toasts().startsWith("No internet connectivity exists."));
        assertEquals(1, web.received("SignIn").size());
    }

    private void fillSignUp(MyActivity main) {
        type(main, R.id.setup_setup_username, "new@mail.example");
        type(main, R.id.setup_setup_password, "abcdef");
        type(main, R.id.setup_setup_passwordconfirm, "abcdef");
        type(main, R.id.setup_setup_name, "Nina");
        type(main, R.id.setup_setup_surname, "Pavlou");
        type(main, R.id.setup_setup_phonenumber, "99445566");
        ((CheckBox) main.findViewById(R.id.setup_setup_acceptlicense)).setChecked(true);
        click(main, R.id.setup_button_setbirthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void signUpNeedsACarrierAndValidDataThenStoresTheAccount() {
        MyActivity main = loginPage();
        click(main, R.id.setup_button_setup);
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.setup_viewflipper)).getDisplayedChild());
        click(main, R.id.setup_button_finishsetup);
        assertEquals("Please select a carrier before proceeding.", shadowOf(dialog()).getMessage());
        Spinner carriers = main.findViewById(R.id.setup_setup_carrierSpinner);
        carriers.setSelection(3);
        Host.settle();
        assertEquals("MTN Pay monthly", carriers.getSelectedItem());
        fillSignUp(main);
        assertEquals("5-3-2001", ((TextView) main.findViewById(R.id.setup_setup_birthdate)).getText().toString());
        type(main, R.id.setup_setup_name, "");
        click(main, R.id.setup_button_finishsetup);
        assertTrue(Host.toasts().startsWith("Please insert your name."));
        type(main, R.id.setup_setup_name, "Nina");
        ((CheckBox) main.findViewById(R.id.setup_setup_acceptlicense)).setChecked(false);
        click(main, R.id.setup_button_finishsetup);
        assertTrue(Host.toasts().startsWith("In order to use"));
        assertTrue(web.received("Signup").isEmpty());
        ((CheckBox) main.findViewById(R.id.setup_setup_acceptlicense)).setChecked(true);
        click(main, R.id.setup_button_finishsetup);
        assertEquals("3", web.received("Signup").get(0).get("carrier"));
        assertEquals("5-3-2001", web.received("Signup").get(0).get("Birthdate"));
        assertEquals("new@mail.example", MyActivity.sc.getUsername());
        assertEquals("99445566", MyActivity.sc.getPhone());
        assertEquals(3, MyActivity.sc.GetCarrier());
        assertEquals(2, shownTab(main));
    }

    @Test
    public void signUpShowsAnyOtherReply() {
        web.addAccount("new@mail.example", "abcdef", "99000000", 1);
        MyActivity main = loginPage();
        click(main, R.id.setup_button_setup);
        ((Spinner) main.findViewById(R.id.setup_setup_carrierSpinner)).setSelection(1);
        Host.settle();
        fillSignUp(main);
        click(main, R.id.setup_button_finishsetup);
        assertTrue(Host.toasts().startsWith("An error occurred during registration:\"This e-mail is already registered.\""));
        assertFalse(MyActivity.sc.getHaveSetupOnce());
    }

    private static int dialogImage(AlertDialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.alert_imageview)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void defaultDiallerQuestionStoresTheAnswerOnce() {
        web.addAccount("ann@mail.example", "secret1", "99887766", 1);
        MyActivity main = loginPage();
        signIn(main, "secret1");
        AlertDialog ask = dialog();
        assertEquals(R.drawable.default_dialer_first_ask, dialogImage(ask));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(MyActivity.sc.GetDefaultDialer());
        assertTrue(MyActivity.sc.GetAskedDefault());
        assertTrue(((CheckBox) main.findViewById(R.id.settings_call_makedefault)).isChecked());
        assertEquals(R.drawable.default_dialer_first_accepted, dialogImage(dialog()));
        main.finish();
        Phone.newInstall(true, "01", "28001");
        Host.launch();
        assertFalse(dialog().isShowing() && dialogImage(dialog()) == R.drawable.default_dialer_first_ask);
    }
}
