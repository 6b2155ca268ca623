package com.calradex.utils;

public class Constants {
    // push channel id, sent as deviceToken at login
    public static String ChannelId = "";
    // the device's last known location, sent with registrations
    public static double currentLatitude;
    public static double currentLongitude;
}
