/*
 * Byte codes for marker tints, numbered one through ten in alphabetical order of the color name.
 */
package com.galrebex.accounting.helper;

/**
 * Constants identifying each marker color.
 */
public class MarkerColors
{
    /**
     * Zero is kept apart from the real colors to mean that no color was chosen.
     */
    public static final byte NONE = 0;
    public static final byte AZURE = 1;
    public static final byte BLUE = 2;
    public static final byte CYAN = 3;
    public static final byte GREEN = 4;
    public static final byte MAGENTA = 5;
    public static final byte ORANGE = 6;
    public static final byte RED = 7;
    public static final byte ROSE = 8;
    public static final byte VIOLET = 9;
    public static final byte YELLOW = 10;
}
