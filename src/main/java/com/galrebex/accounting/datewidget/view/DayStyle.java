/*
 * Holds colours as ARGB constants in 0xAARRGGBB form, and static pickers that return a colour from
 * day flags. Each picker tests its flags in a fixed order, and the first true flag decides the
 * result. A fixed string table, built once when the class loads, is looked up by index through
 * getWeekDayName. DateWidgetDayCell reads iNormalColorCornerText directly for its day number.
 */
package com.galrebex.accounting.datewidget.view;

public class DayStyle
{
    static public final int iColorBkg               = 0xFF888888;
    static public final int iColorBkgFocusLight     = 0xFFFFDDBB;
    static public final int iColorBkgFocusDark      = 0xFFAA5500;
    static public final int iColorBkgToday          = 0xFF88BB88;
    static public final int iColorBkgHoliday        = 0xFFFF0000;
    static public final int iColorBkgSelectedLight  = 0xFFBBDDFF;
    static public final int iColorBkgSelectedDark   = 0xFF225599;

    static public final int iSelectedColorCornerText = 0xFF000000;
    static public final int iSelectedColorCenterText = 0xFF000000;
    static public final int iNormalColorCenterText  = 0xFFF1F1F1;
    static public final int iTodayColorCornerText   = 0xFFFFFFFF;
    static public final int iTodayColorCenterText   = 0xFFFFFFFF;
    static public final int iNormalCornerColorText  = 0xFFB6B6B6;
    static public final int iNormalColorCornerText  = 0xFFB6B6B6;
    static public final int iFridayColorCornerText  = 0xFF000000;
    static public final int iFridayColorCenterText  = 0xFFF1F1F1;
    static public final int iColorFrameHeader       = 0xFF666666;
    static public final int iColorTextHeader        = 0xFF565656;
    static public final int iColorFrameHeaderHoliday= 0xFFFFFFFF;
    static public final int iColorTextHoliday       = 0x00BF050A;
    static public final int iColorTextSelected      = 0xFF000000;

    /**
     * Built once, when the class is initialised, and shared by all callers.
     */
    private static final String vecStrWeekDayNames[] = getWeekDayNames();

	/**
	 * Indexes 0 to 6 return strings and 7 to 9 return null; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getWeekDayName( int iDayOfWeek )
	{
		return( vecStrWeekDayNames[iDayOfWeek] );
	}

	/**
	 * Today takes precedence over the Friday flag; with neither set, the plain grey background is
	 * returned.
	 */
	public static int getColorBkg( boolean bIsFridayColor, boolean bToday )
	{
		if( bToday )
			return( iColorBkgToday );
		else if( bIsFridayColor )
			return( iColorBkgHoliday );
		else
			return( iColorBkg );
	}

	/**
	 * Selected beats today, and today beats holiday; for example, a selected holiday that is also
	 * today gets the selected colour.
	 */
	public static int getColorCenterText( boolean bIsHoliday, boolean bToday, boolean bSelected )
	{
		if( bSelected )
			return( iSelectedColorCenterText );
		else if( bToday )
			return( iTodayColorCenterText );
		else if( bIsHoliday )
			return( iFridayColorCenterText );
		else
			return( iNormalColorCenterText );
	}

	/**
	 * Uses the same priority as getColorCenterText, but picks from the corner-text colours.
	 */
	public static int getColorCornerText( boolean bIsHoliday, boolean bToday, boolean bSelected )
	{
		if( bSelected )
			return( iSelectedColorCornerText );
		else if( bToday )
			return( iTodayColorCornerText );
		else if( bIsHoliday )
			return( iFridayColorCornerText );
		else
			return( iNormalColorCornerText );
	}


	public static int getColorFrameHeader( boolean bIsFriday )
	{
		if( bIsFriday )
			return( iColorFrameHeaderHoliday );
		else
			return( iColorFrameHeader );
	}

	public static int getColorTextHeader( boolean bIsFriday )
	{
		if( bIsFriday )
			return( iColorTextHeader );
		else
			return( iColorTextHeader );
	}

	private static String[] getWeekDayNames()
	{
		// The table has ten slots: seven non-null literals followed by three nulls.
		String vecStrNames[] =
			{
					"\u062c\u0645\u0639\u0647",
					"\u067e\u0646\u0686 \u0634\u0646\u0628\u0647",
					"\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647",
					"\u0633\u0647 \u0634\u0646\u0628\u0647",
					"\u062f\u0648\u0634\u0646\u0628\u0647",
					"\u06cc\u06a9\u0634\u0646\u0628\u0647",
					"\u0634\u0646\u0628\u0647",
					null,
					null,
					null,
			};
		return( vecStrNames );
	}
}
