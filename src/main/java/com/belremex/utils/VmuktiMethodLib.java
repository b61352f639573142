package com.belremex.utils;

/**
 * Values handed between screens: playlink is the file or URL PlayerActivity plays.
 */
public class VmuktiMethodLib {
    /**
     * "" until a screen sets it. The value stays for the life of the process.
     */
    public static String playlink = "";
}
