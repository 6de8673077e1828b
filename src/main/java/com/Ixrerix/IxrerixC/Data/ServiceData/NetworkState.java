/*
 * Holds a snapshot of connectivity flags together with its creation time and lifetime. hasExpired
 * compares elapsed wall-clock time with that lifetime, and the getters combine the public flags.
 */
package com.Ixrerix.IxrerixC.Data.ServiceData;

import java.util.Date;

public class NetworkState {
    public static final byte MIN_ACCEPTABLE_SIGNAL = 2;
    public static final byte TOP_SIGNAL_LEVEL = 6;
    private Date timestamp;
    private int millisecondstoExpiration;
    public boolean isWifiConnected;
    public boolean isDataConnected;
    public int wifiSignalQuality;

    public NetworkState() {
        this(600); // 10 minutes = 600 secconds
    }

    public NetworkState(int secondsToExpiration) {
        // Converts seconds to milliseconds in int arithmetic, so the default 600 becomes 600000
        // ms.
        this.millisecondstoExpiration = secondsToExpiration * 1000;
        timestamp = new Date();
    }

    public boolean hasExpired() {
        return (new Date().getTime() - timestamp.getTime()) > millisecondstoExpiration;
    }


    public boolean getIsConnected() { return isWifiConnected || isDataConnected; }

    /**
     * Only Wi-Fi with quality of at least MIN_ACCEPTABLE_SIGNAL (2) qualifies; a mobile data
     * connection alone never does.
     */
    public boolean getCanSendNonCritical() { return isWifiConnected && wifiSignalQuality >= MIN_ACCEPTABLE_SIGNAL; }
}
