/*
 * Draws one day of a month grid as a custom view: a large day number in Persian digits in the
 * centre, and a smaller Gregorian or Islamic day number in the bottom-left corner, over a layered
 * background. The background is chosen from the selection, focus, today, Friday, event and holiday
 * flags. A caller fills the cell with setData, may then call setHasEvent and set the listeners,
 * and onDraw reads those fields on every redraw. Key presses, taps, long presses and flings become
 * callbacks on OnItemClick and OnItemLongClick; touches reach them through a GestureDetector for
 * which the cell itself is the listener.
 */
package com.galrebex.accounting.datewidget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.ArabicReshape;

import java.util.Calendar;

public class DateWidgetDayCell extends View implements GestureDetector.OnGestureListener
{
	/*java interface*/
	public interface OnItemClick
	{
		public void OnClick(DateWidgetDayCell item);
		/**
		 * nDirection is the code chosen in onFling: 1 leftward swipe, 2 rightward, 3 upward, 4
		 * downward.
		 */
		public void OnTouchMove(DateWidgetDayCell item, int nDirection);
	}
	public interface OnItemLongClick
	{
		public void onItemLongClick(DateWidgetDayCell item);
	}

	/**
	 * These sizes start in dip and are overwritten with whole pixels in the constructor, so after
	 * construction they hold pixel values.
	 */
	private int fLargeTextSize = 18;
	private float fCivilSmallTextSize = 9.5F;
	private float fArabicSmallTextSize = 11.5F;

	private int iMargin = 1;

	private int iCivilDateYear = 0;
	private int iPersianDateYear = 0;
	private int iIslamicDateYear = 0;

	/**
	 * Months are 1-based; getDate and getDateInMilis subtract 1 to match Calendar's 0-based
	 * months.
	 */
	private byte iCivilDateMonth = 0; // base 1 (1-12)
	private byte iPersianDateMonth = 0; // base 1 (1-12)
	private byte iIslamicDateMonth = 0; // base 1 (1-12)

	private byte iCivilDateDay = 0;   // base 1 (1-31)
	private byte iPersianDateDay = 0; // base 1 (1-31)
	private byte iIslamicDateDay = 0; // base 1 (1-31)

	/**
	 * The typefaces are static and shared by every cell; each new cell reloads both from assets
	 * and replaces them.
	 */
	private static Typeface persianTypeface;
	private static Typeface englishTypeface;

	/**
	 * Alpha values (0 to 255) for the overlay rectangle in drawDayView; the inactive value is
	 * larger, so out-of-month cells get a stronger overlay.
	 */
	private static final int iAlphaActiveBg = 2;
	private static final int iAlphaInactiveBg = 34;
	private static final int iAlphaInactiveText = 3;
	private static final int iAlphaInactiveSelectBg = 3;
	private static final int iAlphaInactiveSelectText = 136;

	private OnItemClick itemClick = null;
	private OnItemLongClick itemLongClick = null;

	private Paint pt = new Paint();
	private RectF rect = new RectF();
	private boolean bCivilDateAsOtherDate = true;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bFriday = false;
	private boolean bHoliday = false;
    private boolean bTouchedDown = false;
    private boolean bHasEvent = false;

    public void setHasEvent(boolean has)
	{
		// Depends on bIsActiveMonth, so this must be called after setData; a cell outside the
		// selected month never shows the event marker.
		bHasEvent = has && bIsActiveMonth;
	}

	public void setUnSelected()
	{
		this.setSelected(false);
	}

