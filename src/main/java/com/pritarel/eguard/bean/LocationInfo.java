/*
 * Carries one disconnection record between the database and the screens. There is only the default
 * constructor, so every field starts null and is filled through its setters.
 */
package com.pritarel.eguard.bean;

/**
 * A disconnection record as stored in dnd_dis_location_table: when (time_info), the address
 * text (location_info), the coordinates as strings and the tracker's Bluetooth address.
 */
public class LocationInfo {

    /**
     * Stored and returned as text; nothing here parses it or checks its format.
     */
    private String time_info;
    private String location_info;
    private String latitude;
    private String longitude;
    /**
     * Ties the record to one tracker. It is kept exactly as given, with no check of its form.
     */
    private String devAddress;

    public void setTime_info(String time_info) {
        this.time_info = time_info;
    }

    public void setLocation_info(String location_info) {
        this.location_info = location_info;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDevAddress(String devAddress) {
        this.devAddress = devAddress;
    }

    public String getTime_info() {
        return time_info;
    }

    public String getLocation_info() {
        return location_info;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDevAddress() {
        return devAddress;
    }
}
