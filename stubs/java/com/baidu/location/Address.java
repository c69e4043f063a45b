// Stand-in for the Baidu location SDK's Address class, written for this project from the app's calls.
package com.baidu.location;

/**
 * The address of a fix as Android's Geocoder gave it: the joined address lines and the city.
 * Both are empty strings when nothing is known.
 */
public class Address {
    public final String address;
    public final String city;

    Address(String address, String city) {
        this.address = address;
        this.city = city;
    }
}
