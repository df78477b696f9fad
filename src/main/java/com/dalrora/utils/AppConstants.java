/*
 * Shared static values: an app package download location, a support contact number, and the unit
 * names offered by default.
 */
package com.dalrora.utils;

public class AppConstants {

    public static String APK_URL = "https://estimations-app.example/public/estimations.apk";
    public static String WHATSAPP_SUPPORT_NUMBER = "+910000000000";

    public static String[] defaultUnits = {"Piece", "Bag", "Theli", "Box", "Ton", "Kg.", "Pound", "Ltr.", "Meter", "Inch", "Feet", "Cm.", "Sq.Ft."};
}
