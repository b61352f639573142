/*
 * Stores and reads the app's location, booth, operator and distance values in one private
 * SharedPreferences file. Each setter opens a new editor, puts one key and saves it; the setters
 * for the 30 and 15 coordinates save with apply and the rest with commit. Getters return "0" for
 * an unset coordinate or distance, empty text for operator and booth values, and false for the
 * login flag.
 */
package com.alnoVo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrenceHelper {

    /**
     * Every instance opens this same file, so a value written through one is read by all the
     * others.
     */
    private static final String APP_SHARED_PREF = "myPref";

    /**
     * These key strings, not the constant names, identify stored values; changing one leaves
     * values saved under the old string unreachable.
     */
    private static final String KEY_LATITUDE = "latitude1";
    private static final String KEY_LONGITUDE = "longitude1";
    private static final String KEY_LATITUDE_BEFORE_30 = "latitude_30_1";
    private static final String KEY_LONGITUDE_BEFORE_30 = "longitude_30_1";
    private static final String KEY_LATITUDE_BEFORE_15 = "latitude_15_1";
    private static final String KEY_LONGITUDE_BEFORE_15 = "longitude_15_1";
    private static final String KEY_OPERATOR_NAME = "operator_name";
    private static final String KEY_OPERATOR_MOBILE = "operator_mobile1";
    private static final String KEY_OPERATOR_STATE = "operator_state1";
    private static final String KEY_OPERATOR_DISTRICT = "operator_district";
    private static final String KEY_OPERATOR_AC_NUMBER = "operator_ac_number1";
    private static final String KEY_OPERATOR_PS_NUMBER = "operator_ps_number1";
    private static final String KEY_BOOTH_LATITUDE = "booth_latitude1";
    private static final String KEY_BOOTH_LONGITUDE = "booth_longitude1";
    private static final String KEY_BOOTH_LOCATION = "booth_location1";
    private static final String KEY_IS_OPERATOR_LOGIN_SUCCESS = "isOperatorLogin1";
    private static final String KEY_DISTANCE_BEFORE_30 = "distance_30_1";
    private static final String KEY_DISTANCE_BEFORE_15 = "distance_15_1";
    private static final String KEY_DISTANCE_BEFORE_0 = "distance_0_1";
    private static final String KEY_OPERATOR_CAMERA_ID = "operator_camera_id";
    private static final String KEY_OPERATOR_STATE_ID = "operator_state_id";


    /**
     * Opened once in the constructor; every getter reads from it.
     */
    SharedPreferences pref;
    /**
     * Holds only the last setter's editor; each setter makes a fresh one first, so nothing stays
     * pending between calls.
     */
    SharedPreferences.Editor edit;

    /**
     * MODE_PRIVATE keeps the file readable only by this app; cxt is not kept after this call.
     */
    public PrefrenceHelper(Context cxt) {
        pref = cxt.getSharedPreferences(APP_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public void setLatitude(String latitude){
        edit = pref.edit();
        edit.putString(KEY_LATITUDE,latitude);
        // commit writes to disk before it returns; its success result is ignored.
        edit.commit();
    }

    public String getLatitude(){
        // Returns the string "0" until a latitude is saved, so parsing it as a number gives 0
        // instead of failing.
        return pref.getString(KEY_LATITUDE,"0");
    }

    public void setLatitude30(String latitude){
        edit = pref.edit();
        edit.putString(KEY_LATITUDE_BEFORE_30,latitude);
        // apply updates memory at once and writes to disk in the background, so the next getter
        // already sees the value.
        edit.apply();
    }

    public String getLatitude30(){
        return pref.getString(KEY_LATITUDE_BEFORE_30,"0");
    }

    public void setLongitude30(String longitude){
        edit = pref.edit();
        edit.putString(KEY_LONGITUDE_BEFORE_30,longitude);
        edit.apply();
    }

    public String getLongitude30(){
        return pref.getString(KEY_LONGITUDE_BEFORE_30,"0");
    }

    public void setLongitude15(String longitude){
        edit = pref.edit();
        edit.putString(KEY_LONGITUDE_BEFORE_15,longitude);
        edit.apply();
    }

    public String getLongitude15(){
        return pref.getString(KEY_LONGITUDE_BEFORE_15,"0");
    }

    public void setLatitude15(String latitude){
        edit = pref.edit();
        edit.putString(KEY_LATITUDE_BEFORE_15,latitude);
        edit.apply();
    }

    public String getLatitude15(){
        return pref.getString(KEY_LATITUDE_BEFORE_15,"0");
    }

    public void setLongitude(String longitude){
        edit = pref.edit();
        edit.putString(KEY_LONGITUDE,longitude);
        edit.commit();
    }

    public String getLongitude(){
        return pref.getString(KEY_LONGITUDE,"0");
    }

    public void setOperatorName(String name){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_NAME,name);
        edit.commit();
    }

    public String getOperatorName(){
        // Empty until setOperatorName runs, so isEmpty tells whether a name was saved.
        return pref.getString(KEY_OPERATOR_NAME,"");
    }

    public void setOperatorMobile(String mobile){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_MOBILE,mobile);
        edit.commit();
    }

    public String getOperatorMobile(){
        return pref.getString(KEY_OPERATOR_MOBILE,"");
    }

    public void setOperatorState(String state){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_STATE,state);
        edit.commit();
    }

    public String getOperatorState(){
        return pref.getString(KEY_OPERATOR_STATE,"");
    }

    public void setOperatorDistrict(String district){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_DISTRICT,district);
        edit.commit();
    }

    public String getOperatorDistrict(){
        return pref.getString(KEY_OPERATOR_DISTRICT,"");
    }

    public void setOperatorACNumber(String number){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_AC_NUMBER,number);
        edit.commit();
    }

    public String getOperatorACNumber(){
        return pref.getString(KEY_OPERATOR_AC_NUMBER,"");
    }

    public void setOperatorPSNumber(String number){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_PS_NUMBER,number);
        edit.commit();
    }

    public String getOperatorPSNumber(){
        return pref.getString(KEY_OPERATOR_PS_NUMBER,"");
    }

    public void setBoothLatitude(String latitude){
        edit = pref.edit();
        edit.putString(KEY_BOOTH_LATITUDE,latitude);
        edit.commit();
    }

    public String getBoothLatitude(){
        // Unlike getLatitude this defaults to empty text, which Double.parseDouble rejects with
        // NumberFormatException, so check it before parsing.
        return pref.getString(KEY_BOOTH_LATITUDE,"");
    }

    public void setBoothLongitude(String longitude){
        edit = pref.edit();
        edit.putString(KEY_BOOTH_LONGITUDE,longitude);
        edit.commit();
    }

    public String getBoothLongitude(){
        return pref.getString(KEY_BOOTH_LONGITUDE,"");
    }

    public void setBoothLocation(String location){
        edit = pref.edit();
        edit.putString(KEY_BOOTH_LOCATION,location);
        edit.commit();
    }

    public String getBoothLocation(){
        return pref.getString(KEY_BOOTH_LOCATION,"");
    }

    /**
     * The one boolean entry; every other setter stores a string.
     */
    public void setOperatorLoginSuccess(boolean isOperatorLoginSuccess){
        edit = pref.edit();
        edit.putBoolean(KEY_IS_OPERATOR_LOGIN_SUCCESS,isOperatorLoginSuccess);
        edit.commit();
    }

    public boolean isOperatorLoginSuccess(){
        // false while nothing is saved under this key.
        return pref.getBoolean(KEY_IS_OPERATOR_LOGIN_SUCCESS,false);
    }

    public void setDistanceBefore30(String distance){
        edit = pref.edit();
        edit.putString(KEY_DISTANCE_BEFORE_30,distance);
        edit.commit();
    }

    /**
     * Distances default to "0" like the coordinates, so an unset distance reads as zero.
     */
    public String getDistanceBefore30(){
        return pref.getString(KEY_DISTANCE_BEFORE_30,"0");
    }

    public void setDistanceBefore15(String distance){
        edit = pref.edit();
        edit.putString(KEY_DISTANCE_BEFORE_15,distance);
        edit.commit();
    }

    public String getDistanceBefore15(){
        return pref.getString(KEY_DISTANCE_BEFORE_15,"0");
    }

    public void setDistanceBefore0(String distance){
        edit = pref.edit();
        edit.putString(KEY_DISTANCE_BEFORE_0,distance);
        edit.commit();
    }

    public String getDistanceBefore0(){
        return pref.getString(KEY_DISTANCE_BEFORE_0,"0");
    }

    /**
     * Stored as text; a caller that needs a number must parse it and handle the empty default.
     */
    public void setOperatorCameraId(String cameraId){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_CAMERA_ID,cameraId);
        edit.commit();
    }

    public String getOperatorCameraId(){
        return pref.getString(KEY_OPERATOR_CAMERA_ID,"");
    }

    /**
     * Empty by default; held under its own key, apart from the value setOperatorState stores.
     */
    public void setOperatorStateId(String id){
        edit = pref.edit();
        edit.putString(KEY_OPERATOR_STATE_ID,id);
        edit.commit();
    }

    public String getOperatorStateId(){
        return pref.getString(KEY_OPERATOR_STATE_ID,"");
    }



}
