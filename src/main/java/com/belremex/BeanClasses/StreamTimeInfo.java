/*
 * Serializable holder of a stream's start time, end time and duration as longs.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;

public class StreamTimeInfo implements Serializable {

    public long starting_time;
    public long ending_time;
    /**
     * Stored as given; nothing computes it from ending_time minus starting_time, so the three
     * values can disagree.
     */
    public long duration;

    public StreamTimeInfo(long starting_time, long ending_time, long duration) {
        this.starting_time = starting_time;
        this.ending_time = ending_time;
        this.duration = duration;

    }

    /**
     * Leaves all three fields at 0, to be filled through the setters.
     */
    public StreamTimeInfo() {

    }

    public long getStartingTime() {
        return starting_time;
    }

    public void setStartingTime(long strmStartTime) {
        this.starting_time = strmStartTime;
    }

    public long getEndingTime() {
        return ending_time;
    }

    public void setEndingTime(long strmEndTime) {
        this.ending_time = strmEndTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long strmDuration) {
        this.duration = strmDuration;
    }
}
