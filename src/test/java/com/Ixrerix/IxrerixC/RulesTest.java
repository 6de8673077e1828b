package com.Ixrerix.IxrerixC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Ixrerix.IxrerixC.Activities.CallPhoneActivity;
import com.Ixrerix.IxrerixC.CustomViews.ContactDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number rules that placing and rerouting calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void validDestinationsAreListedShortCodesEightDigitsOnAllowedPrefixesOrNineToFifteen() {
        for (String ok : new String[]{"112", "1400", "11888", "22123456", "99123456", "+357 99 123 456", "447700900123"})
            assertTrue(ok, CallPhoneActivity.IsValidDestination(ok));
        for (String bad : new String[]{"", "12", "113", "123456", "1234567", "12345678", "31234567", "91123456",
                "98123456", "1234567890123456", "99a23456"})
            assertFalse(bad, CallPhoneActivity.IsValidDestination(bad));
    }

    @Test
    public void shortCodesAndEightOrNinetyNumbersAreDialledDirectly() {
        for (String direct : new String[]{"112", "199", "80000001", "90000005"})
            assertTrue(direct, CallPhoneActivity.ShouldBeDirect(direct));
        for (String routed : new String[]{"99123456", "0035799123456", "22123456"})
            assertFalse(routed, CallPhoneActivity.ShouldBeDirect(routed));
    }

    @Test
    public void placeholderColourComesFromTheLastSixDigitsOrIsGrey() {
        assertEquals(0xFF184471, ContactDetails.GetColorFromPhone("555-123456"));
        assertEquals(0xFFBEBEC3, ContactDetails.GetColorFromPhone("12345"));
    }
}
