package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import stubs.Host;
import stubs.Phone;
import stubs.WebStub;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensMainAndWithoutCyprusSimTheMainScreenAtOnce() {
        Phone.newInstall(false, "10", "23410");
        MyActivity main = Host.launch();
        assertTrue(Host.loading.isFinishing());
        assertEquals(2, shownTab(main));
        for (int id : new int[]{R.id.contactsTab, R.id.recentsTab, R.id.favouritesTab, R.id.keypadTab, R.id.settingsTab})
            assertNotNull(main.findViewById(id));
        assertEquals("Could not find Cyprus SIM card.", shadowOf(dialog()).getMessage());
    }

    @Test
    public void startStoresTheCarrierTheServerHolds() {
        web.addAccount("other@mail.example", "pw1234", "99111222", 3);
        startSetUp("99111222", 1);
        assertEquals("35799111222", web.received("GetCurrentCarrier").get(0).get("phone"));
        assertEquals(3, MyActivity.sc.GetCarrier());
        for (WebStub.Account account : web.accounts.values())
            account.phone = "99000000";
        Phone.newInstall(true, "01", "28001");
        Host.launch();
        Host.settle();
        assertEquals(2, web.received("GetCurrentCarrier").size());
        assertEquals(3, MyActivity.sc.GetCarrier());
    }
}
