/*
 * Static profile of the local user. id is the current millisecond time followed by a random number
 * from 1 to 1000.
 */
package com.daltetia.Model;

public class User {

    /**
     * With time 1000 and a draw of 42 the result is "100042". There is no separator, so the length
     * varies.
     */
    public static String id = "" + System.currentTimeMillis() + ((int) (Math.random() * (1000 - 1 + 1) + 1));
    public static String userid = "user" + ((int) (Math.random() * (1000 - 1 + 1) + 1));

    public static String username = "安卓Android";
    public static String avator = "";
    public static String sex = "";
    public static String role = "2";
    public static String ip = "127.0.0.1";
    public static String video = "off";
    public static String mic = "off";
    public static String whiteboard = "off";
    public static String sharescreen = "off";
    public static String gaopaiyi = "off";
    public static String room = "room2";
    public static String device = "mobile";
    public static String gag = "off";

}
