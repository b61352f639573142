/*
 * Serializable description of one stream feed. It holds a name, live, audio and video flags, DVR,
 * packet and UTC start and end values and a duration, all kept as strings, together with a list of
 * ListofSubStreams segments. Everything is set through the one constructor and then read or
 * replaced through getters and setters.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedsStream implements Serializable {

    /**
     * Capitalised field; the constructor and setName assign it without this. because their
     * parameter is the lowercase name.
     */
    public String Name = "";
    /**
     * isLive, hasAudio and hasVideo are strings, not booleans; their default is the empty string
     * and the class never parses them.
     */
    public String isLive = "";
    public String hasAudio = "";
    public String hasVideo = "";
    /**
     * The DVR, packet and UTC bounds and the duration are likewise unparsed strings, so no
     * ordering between a start and its end is checked here.
     */
    public String dvrStart = "";
    public String dvrEnd = "";
    public String duration = "";
    public String packetStart = "";
    public String packetEnd = "";
    public String utcStart = "";
    public String utcEnd = "";

    /**
     * Unlike the other fields this one is package-private, so outside the package it is reachable
     * only through getListSubStreams and setListSubStreams; the constructor replaces the default
     * empty list with the caller's reference, which may be null.
     */
    ArrayList<ListofSubStreams> listSubStreams = new ArrayList<>();

    public FeedsStream(String name, String isLive, String hasAudio, String hasVideo, String dvrStart,
                       String dvrEnd, String duration, String packetStart, String packetEnd,
                       String utcStart, String utcEnd ,ArrayList<ListofSubStreams> listSubstreams) {
        Name = name;
        this.isLive = isLive;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.dvrStart = dvrStart;
        this.dvrEnd = dvrEnd;
        this.duration = duration;
        this.packetStart = packetStart;
        this.packetEnd = packetEnd;
        this.utcStart = utcStart;
        this.utcEnd = utcEnd;
        this.listSubStreams = listSubstreams;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getIsLive() {
        return isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public String getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(String hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getDvrStart() {
        return dvrStart;
    }

    public void setDvrStart(String dvrStart) {
        this.dvrStart = dvrStart;
    }

    public String getDvrEnd() {
        return dvrEnd;
    }

    public void setDvrEnd(String dvrEnd) {
        this.dvrEnd = dvrEnd;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPacketStart() {
        return packetStart;
    }

    public void setPacketStart(String packetStart) {
        this.packetStart = packetStart;
    }

    public String getPacketEnd() {
        return packetEnd;
    }

    public void setPacketEnd(String packetEnd) {
        this.packetEnd = packetEnd;
    }

    public String getUtcStart() {
        return utcStart;
    }

    public void setUtcStart(String utcStart) {
        this.utcStart = utcStart;
    }

    public String getUtcEnd() {
        return utcEnd;
    }

    public void setUtcEnd(String utcEnd) {
        this.utcEnd = utcEnd;
    }

    public ArrayList<ListofSubStreams> getListSubStreams() {
        return listSubStreams;
    }

    public void setListSubStreams(ArrayList<ListofSubStreams> listSubStreams) {
        this.listSubStreams = listSubStreams;
    }
}
