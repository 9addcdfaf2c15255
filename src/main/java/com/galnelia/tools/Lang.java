package com.galnelia.tools;

/**
 * Language codes the month view understands. The app opens it in Persian ("fa").
 */
public class Lang {

    public static String Language_Fa = "fa";
    public static String Language_En = "en";
    public static String Language_FR = "fr";
    public static String Language_GM = "de";
    public static String Language_SP = "es";
    public static String Language_DU = "nl";
}
