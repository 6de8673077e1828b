/*
 * Holds network and SIM mobile country and network codes plus a connection flag, and derives a
 * roaming check and a SIM country check from them.
 */
package com.Ixrerix.IxrerixC.Data;

public class NetworkAndSimData {
	private String netmcc, netmnc, simmcc, simmnc;
	private boolean isConnected;

	public NetworkAndSimData(String netmcc, String netmnc, String simmcc, String simmnc, boolean isConnected) {
		this.netmcc = netmcc;
		this.netmnc = netmnc;
		this.simmcc = simmcc;
		this.simmnc = simmnc;
		this.isConnected = isConnected;
	}

	public String getNetMCC() {
		return netmcc;
	}

	public String getNetMNC() {
		return netmnc;
	}

	public String getSIMMCC() {
		return simmcc;
	}

	public String getSIMMNC() {
		return simmnc;
	}

	public boolean getIsConnected() {
		return isConnected;
	}

	/**
	 * True only when connected and the network MCC differs from the SIM MCC, ignoring case; when
	 * disconnected it is false whatever the codes. When connected, netmcc must be non-null.
	 */
	public Boolean getIsRoaming() {
		if (isConnected)
			return !netmcc.equalsIgnoreCase(simmcc);
		else
			return false;
	}

	/**
	 * True only when the SIM MCC equals "280"; simmcc must be non-null.
	 */
	public Boolean getIsCyprusSim() {
		return simmcc.equalsIgnoreCase("280");
	}
}
