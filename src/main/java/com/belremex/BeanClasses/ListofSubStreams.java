/*
 * Serializable record of one sub-stream segment: start and end values, start and end dates and
 * times, a duration and a URL date string, all public strings set together by the constructor.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;

public class ListofSubStreams implements Serializable {

    /**
     * The capitalised fields are assigned without this. because their parameter names are
     * lowercase.
     */
    public String Start = "";
    public String End = "";
    public String StartDate = "";
    public String EndDate = "";
    public String duration = "";
    public String urldate = "";
    public String StartTime = "";
    public String EndTime = "";

    /**
     * All eight parameters are strings, so swapping two in a call still compiles; the order is
     * start, end, startDate, endDate, duration, urldate, startTime, endTime, and each argument
     * lands in the field of the same name.
     */
    public ListofSubStreams(String start, String end,
                            String startDate, String endDate,
                            String duration, String urldate, String startTime, String endTime) {
        Start = start;
        End = end;
        StartDate = startDate;
        EndDate = endDate;
        this.duration = duration;
        this.urldate = urldate;
        StartTime = startTime;
        EndTime = endTime;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }


    public String getUrldate() {
        return urldate;
    }

    public void setUrldate(String urldate) {
        this.urldate = urldate;
    }


    public String getStart() {
        return Start;
    }

    public void setStart(String start) {
        Start = start;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }


}
