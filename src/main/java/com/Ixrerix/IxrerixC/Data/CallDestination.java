/*
 * Describes a call target as a switch number, a destination and three dialing flags.
 */
package com.Ixrerix.IxrerixC.Data;

public class CallDestination {

    public String switchNumber, destination;

    public Boolean needPause, needEndingHash, supportQuickDial;

    /**
     * Defaults are empty numbers, no pause, an ending hash and no quick dial.
     */
    public CallDestination() {
        switchNumber = "";
        destination = "";
        needPause = false;
        needEndingHash = true;
        supportQuickDial = false;
    }

    /**
     * Stores the Boolean arguments as given, so a null flag stays null and unboxing it throws.
     */
    public CallDestination(String sNum, String dest, Boolean pauseNeeded, Boolean needHash, Boolean supportQuick) {
        switchNumber = sNum;
        destination = dest;
        needPause = pauseNeeded;
        needEndingHash = needHash;
        supportQuickDial = supportQuick;
    }
}
