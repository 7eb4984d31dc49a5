/*
 * Serializable record of one line in one direction. Sending it as an extra serializes its Station
 * as well, and that station's busLines list with it, while the station's transient busCars list is
 * skipped. distance and distanceStr are stored independently, and neither setter updates the
 * other.
 */
package com.fenlazo.javabean;

import java.io.Serializable;

/** A bus line in one direction; handed between screens as the "busLine" extra. */
public class BusLine implements Serializable {
    /**
     * Two ids are kept, this numeric one and the string localLineId below, and neither is derived
     * from the other here.
     */
    private int id;
    private String lineName;
    private String startStationName;
    private String stopStationName;
    /**
     * Price and hours are stored as the server's text, not parsed into numbers or times.
     */
    private String tickPrice;
    private String operationTime;
    private String localLineId;
    private String localDirection;
    /** The station the line was chosen at. */
    private Station station;
    /** Metres from the point the line query was asked for to that station. */
    private double distance;
    /** The distance as the home list shows it (e.g. 640米, 1.3公里). */
    private String distanceStr;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLineName() { return lineName; }
    public void setLineName(String lineName) { this.lineName = lineName; }
    public String getStartStationName() { return startStationName; }
    public void setStartStationName(String startStationName) { this.startStationName = startStationName; }
    public String getStopStationName() { return stopStationName; }
    public void setStopStationName(String stopStationName) { this.stopStationName = stopStationName; }
    public String getTickPrice() { return tickPrice; }
    public void setTickPrice(String tickPrice) { this.tickPrice = tickPrice; }
    public String getOperationTime() { return operationTime; }
    public void setOperationTime(String operationTime) { this.operationTime = operationTime; }
    public String getLocalLineId() { return localLineId; }
    public void setLocalLineId(String localLineId) { this.localLineId = localLineId; }
    public String getLocalDirection() { return localDirection; }
    public void setLocalDirection(String localDirection) { this.localDirection = localDirection; }
    public Station getStation() { return station; }
    public void setStation(Station station) { this.station = station; }
    /**
     * Code that sets distance must set distanceStr separately, for example 1300 and 1.3公里.
     */
    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }
    public String getDistanceStr() { return distanceStr; }
    public void setDistanceStr(String distanceStr) { this.distanceStr = distanceStr; }
}
