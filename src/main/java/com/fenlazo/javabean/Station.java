/*
 * Serializable station record filled from server JSON, holding its lines in busLines and its live
 * buses in busCars. busCars is transient, so both Gson and Java serialization skip it, and
 * getBusCars makes an empty list when a load left it null.
 */
package com.fenlazo.javabean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A bus station; the server's JSON fields keep these names. */
public class Station implements Serializable {
    private int id;
    private String stationName;
    private int stationIndex;
    private double tengxunLatitude;
    private double tengxunLongitude;
    /** Metres from the point the station query was asked for. */
    private double distance;
    /** The distance as the home list shows it (e.g. 640米, 1.3公里). */
    private String distanceStr;
    /** Comma-separated ids of the lines through the station. */
    private String localLineIds;
    /**
     * Serialized with the station, and since each BusLine may point back to a Station, Java
     * serialization resolves that cycle by reference.
     */
    private List<BusLine> busLines = new ArrayList<>();
    /**
     * Java deserialization does not run the field initializers of a Serializable class, so this
     * field is null after it as well as after Gson.
     */
    private transient List<BusCar> busCars = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getStationName() { return stationName; }
    public void setStationName(String stationName) { this.stationName = stationName; }
    public int getStationIndex() { return stationIndex; }
    public void setStationIndex(int stationIndex) { this.stationIndex = stationIndex; }
    public double getTengxunLatitude() { return tengxunLatitude; }
    public void setTengxunLatitude(double tengxunLatitude) { this.tengxunLatitude = tengxunLatitude; }
    public double getTengxunLongitude() { return tengxunLongitude; }
    public void setTengxunLongitude(double tengxunLongitude) { this.tengxunLongitude = tengxunLongitude; }
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public String getDistanceStr() { return distanceStr; }
    public void setDistanceStr(String distanceStr) { this.distanceStr = distanceStr; }
    /**
     * Returned as stored, so callers split the ids on commas themselves.
     */
    public String getLocalLineIds() { return localLineIds; }
    public void setLocalLineIds(String localLineIds) { this.localLineIds = localLineIds; }
    public List<BusLine> getBusLines() { return busLines; }
    /**
     * Unlike getBusCars, nothing replaces a null list here, so setBusLines(null) makes getBusLines
     * answer null.
     */
    public void setBusLines(List<BusLine> busLines) { this.busLines = busLines; }

    public List<BusCar> getBusCars() {
        // Gson leaves a transient field null, so the list is made on first use.
        if (busCars == null) busCars = new ArrayList<>();
        return busCars;
    }
}
