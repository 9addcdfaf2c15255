/*
 * Holds one venue's id, name, address, icon, location, distance and a selected flag, exposed
 * through plain getters and setters with no checks or derived values.
 */
package com.galrebex.accounting.Foursquare;

import android.location.Location;

public class FsqVenue {
    public String TAG_PLACEID = "placeId";
    public String TAG_PLACE_NAME = "name";
    public String TAG_IMAGE = "icon";
    public String TAG_ADDRESS = "address";

    /**
     * Only Address starts as an empty string; Id starts null, so getId returns null until setId is
     * called.
     */
    private String Id, Address = "";
    private String Name;
    private String Image;
    private Location Location;
    private int Distance;
    /**
     * Selected defaults to false, Distance to 0 and Location to null until they are set.
     */
    private boolean Selected = false;

    /**
     * Name is set to an empty string here so getName does not return null before setName is
     * called, unless setName is given null.
     */
    public FsqVenue() {
        Name = "";
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getDistance() {
        return Distance;
    }

    public void setDistance(int distance) {
        Distance = distance;
    }

    public android.location.Location getLocation() {
        return Location;
    }

    public void setLocation(android.location.Location location) {
        Location = location;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getImage() {
        return Image;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }

    public boolean getSelected() {
        return Selected;
    }


}
