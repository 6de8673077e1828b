package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.Activities.KeepAliveService;
import com.Ixrerix.IxrerixC.Data.DbHelpers.PastCallHelper;
import com.Ixrerix.IxrerixC.Settings.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import stubs.Host;
import stubs.Phone;

public class SettingsTest extends AppTest {
    private MyActivity settingsTab(int carrier) {
        MyActivity main = startSetUp("99887766", carrier);
        tab(main, R.id.settingsTab).performClick();
        assertEquals(4, shownTab(main));
        return main;
    }

    private static View popup(MyActivity main, int button) {
        main.findViewById(button).performClick();
        PopupWindow popup = shadowOf(Phone.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String browsed() {
        Intent next = nextActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    private static void submit(View popup, int field, String text, int confirm) {
        ((EditText) popup.findViewById(field)).setText(text);
        popup.findViewById(confirm).performClick();
        Host.settle();
    }

    @Test
    public void diallerOptionsStoreTheChoicesAndShowThePrepaidPackages() {
        new PastCallHelper(Phone.app()).AddCall(1, new Date(), "99123456", 150);
        MyActivity main = settingsTab(1);
        CheckBox makeDefault = main.findViewById(R.id.settings_call_makedefault);
        makeDefault.performClick();
        assertTrue(MyActivity.sc.GetDefaultDialer());
        assertEquals(R.drawable.default_dialer_accepted_inform,
                shadowOf(((ImageView) dialog().findViewById(R.id.alert_imageview)).getDrawable()).getCreatedFromResId());
        assertTrue(serviceStartedWith(KeepAliveService.RESEND_DATA) != null);

        CheckBox local = main.findViewById(R.id.settings_call_locals);
        Spinner packages = main.findViewById(R.id.settings_prepaid_minutes_spinner);
        assertEquals(View.GONE, packages.getVisibility());
        local.performClick();
        Host.settle();
        assertEquals(View.VISIBLE, packages.getVisibility());
        assertEquals(2, packages.getCount());
        assertEquals("300 minutes", packages.getItemAtPosition(1));
        Settings settings = new Settings(Phone.app());
        assertEquals(100, settings.GetAmountOfPrepaidLocalMinutes());
        assertFalse(settings.GetCallLocalThroughIxrerix());
        assertTrue(serviceStartedWith(KeepAliveService.RESEND_DATA) != null);
        packages.setSelection(1);
        Host.settle();
        assertEquals(300, settings.GetAmountOfPrepaidLocalMinutes());
        assertEquals(Integer.valueOf(1), settings.GetSelectedPackageIndex());
        assertEquals("2.5", ((TextView) main.findViewById(R.id.settings_call_local_minute_count)).getText().toString());
    }

    @Test
    public void localCallsAreOfferedOnlyForCarriersOneAndThree() {
        MyActivity main = settingsTab(2);
        assertEquals(View.GONE, main.findViewById(R.id.settings_call_locals).getVisibility());
        assertTrue(MyActivity.sc.GetLocalCalling());
    }

    @Test
    public void balanceComesFromTheServerOnWifiElseByACall() {
        MyActivity main = settingsTab(1);
        web.accounts.get("me@mail.example").balance = 12.5f;
        main.findViewById(R.id.settings_button_read_balance).performClick();
        Host.settle();
        assertEquals("Your balance is 12.50 €.\n", Host.toasts());
        web.accounts.get("me@mail.example").password = "changed";
        main.findViewById(R.id.settings_button_read_balance).performClick();
        Host.settle();
        assertEquals(main.getString(R.string.payment_generic_error) + "\n", Host.toasts());

        Phone.wifi(false, -50);
        main.findViewById(R.id.settings_button_read_balance).performClick();
        Intent call = nextActivity();
        assertEquals("80000001", call.getStringExtra(CallPhoneActivity.PHONE_EXTRA));
        assertTrue(call.getBooleanExtra(CallPhoneActivity.OVERRIDE_PROCESS, false));

        Phone.network("23410");
        main.findViewById(R.id.settings_button_read_balance).performClick();
        assertEquals("Error", shadowOf(dialog()).getTitle());
        assertEquals(main.getString(R.string.settings_get_balance_roaming_error), shadowOf(dialog()).getMessage());
    }

    @Test
    public void payByCardOpensThePaymentPageForWholeEurosFromTen() {
        MyActivity main = settingsTab(1);
        View pay = popup(main, R.id.settings_button_pay_by_jcc);
        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_popup_shadow).getVisibility());
        submit(pay, R.id.settings_credit_amount, "25", R.id.settings_button_confirm_payment);
        assertEquals("https://www.voip-payments.example/Payment/JCC?amount=25", browsed());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.settings_popup_shadow).getVisibility());
        submit(popup(main, R.id.settings_button_pay_by_jcc), R.id.settings_credit_amount, "15.99", R.id.settings_button_confirm_payment);
        assertEquals("https://www.voip-payments.example/Payment/JCC?amount=15", browsed());
        submit(popup(main, R.id.settings_button_pay_by_jcc), R.id.settings_credit_amount, "5", R.id.settings_button_confirm_payment);
        assertEquals("The amount to add should be at least 10 euros.\n", Host.toasts());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        submit(popup(main, R.id.settings_button_pay_by_jcc), R.id.settings_credit_amount, "ten", R.id.settings_button_confirm_payment);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("Please write the amount in whole euros before clicking button.\n", Host.toasts());
        View cancelled = popup(main, R.id.settings_button_pay_by_jcc);
        cancelled.findViewById(R.id.settings_button_cancel_payment).performClick();
        assertFalse(shadowOf(Phone.app()).getLatestPopupWindow().isShowing());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.settings_popup_shadow).getVisibility());
    }

    @Test
    public void cashCardPinsRechargeTheBalanceOrShowTheReason() {
        MyActivity main = settingsTab(1);
        web.addPin("123456", 10);
        submit(popup(main, R.id.settings_button_consume_cashcard), R.id.settings_cashcard_number, "123456", R.id.settings_button_confirm_payment_cashcard);
        assertEquals("Cashcard recharge successful.\n", Host.toasts());
        assertEquals(10f, web.accounts.get("me@mail.example").balance, 0.001);
        submit(popup(main, R.id.settings_button_consume_cashcard), R.id.settings_cashcard_number, "123456", R.id.settings_button_confirm_payment_cashcard);
        assertEquals("Error in cashcard payment: Unknown pin.\n", Host.toasts());
        submit(popup(main, R.id.settings_button_consume_cashcard), R.id.settings_cashcard_number, "", R.id.settings_button_confirm_payment_cashcard);
        assertTrue(shadowOf(Phone.app()).getLatestPopupWindow().isShowing());
        assertEquals(2, web.received("ConsumePin").size());
        web.stop();
        submit(popup(main, R.id.settings_button_consume_cashcard), R.id.settings_cashcard_number, "654321", R.id.settings_button_confirm_payment_cashcard);
        assertTrue(Host.toasts().startsWith("Error in cashcard payment: There was an error communicating with the server"));
    }

    @Test
    public void pinlessBoxesActAsOneGroupAndAcceptCallsForTheAmount() {
        MyActivity main = settingsTab(1);
        View pinless = popup(main, R.id.settings_button_make_pinless);
        pinless.findViewById(R.id.settings_button_confirm_payment_pinless).performClick();
        Host.settle();
        assertEquals("Please select an amount to add.\n", Host.toasts());
        CheckBox four = pinless.findViewById(R.id.settings_pinless_4_check);
        CheckBox six = pinless.findViewById(R.id.settings_pinless_6_check);
        assertEquals(View.VISIBLE, four.getVisibility());
        four.performClick();
        six.performClick();
        assertFalse(four.isChecked());
        assertTrue(six.isChecked());
        pinless.findViewById(R.id.settings_button_confirm_payment_pinless).performClick();
        AlertDialog confirm = dialog();
        assertEquals("Add 6.34 € to your balance?", shadowOf(confirm).getMessage());
        press(confirm, OK);
        assertEquals("90000002", nextActivity().getStringExtra(CallPhoneActivity.PHONE_EXTRA));
    }

    private static void transfer(MyActivity main, String amount) {
        View transfer = popup(main, R.id.settings_button_ixrerix_transfer);
        ((EditText) transfer.findViewById(R.id.settings_transfer_phone)).setText("99111222");
        submit(transfer, R.id.settings_trasnfer_amount_text, amount, R.id.settings_button_confirm_payment_transfer);
    }

    @Test
    public void transfersMoveTheBalanceOrShowTheReason() {
        MyActivity main = settingsTab(1);
        web.accounts.get("me@mail.example").balance = 20;
        web.addAccount("friend@mail.example", "pw0000", "99111222", 1);
        transfer(main, "5");
        assertEquals("Transfer completed successfully.\n", Host.toasts());
        assertEquals(5f, web.accounts.get("friend@mail.example").balance, 0.001);
        transfer(main, "50");
        assertEquals("Insufficient balance. No amount transferred.\n", Host.toasts());
        assertEquals(15f, web.accounts.get("me@mail.example").balance, 0.001);
        web.stop();
        transfer(main, "5");
        assertTrue(Host.toasts().startsWith("There was an error communicating with the server"));
    }

    @Test
    public void helpAndReportButtonsOpenTheirPages() {
        MyActivity main = settingsTab(1);
        main.findViewById(R.id.settings_button_viewhelp).performClick();
        assertEquals("http://www.voxline.example/Home/Faq", browsed());
        main.findViewById(R.id.settings_button_showreport).performClick();
        assertEquals("http://www.voxline.example/Report/Report", browsed());
        main.findViewById(R.id.settings_button_reportproblem).performClick();
        assertEquals("http://www.voxline.example/Home/Contact", browsed());
    }
}
