/*
 * Carries one bound tracker between the database and the screens. The two- and three-argument
 * constructors build a tracker that has not been saved, so its id stays 0 until setId is called.
 * The two-argument constructor leaves imgUrl null.
 */
package com.pritarel.eguard.bean;

/**
 * A bound tracker as stored in user_info_table. The address field holds the device's Bluetooth
 * address (column user_address); imgUrl is the picture's content uri, or null.
 */
public class UserInfo {

    /**
     * Row id; it is 0 on any object until setId sets it.
     */
    private int id;
    private String name;
    private String imgUrl;
    private String address;

    public UserInfo() {
    }

    public UserInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public UserInfo(String imgUrl, String name, String address) {
        this.imgUrl = imgUrl;
        this.name = name;
        this.address = address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAddress() {
        return address;
    }
}
