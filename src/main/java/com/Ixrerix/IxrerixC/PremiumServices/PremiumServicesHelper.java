package com.Ixrerix.IxrerixC.PremiumServices;

import android.content.Context;

import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;
import com.Ixrerix.IxrerixC.Data.XmlHandler.XmlHelper;
import com.Ixrerix.IxrerixC.MyActivity;

import java.util.HashMap;

public class PremiumServicesHelper {
    private XElement rootElement;
    private HashMap<String, String> messages = new HashMap<String, String>();

    public PremiumServicesHelper(XElement rootElement) {
        this.rootElement = rootElement;
        setup();
    }

    /**
     * Maps each Message id to its trimmed text. If an id repeats, the later one replaces the
     * earlier.
     */
    private void setup() {
        for(XElement m : rootElement.element("Messages").elements("Message")) {
            messages.put(m.attribute("id").getValue(), m.data.trim());
        }
    }

    public boolean hasForwardFor(String phone) {
        return getElementFor(phone) != null;
    }

    /**
     * Returns null when no entry matches or loading fails. A failure is also shown to the user as
     * an alert.
     */
    public PremiumForwardData getForCallTo(String phone) {
        PremiumForwardData pfd = null;
        XElement e = getElementFor(phone);
        if(e != null) {
            try {
                pfd = PremiumForwardData.loadFrom(e, phone, messages);
            } catch (Exception ex) {
                MyActivity.instance.Alert(ex.getMessage());
            }
        }
        return pfd;
    }

    /**
     * Returns the first Entry whose original equals the phone exactly. There is no normalisation,
     * so the phone must be in the stored form.
     */
    private XElement getElementFor(String phone) {
        for(XElement forwards : rootElement.element("Entries").elements("Entry")) {
            if(forwards.attribute("original").getValue().equals(phone))
                return forwards;
        }
        return null;
    }

    /**
     * Returns null on any load or parse failure, and the failure is not reported.
     */
    public static PremiumServicesHelper createFrom(Context ctx, String fname) {
        PremiumServicesHelper hlp = null;
        try {
            XElement root = XmlHelper.loadFromAssets(ctx, fname);
            hlp = new PremiumServicesHelper(root);
        } catch (Exception ex) {}
        return hlp;
    }

}
