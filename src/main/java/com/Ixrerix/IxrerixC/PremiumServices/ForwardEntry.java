package com.Ixrerix.IxrerixC.PremiumServices;

import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;

public class ForwardEntry {
    public boolean allowCancel;
    public String messageRef;
    public String forwardTo;
    public BigDecimal originalCost;
    public BigDecimal forwardedCost;
    public boolean ownOriginal;
    public boolean isDropRate;

    private static DecimalFormat df = new DecimalFormat();
    {
        // This instance initializer reconfigures the shared static format each time an entry is
        // built, and formatting needs an instance, so it has always run first. Output has two
        // decimals, e.g. 2.5 gives "2.50".
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_EVEN);
    }

    private ForwardEntry() {}

    /**
     * Any ParseException yields null, never a partly filled entry. Other exceptions reach the
     * caller.
     */
    public static ForwardEntry createFrom(XElement toBuildFrom) {
        ForwardEntry fe = null;
        try {
            fe = new ForwardEntry();
            fe.forwardTo = toBuildFrom.attribute("forwardTo").getValue();
            fe.originalCost = toBuildFrom.attribute("originalCost").getDecimal();
            fe.forwardedCost = toBuildFrom.attribute("forwardedCost").getDecimal();
            fe.isDropRate = toBuildFrom.attribute("isDropRate").getBoolean();
            fe.ownOriginal = toBuildFrom.attribute("ownOriginal").getBoolean();
            // Requires a MessageRef child element.
            fe.messageRef = toBuildFrom.element("MessageRef").attribute("reference").getValue();
            fe.allowCancel = toBuildFrom.element("MessageRef").attribute("allowCancel").getBoolean();
        } catch (ParseException e) {
            fe = null;
        }
        return fe;
    }

    public String getOriginalCostFormatted() {
        return df.format(this.originalCost);
    }

    public String getForwardedCostFormatted() {
        return df.format(this.forwardedCost);
    }
}
