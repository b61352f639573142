/*
 * Pairs a mobile number string with a validity flag that starts false; the setters store what they
 * are given and check nothing.
 */
package com.alnoVo.beanClasses;

public final class MobileNumber {

    boolean isValid = false;
    String mobileNumber="";

    public MobileNumber() {
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
