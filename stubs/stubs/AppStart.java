// The start: a new install of the app on a Cyprus phone with a few contacts, run under
// Robolectric against the web stand-in (mvn -B test -Dtest=AppStart). It prints what the
// screen shows after the launcher has opened the main activity.
package stubs;

import com.Ixrerix.IxrerixC.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        WebStub web = new WebStub();
        System.setProperty("ixrerix.server", web.address());
        Phone.newInstall(true, "01", "28001");
        Phone.addContact("John Smith", "99123456", 2, "22123456", 1);
        Phone.addContact("Anna Brown", "96543210", 2);
        MyActivity main = Host.launch();
        Host.settle();
        System.out.println("Launcher finished: " + Host.loading.isFinishing());
        System.out.println(Host.describe(main));
        web.stop();
    }
}
