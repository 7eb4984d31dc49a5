/*
 * Plain mutable record of one bus, holding its plate, position, arrival state and station index
 * behind bare getters and setters; Station keeps these records in its transient busCars list.
 */
package com.fenlazo.javabean;

/** A bus on its line, as the car-position socket reports it. */
public class BusCar {
    private String busPlate;
    /**
     * Coordinates read 0.0 until set, and the setters take any value without checks.
     */
    private double latitude;
    private double longitude;
    /** 0 on its way to the station, 1 arrived, 2 left it, 3 not yet started. */
    private int arriveState;
    /**
     * An unset index reads 0, and an unset plate reads null.
     */
    private int stationIndex;

    public String getBusPlate() { return busPlate; }
    public void setBusPlate(String busPlate) { this.busPlate = busPlate; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getArriveState() { return arriveState; }
    public void setArriveState(int arriveState) { this.arriveState = arriveState; }
    public int getStationIndex() { return stationIndex; }
    public void setStationIndex(int stationIndex) { this.stationIndex = stationIndex; }
}
