package com.jedi.cabbagesdk.base;

/**
 * Values shared by the module and the channel: set at process start by CabbageApplication and
 * CabbageMiitHelper.
 */
public class CabbageSDKAPP {
    public static String gameID;
    public static String thirdChannelID;
    public static String oaid;
    public static String vaid;
    public static String aaid;
}
