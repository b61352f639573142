/*
 * Holds a camera's uuid, ip and type as public strings, each starting empty rather than null.
 */
package com.alnoVo.beanClasses;

public class Camerabean {
    public String uuid = "";
    public String ip ="";


    public String cameraType = "";

}
