package com.Ixrerix.IxrerixC.PremiumServices;

import com.Ixrerix.IxrerixC.Data.XmlHandler.XElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.HashMap;

public class PremiumForwardData {
    public String messageToShow;
    public boolean ownOriginal;
    public String phoneToCall;
    public ForwardEntry forwardEntry;
    public boolean allowCancel;

    private static DecimalFormat df = new DecimalFormat();
    {
        // Runs when pfd is constructed in loadFrom, which happens before any format call there.
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        df.setRoundingMode(RoundingMode.HALF_EVEN);
    }
    private PremiumForwardData() {}

    /**
     * Returns null when the entry cannot be parsed. messageRef must match a key in messages.
     */
    public static PremiumForwardData loadFrom(XElement toBuildFrom, String original, HashMap<String, String> messages) {
        ForwardEntry fe = ForwardEntry.createFrom(toBuildFrom);
        PremiumForwardData pfd = null;

        if(fe==null)
            return null;

        pfd = new PremiumForwardData();
        pfd.phoneToCall = toBuildFrom.attribute("forwardTo").getValue();
        pfd.forwardEntry = fe;
        pfd.allowCancel = fe.allowCancel;
        try {
            pfd.ownOriginal = toBuildFrom.attribute("ownOriginal").getBoolean();
        } catch (ParseException e) {
            pfd.ownOriginal = false;
        }

        String msg = messages.get(fe.messageRef);
        msg = msg.replace("{{Original}}", original);
        msg = msg.replace("{{ForwardTo}}", fe.forwardTo);
        // The ratio is rounded to two places before scaling, so the discount is a whole percent.
        // For example, 7.50 over 10.00 gives 0.75, then -0.25, then "25.00". A zero originalCost
        // throws ArithmeticException out of this method.
        msg = msg.replace("{{Disc}}", df.format(fe.forwardedCost.divide(fe.originalCost, 2, RoundingMode.HALF_EVEN).subtract(BigDecimal.ONE).multiply(new BigDecimal(-100))));
        msg = msg.replace("{{ForwardedCost}}", df.format(fe.forwardedCost));

        pfd.messageToShow = msg;

        return pfd;
    }
}
