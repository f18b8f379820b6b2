/*
 * All five log methods have empty bodies, so calls such as those in PictureUtility produce no
 * output.
 */
package com.elvitro.cybetec.util;

public class TOLog {

    private static final boolean ALLOW_LOG = false;
    public static final String TAG = "cybetec";
    private static final int LOG_LENGTH = 4000;

    public static void d(String msg){
    }

    public static void i(String msg){
    }

    public static void w(String msg){
    }

    public static void v(String msg){
    }

    public static void e(String msg){
    }

}
