/*
 * Carries one quiet area between the database and the screens. The four-argument constructor
 * builds an area that has not been saved, and its id stays 0 until setId is called.
 */
package com.pritarel.eguard.bean;

/**
 * A quiet area as stored in dnd_area_table: centre coordinates, radius in metres and name, all
 * kept as strings.
 */
public class DndAreaInfo {

    /**
     * Row id; it is 0 on any object until setId sets it.
     */
    private int id;
    private String lantitude;
    private String longitude;
    /**
     * Kept as text; nothing here parses it or checks that it is a number, so callers parse it
     * themselves.
     */
    private String range;
    private String name;

    public DndAreaInfo() {
    }

    public DndAreaInfo(String lantitude, String longitude, String range, String name) {
        this.lantitude = lantitude;
        this.longitude = longitude;
        this.range = range;
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLantitude(String lantitude) {
        this.lantitude = lantitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getLantitude() {
        return lantitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRange() {
        return range;
    }

    public String getName() {
        return name;
    }
}
