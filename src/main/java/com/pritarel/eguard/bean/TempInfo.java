/*
 * Immutable: the constructor sets all three values once and there are no setters, so a reading is
 * never changed in place after it is built.
 */
package com.pritarel.eguard.bean;

/**
 * One temperature reading as stored in the time/temperature table: time as a yyyyMMddHHmm
 * string, temperature as a decimal string and the tracker's Bluetooth address.
 */
public class TempInfo {

    private String time;
    private String temp;
    private String address;

    public TempInfo(String time, String temp, String address) {
        this.time = time;
        this.temp = temp;
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public String getTemp() {
        return temp;
    }

    public String getAddress() {
        return address;
    }
}
