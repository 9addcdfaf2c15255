/*
 * Byte codes for map display modes, where zero means no type and one through four name the drawn
 * kinds.
 */
package com.galrebex.accounting.helper;

/**
 * Constants identifying each map type.
 */
public class MapTypes {
    public static final byte NONE = 0;
    public static final byte NORMAL = 1;
    public static final byte HYBRID = 2;
    public static final byte SATELLITE = 3;
    public static final byte TERRAIN = 4;

}
