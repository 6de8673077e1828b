// Stand-in for the Android system's part in starting the app under Robolectric: it launches the
// launcher activity, follows the activity it starts, waits for the app's background work, and
// reads back what the screen shows (views, dialogs, toasts and the app's own toast windows).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.Ixrerix.IxrerixC.LoadingActivity;
import com.Ixrerix.IxrerixC.MyActivity;
import com.Ixrerix.IxrerixC.Services.HandlerHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Host {
    public static LoadingActivity loading;

    /** Starts the launcher activity, lets its 100 ms pass and starts the activity it asks for. */
    public static MyActivity launch() {
        loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(loading).getNextStartedActivity();
        return (MyActivity) start(next);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app's background queue has run what was queued, and runs the main thread's. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            background();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's background queue has run what was queued so far. */
    public static void background() {
        CountDownLatch done = new CountDownLatch(1);
        if (HandlerHelper.Instance == null)
            return;
        HandlerHelper.Instance.Add(done::countDown);
        try {
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The text of the app's own toast windows now shown, joined. */
    public static String toasts() {
        StringBuilder sb = new StringBuilder();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView t = v.findViewById(com.Ixrerix.IxrerixC.R.id.toast_text_view);
            if (t != null && v.getParent() != null)
                sb.append(t.getText()).append('\n');
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null)
            sb.append(ShadowToast.getTextOfLatestToast()).append('\n');
        return sb.toString();
    }

    /** What the activity shows: each visible view that has an id, with its text, then any dialog and toast. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), sb);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            sb.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" - ").append(shadowOf(dialog).getMessage()).append('\n');
        String toasts = toasts();
        if (!toasts.isEmpty())
            sb.append("toast: ").append(toasts);
        return sb.toString();
    }

    private static void describe(View v, StringBuilder sb) {
        if (!v.isShown())
            return;
        if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
            sb.append(v.getResources().getResourceEntryName(v.getId())).append(" (").append(v.getClass().getSimpleName()).append(')');
            if (v instanceof TextView)
                sb.append(": ").append(((TextView) v).getText());
            sb.append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                describe(((ViewGroup) v).getChildAt(i), sb);
    }
}
