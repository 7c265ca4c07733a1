/*
 * Plain holder for one scanned access point with no logic of its own; the strings start empty
 * rather than null, and power starts at 0.
 */
package com.lge.refsvc.svcmonitor;

/**
 * One scanned access point of the jig: SSID, BSSID, signal power 0..100 and its saved network id.
 */
public class CWifi {

    /**
     * Public and without accessors, unlike the other fields; it stays -1 until a caller assigns
     * it.
     */
    public int network_id = -1;
    private String SSID = "";
    private String BSSID = "";
    private int power = 0;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        // Stored as given; keeping the value within 0..100 is left to the caller.
        this.power = power;
    }
}