	public DateWidgetDayCell(Context context, int dWidth, int dHeight)
    {
        super(context);
        setFocusable(true);
		super.setLayoutParams(new LinearLayout.LayoutParams(dWidth, dHeight));
		mGestureDetector = new GestureDetector(this);

        Resources r = this.getResources();
        // The cast truncates: at density 1.5, 9.5 dip gives 14.25 and becomes 14 px, and 18 dip
        // becomes 27 px.
        fLargeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fLargeTextSize, r.getDisplayMetrics());
		fCivilSmallTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fCivilSmallTextSize, r.getDisplayMetrics());
		fArabicSmallTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fArabicSmallTextSize, r.getDisplayMetrics());
		iMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iMargin, r.getDisplayMetrics());

		persianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/BYEKAN.TTF");
		englishTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/irsans.ttf");
    }



	@Override
	public boolean isSelected()
	{
		return bSelected;
	}

	public boolean isActiveMonth()
	{
		return bIsActiveMonth;
	}

	@Override
	public void setSelected( boolean bSelected )
	{
		// Only stores the flag and does not request a redraw; the new state appears on the next
		// onDraw.
		if (this.bSelected != bSelected)
			this.bSelected = bSelected;
	}


	public void setData( int CivilDateYear, byte CivilDateMonth, byte CivilDateDay,
			int PersianDateYear, byte PersianDateMonth, byte PersianDateDay,
			int IslamicDateYear, byte IslamicDateMonth, byte IslamicDateDay,
			boolean bCivilDateAsOtherDate, boolean bToday, Boolean bIsHoliday, boolean bIsFridayHoliday, byte bSelectedMonth)
	{
		this.iCivilDateYear = CivilDateYear;
		this.iCivilDateMonth = CivilDateMonth;
		this.iCivilDateDay = CivilDateDay;

		this.iPersianDateYear = PersianDateYear;
		this.iPersianDateMonth = PersianDateMonth;
		this.iPersianDateDay = PersianDateDay;

		this.iIslamicDateYear = IslamicDateYear;
		this.iIslamicDateMonth = IslamicDateMonth;
		this.iIslamicDateDay = IslamicDateDay;

		this.bCivilDateAsOtherDate = bCivilDateAsOtherDate;
		// A cell counts as in the active month when its Persian month equals bSelectedMonth; the
		// Gregorian and Islamic months play no part in this.
		this.bIsActiveMonth = PersianDateMonth == bSelectedMonth ;
		this.bToday =  bToday;
		this.bFriday = bIsFridayHoliday;
		// Holidays outside the active month are dropped; bIsHoliday is a boxed Boolean, so passing
		// null throws NullPointerException on unboxing.
		this.bHoliday = bIsHoliday && this.bIsActiveMonth;
	}

	public void setItemClick(OnItemClick itemClick)
	{
		this.itemClick = itemClick;
	}

	public void setItemLongClick(OnItemLongClick onItemLongClick)
	{
		this.itemLongClick = onItemLongClick;
	}


	private int getTextHeight()
	{
		return (int) (-pt.ascent() + pt.descent() );
	}


	/**
	 * Resets only the display flags; the stored dates and listeners stay as they were.
	 */
	public void clear()
	{
		bSelected = false;
		bIsActiveMonth = false;
		bToday = false;
		bFriday = false;
		bHasEvent = false;
		bHoliday = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The superclass handles the key first, and its result is returned unchanged even when the
		// centre or Enter key fires a click.
		boolean bResult = super.onKeyDown(keyCode, event);
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				doItemClick();
				break;
		}
		return bResult;
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		return super.onKeyUp( keyCode, event );
	}

	public void doItemClick()
	{
		if( itemClick != null )
			itemClick.OnClick( this );
	}

	public void doItemMove(int nDirection)
	{
		if( itemClick != null )
			itemClick.OnTouchMove(this, nDirection);
	}

	@Override
	protected void onFocusChanged( boolean bFocused, int nDirection, Rect previouslyFocusedRect )
	{
		super.onFocusChanged( bFocused, nDirection, previouslyFocusedRect );
	}

	public Calendar getDate()
	{
		Calendar date = Calendar.getInstance();
		// clear() zeroes every field, so the result is midnight of that civil date in the default
		// time zone rather than the current time of day.
		date.clear();
		date.set(Calendar.YEAR, iCivilDateYear);
		// Example: a stored month of 3 becomes 2, which is Calendar.MARCH.
		date.set(Calendar.MONTH, iCivilDateMonth - 1);
		date.set(Calendar.DAY_OF_MONTH, iCivilDateDay);
		return date;
	}

	public long getDateInMilis()
	{
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(Calendar.YEAR, iCivilDateYear);
		date.set(Calendar.MONTH, iCivilDateMonth - 1);
		date.set(Calendar.DAY_OF_MONTH, iCivilDateDay);
		return date.getTimeInMillis();
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		if (itemLongClick != null)
			itemLongClick.onItemLongClick(this);

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// A tap ends any touched-down highlight before the click callback runs.
		bTouchedDown = false;
		doItemClick();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		bTouchedDown = false;

		// A fling needs more than 100 px of travel and more than 200 px/s of speed on one axis.
		// Horizontal checks run first, so a diagonal fling that passes both is reported as
		// horizontal. Example: start x 300, end x 150, velocityX -500 gives a difference of 150,
		// so direction 1.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
			doItemMove(1);
		} else
		if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
			doItemMove(2);
		} else
		if((e1.getY() - e2.getY()) > 100 && Math.abs(velocityY) > 200) {
			doItemMove(3);
		} else
		if((e2.getY() - e1.getY()) > 100 && Math.abs(velocityY) > 200) {
			doItemMove(4);
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true claims the gesture; the detector then goes on to report taps, long
		// presses and flings for it.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );

		rect.set( 0, 0, getWidth( ), getHeight( ) );
		// Pulls each edge in by 0.3 px; the text placement in drawDayNumber is measured from this
		// inset rectangle.
		rect.inset( (float) 0.3f, (float) 0.3f );

		boolean bIsFocus = IsViewFocused();

		drawDayView(canvas, bIsFocus);
		drawDayNumber(canvas, bIsFocus);
	}

	private void drawDayView(Canvas canvas, boolean bIsFocus) {
		// A fresh layered background is built on every draw, and both corner layers start
		// transparent so that only the current flags add markers.
		LayerDrawable background = (LayerDrawable) getResources().getDrawable(R.drawable.calendars_item_bg);
		background.setDrawableByLayerId(R.id.holiday_corner, getResources().getDrawable(android.R.color.transparent));
		background.setDrawableByLayerId(R.id.event_corner, getResources().getDrawable(android.R.color.transparent));

		// setAlpha keeps the paint's RGB, so the overlay uses the colour last set in drawDayNumber
		// (the default black on the first draw) at this low alpha.
		if (bIsActiveMonth)
			pt.setAlpha(iAlphaActiveBg);
		else
			pt.setAlpha(iAlphaInactiveBg);

		Drawable backgroundColor = null;
		// Priority: focused or selected, then today, then Friday, then the plain cell background.
		if (bIsFocus || bSelected) {
			backgroundColor = getResources().getDrawable(R.drawable.day_cell_selected_bg);
		} else {
			if (bToday)
				backgroundColor = getResources().getDrawable(R.drawable.day_cell_today_bg);
			else if (bFriday)
				backgroundColor = getResources().getDrawable(R.drawable.day_cell_holiday_bg);
			else
				backgroundColor = getResources().getDrawable(R.drawable.day_cell_bg);
		}
		if (bHasEvent)
			background.setDrawableByLayerId(R.id.event_corner, getResources().getDrawable(R.drawable.right_top));
		if (bHoliday)
			background.setDrawableByLayerId(R.id.holiday_corner, getResources().getDrawable(R.drawable.right_bottom));
		background.setDrawableByLayerId(R.id.main_bg, backgroundColor);
		setBackgroundDrawable(background);
		// The translucent overlay is drawn over the view's area before the text is drawn.
		canvas.drawRect( rect, pt);
	}

	public void drawDayNumber(Canvas canvas, boolean bIsFocus) {
        pt.setTypeface(persianTypeface);
        pt.setAntiAlias(true);
        pt.setShader(null);
        pt.setFakeBoldText(true);
        pt.setTextSize(fLargeTextSize);
        pt.setUnderlineText(false);
        String csIslamic = "";
        String csGregorian = "";
        String csPersian = "";
		final int mTextWidth;
		final int mTextBasePosition;
		final int mTextFocusWidth;
		final int mTextFocusHeight;

		// Only one of csGregorian and csIslamic is filled; the other stays empty and is never
		// drawn.
		csPersian = ArabicReshape.convertToArabicNumber(Integer.toString(iPersianDateDay) , ArabicReshape.persianDigits);
		if (bCivilDateAsOtherDate ) {
			//--- Gregorian date
			csGregorian = Integer.toString(iCivilDateDay);
		}
		else {
			//--- Hijri date
			csIslamic = ArabicReshape.convertToArabicNumber(Integer.toString(iIslamicDateDay), ArabicReshape.persianDigits);
		}

		// Centres the number. With right 100, width 100 and text width 20: x = 80 - (50 - 10) =
		// 40. With bottom 100, height 100, ascent -30 and descent 10 (text height 40): base 90, y
		// = 90 - (50 - 20) = 60, so the glyphs span 30 to 70.
		mTextWidth = (int) rect.right - (int)pt.measureText(csPersian);
		mTextBasePosition = (int) rect.bottom + (int) (-pt.ascent()) - getTextHeight();
		mTextFocusWidth = (int) rect.width() >> 1;
		mTextFocusHeight = (int) rect.height() >> 1;

        int x  = mTextWidth - (mTextFocusWidth - ((int) pt.measureText(csPersian) >> 1));
        int y = mTextBasePosition - (mTextFocusHeight - (getTextHeight() >> 1));
        pt.setColor(DayStyle.iNormalColorCornerText);

		canvas.drawText(csPersian, x, y, pt);

        // In the Islamic branch the Persian typeface stays set; only the size changes.
        if (bCivilDateAsOtherDate)
		{
			pt.setTypeface(englishTypeface);
			pt.setTextSize(fCivilSmallTextSize);
		}
		else
		{
			pt.setTextSize(fArabicSmallTextSize);
		}

        // Must come after the size change, because ascent and getTextHeight read the current
        // paint; this works out to bottom minus descent, so the small text sits on the bottom edge
        // and is then moved 4 margins right and up.
        int civilY = (int) rect.bottom + (int) (-pt.ascent() - getTextHeight());
        canvas.drawText(bCivilDateAsOtherDate ? csGregorian : csIslamic, (int) rect.left + iMargin * 4, civilY - iMargin * 4, pt);
	}


	public boolean IsViewFocused()
	{
		// The cell is drawn as focused while it has real focus or while bTouchedDown is set.
		return( isFocused() || bTouchedDown );
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes through the detector, which calls back into this class's gesture
		// methods.
		return mGestureDetector.onTouchEvent(event);
	}

	public int getCivilDateYear( )
	{
		return( iCivilDateYear );
	}

	public int getPersianDateYear( )
	{
		return( iPersianDateYear );
	}

	public int getIslamicDateYear( )
	{
		return( iIslamicDateYear );
	}

	public byte getPersianDateMonth()
	{
		return( iPersianDateMonth );
	}

	public byte getIslamicDateMonth()
	{
		return( iIslamicDateMonth );
	}
	public byte getCivilDateDay()
	{
		return( iCivilDateDay );
	}

	public byte getPersianDateDay()
	{
		return( iPersianDateDay );
	}

	public byte getIslamicDateDay()
	{
		return( iIslamicDateDay );
	}

	public int getCivilDateMonth( )
	{
		return( iCivilDateMonth );
	}


	GestureDetector mGestureDetector;

	public void setCivilDateMonth(byte civilDateMonth) {
		iCivilDateMonth = civilDateMonth;
	}
}
