/*
 * Serializable record of one alert slot: a day, a time slot, a camera id and an on/off flag, all
 * held as strings and set only through setters.
 */
package com.belremex.BeanClasses;

import java.io.Serializable;

public class AlertSlotsBean implements Serializable {


    String selectedDay;
    String timeSlot;
    String camID;
    /**
     * The flag is kept as text and starts as "true", while the other three fields start null.
     */
    String onoff = "true";

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getCamID() {
        return camID;
    }

    public void setCamID(String camID) {
        this.camID = camID;
    }

    public String getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(String selectedDay) {
        this.selectedDay = selectedDay;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

}
