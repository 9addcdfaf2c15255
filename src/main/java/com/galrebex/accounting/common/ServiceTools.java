package com.galrebex.accounting.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.Foursquare.FsqVenue;
import com.galrebex.accounting.R;
import com.galrebex.accounting.datewidget.util.cal.CivilDate;
import com.galrebex.accounting.datewidget.util.cal.DateConverter;
import com.galrebex.accounting.datewidget.util.cal.PersianDate;
import com.galrebex.accounting.reports.ReportUtils;
import com.galrebex.accounting.webService.RequestSender;
import com.galrebex.accounting.widget.AnimatedExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Shared helpers: money text, dialogs, view geometry, Persian dates, device calendar events and
 * small system checks.
 */
public class ServiceTools {

    /**
     * Values of TypeDialogProgress while a backup is being uploaded or downloaded.
     */
    public static int DialogProgressUpload = 1;
    public static int DialogProgressDownload = 2;
    /**
     * True while a backup upload or download runs; TypeDialogProgress then says which one, so a
     * screen that lays itself out again can show the matching progress dialog.
     */
    public static boolean StatusDialogProgress = false;
    public static int TypeDialogProgress = 0;

    /**
     * Where a tablet popup opens relative to the view it belongs to (getDirectionArrow).
     */
    private static final int POPUP_LEFT = 0;
    private static final int POPUP_RIGHT = 1;
    private static final int POPUP_BELOW = 2;
    private static final int POPUP_ABOVE = 3;

    private static AlertDialog transferDialog;

    /**
     * Callback of a dialog button; the dialog is passed so the listener can dismiss it.
     */
    public interface DialogClickListener {
        void onClickListner(AlertDialog dialog);
    }

    /*region Money*/

    /**
     * Groups the digits in threes with commas: "1234567" gives "1,234,567" and "-1234.5" gives
     * "-1,234.5". Commas already in the text are removed first, so formatting twice gives the
     * same text. null gives "".
     */
    public static String GetMoneyFormat(String value) {
        if (value == null) {
            return "";
        }
        value = value.replace(",", "").trim();
        if (value.length() == 0) {
            return value;
        }
        String sign = "";
        if (value.startsWith("-")) {
            sign = "-";
            value = value.substring(1);
        }
        String fraction = "";
        int dot = value.indexOf('.');
        if (dot >= 0) {
            fraction = value.substring(dot);
            value = value.substring(0, dot);
        }
        StringBuilder sb = new StringBuilder();
        int len = value.length();
        for (int i = 0; i < len; i++) {
            sb.append(value.charAt(i));
            int rest = len - 1 - i;
            if (rest > 0 && rest % 3 == 0) {
                sb.append(',');
            }
        }
        return sign + sb + fraction;
    }

    /**
     * The plain number of a formatted amount: commas and spaces are removed and Persian digits
     * become 0-9, so "۱,۲۳۴" gives "1234". null gives "".
     */
    public static String ReturnMoneyFormat(String value) {
        if (value == null) {
            return "";
        }
        return ReportUtils.toEnglishDigit(value.replace(",", "").replace(" ", "").trim());
    }

    /**
     * A watcher that keeps the field's text grouped with commas as the user types. It detaches
     * itself while it rewrites the text and puts the cursor back at the end.
     */
    public static TextWatcher MoneySplitter(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.removeTextChangedListener(this);
                editText.setText(GetMoneyFormat(s.toString()));
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * 12.345 gives 12.35.
     */
    public static double roundTwoDecimals(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /*endregion*/

    /*region Dialogs*/

    /**
     * A dialog with a title, the given view and two buttons. OK runs listener; Cancel dismisses.
     * width is the dialog width in pixels, or 0 for the default width.
     */
    public static void OpenDialogAlert(Activity activity, int width, View view, String title,
                                       String okText, String cancelText,
                                       DialogClickListener listener) {
        OpenDialogAlert(activity, width, view, title, okText, cancelText, listener, null);
    }

    /**
     * As above; Cancel runs cancelListener, or just dismisses when it is null.
     */
    public static void OpenDialogAlert(Activity activity, int width, View view, String title,
                                       String okText, String cancelText,
                                       DialogClickListener listener,
                                       DialogClickListener cancelListener) {
        showDialog(activity, width, title, view, null, okText, cancelText, listener,
                cancelListener, true);
    }

    /**
     * A dialog asking about a permission. An empty cancelText hides the Cancel button, and with
     * notCancelable the back key and outside touches do not close it, so only OK does.
     */
    public static void PermisionAlertDialog(Activity activity, int width, View view, String title,
                                            String okText, String cancelText,
                                            boolean notCancelable,
                                            DialogClickListener listener) {
        showDialog(activity, width, title, view, null, okText, cancelText, listener, null,
                !notCancelable);
    }

    /**
     * A message with a single OK button that closes it.
     */
    public static AlertDialog OpenDialogAlertWithoutView(Activity activity, int width,
                                                         String message, String title) {
        return OpenDialogAlertWithoutView(activity, width, message, title, null);
    }

    /**
     * A message with a single OK button that runs listener (or closes the dialog when listener
     * is null).
     */
    public static AlertDialog OpenDialogAlertWithoutView(Activity activity, int width,
                                                         String message, String title,
                                                         DialogClickListener listener) {
        return showDialog(activity, width, title, null, message,
                activity.getString(R.string.Ok), "", listener, null, true);
    }

    /**
     * A spinning progress with a message, already shown. The caller dismisses it.
     */
    public static AlertDialog OpenDialogCircleProgressWitoutView(Context context, int width,
                                                                 String message, String title) {
        return showProgress(context, width, title, message, false);
    }

    /**
     * A spinning progress with a message, already shown, for the backup screen. llMain and
     * modePage (the screen's layout and mode) do not change it; width sizes it as for the other
     * dialogs.
     */
    public static AlertDialog OpenDialogCircleProgress(Context context, int width, LinearLayout llMain,
                                                       String message, int modePage) {
        return showProgress(context, width, "", message, false);
    }

    /**
     * The progress of a backup upload or download. It replaces any earlier one and is closed
     * when that transfer ends.
     */
    public static void OpenDialogProgress(Context context, int width, LinearLayout llMain,
                                          String message) {
        if (transferDialog != null && transferDialog.isShowing()) {
            transferDialog.dismiss();
        }
        transferDialog = showProgress(context, width, "", message, true);
        transferDialog.setCancelable(false);
    }

    /**
     * Act_Settings calls this as it closes. No caller shows what the dialog should hold, and a
     * dialog cannot be shown on a closing screen, so nothing is shown.
     */
    public static void ShowDialogChange(Context context, int modeDevice, int type, int position) {
    }

    private static AlertDialog showDialog(Context context, int width, String title, View view,
                                          String message, String okText, String cancelText,
                                          final DialogClickListener okListener,
                                          final DialogClickListener cancelListener,
                                          boolean cancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView;
        if (view != null) {
            dialogView = inflater.inflate(R.layout.dialog_alert_change_with_view, null);
            ViewGroup content = (ViewGroup) dialogView.findViewById(R.id.ll_main_alert);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view);
        } else {
            dialogView = inflater.inflate(R.layout.dialog_alert_change, null);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage_Allert);
            tvMessage.setText(message);
            setFont(tvMessage);
        }
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle_alert);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk_alert);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

        if (title == null || title.length() == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        btnOk.setText(okText);
        btnOk.setTextColor(context.getResources().getColor(R.color.default_galrebex_color));
        if (cancelText == null || cancelText.length() == 0) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
        }
        setFont(tvTitle);
        setFont(btnOk);
        setFont(btnCancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Dialog);
        builder.setView(dialogView);
        builder.setCancelable(cancelable);
        final AlertDialog dialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClickListner(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClickListner(dialog);
                } else {
                    dialog.dismiss();
                }
            }
        });
        show(dialog, width);
        return dialog;
    }

    private static AlertDialog showProgress(Context context, int width, String title,
                                            String message, boolean horizontal) {
        int padding = convertDipToPixels(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        ProgressBar progressBar = horizontal
                ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                : new ProgressBar(context);
        progressBar.setIndeterminate(true);

        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextColor(Color.BLACK);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvMessage.setPadding(padding, 0, padding, 0);
        setFont(tvMessage);

        if (horizontal) {
            layout.addView(tvMessage);
            layout.addView(progressBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            layout.addView(progressBar);
            layout.addView(tvMessage);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                android.R.style.Theme_Holo_Light_Dialog);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        show(dialog, width);
        return dialog;
    }

    private static void show(AlertDialog dialog, int width) {
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        if (width > 0 && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static void setFont(TextView textView) {
        Typeface font = BaseActivity.font_yekan;
        if (font != null && textView != null) {
            textView.setTypeface(font);
        }
    }

    /*endregion*/

    /*region Views*/

    /**
     * Rounds down, so 10 dp at density 1.5 gives 15 px.
     */
    public static int convertDipToPixels(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * x of the view inside its window's root view.
     */
    public static int getRelativeLeft(View view) {
        if (view.getParent() == view.getRootView() || !(view.getParent() instanceof View)) {
            return view.getLeft();
        }
        return view.getLeft() + getRelativeLeft((View) view.getParent());
    }

    /**
     * y of the view inside its window's root view.
     */
    public static int getRelativeTop(View view) {
        if (view.getParent() == view.getRootView() || !(view.getParent() instanceof View)) {
            return view.getTop();
        }
        return view.getTop() + getRelativeTop((View) view.getParent());
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2) of the activity.
     */
    public static int getscrOrientation(Context context, Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * The row view of a group while it is on screen, else null.
     */
    public static View getGroupViewExpand(AnimatedExpandableListView listView, int groupPosition) {
        long packed = AnimatedExpandableListView.getPackedPositionForGroup(groupPosition);
        return getVisibleChild(listView, listView.getFlatListPosition(packed));
    }

    /**
     * The row view of a child while it is on screen, else null.
     */
    public static View getChildViewExpand(AnimatedExpandableListView listView, int groupPosition,
                                          int childPosition) {
        long packed = AnimatedExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        return getVisibleChild(listView, listView.getFlatListPosition(packed));
    }

    private static View getVisibleChild(AnimatedExpandableListView listView, int flatPosition) {
        int index = flatPosition - listView.getFirstVisiblePosition();
        if (flatPosition < 0 || index < 0 || index >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(index);
    }

    /**
     * Where a tablet popup of popupWidth x popupHeight opens next to the view at (left, top) of
     * size viewWidth x viewHeight: on its left if it fits there, else on its right, else below,
     * else above. The result is passed on to InitPopupActivity.
     */
    public static int getDirectionArrow(Context context, int left, int top, int popupWidth,
                                        int popupHeight, int viewWidth, int viewHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (left - popupWidth >= 0) {
            return POPUP_LEFT;
        }
        if (left + viewWidth + popupWidth <= metrics.widthPixels) {
            return POPUP_RIGHT;
        }
        if (top + viewHeight + popupHeight <= metrics.heightPixels) {
            return POPUP_BELOW;
        }
        return POPUP_ABOVE;
    }

    /**
     * Places the popup llMain (popupWidth x popupHeight) inside the full-screen llTransparent,
     * next to the view at (left, top) of size viewWidth x viewHeight on the side direction gives,
     * kept on screen. Then the popup area and its title bar are shown.
     */
    public static void InitPopupActivity(Context context, LinearLayout llTransparent,
                                         LinearLayout llMain, RelativeLayout rvTitleBar,
                                         LinearLayout llBottom, int popupWidth, int popupHeight,
                                         int left, int top, int viewWidth, int viewHeight,
                                         int direction) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int x, y;
        if (direction == POPUP_LEFT || direction == POPUP_RIGHT) {
            x = direction == POPUP_LEFT ? left - popupWidth : left + viewWidth;
            y = top + viewHeight / 2 - popupHeight / 2;
        } else {
            x = left + viewWidth / 2 - popupWidth / 2;
            y = direction == POPUP_BELOW ? top + viewHeight : top - popupHeight;
        }
        x = Math.max(0, Math.min(x, metrics.widthPixels - popupWidth));
        y = Math.max(0, Math.min(y, metrics.heightPixels - popupHeight));

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llMain.getLayoutParams();
        params.width = popupWidth;
        params.height = popupHeight;
        params.setMargins(x, y, 0, 0);
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.LEFT | Gravity.TOP;
        }
        llMain.setLayoutParams(params);
        llTransparent.setGravity(Gravity.LEFT | Gravity.TOP);
        llTransparent.setVisibility(View.VISIBLE);
        if (rvTitleBar != null) {
            rvTitleBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the popup screen the context belongs to.
     */
    public static void FinishRunActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /*endregion*/

    /*region Images and files*/

    /**
     * A circle cut from the middle of the bitmap; null stays null.
     */
    public static Bitmap RoundImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f,
                (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * The image file scaled down by powers of two until it is no larger than the screen, or null
     * when it cannot be read.
     */
    public static Bitmap getBitmap(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        while (bounds.outWidth / sample > max || bounds.outHeight / sample > max) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Turns the photo upright as its EXIF orientation says. Without EXIF data (or on a read
     * error) the bitmap is returned as it is.
     */
    public static Bitmap Rotate(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static boolean ExistFile(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Copies source over destination.
     */
    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Would send the .db backup to the vendor's service that turns it into an iPhone backup
     * (name + ".bak"). No address of that service appears anywhere in the app, so the upload
     * cannot start: the screen gets the upload-failure message, as when the service is
     * unreachable. A "temp_" copy made for the conversion is deleted; a backup from the list is
     * kept.
     */
    public static void StartConvertBackupToIos(String name, Context context, Activity activity,
                                               int page, File file, FragmentManager fragmentManager,
                                               int width, LinearLayout llMain, int modePage) {
        StatusDialogProgress = false;
        if (file != null && file.getName().startsWith("temp_")) {
            file.delete();
        }
        OpenDialogAlertWithoutView(activity, width,
                context.getString(R.string.str_message_error_upload_backup),
                context.getString(R.string.str_title_message));
    }

    /*endregion*/

    /*region Dates*/

    /**
     * The Persian date of the instant.
     */
    public static PersianDate getPersianDate(long timeInMillis) {
        return DateConverter.civilToPersian(new CivilDate(timeInMillis));
    }

    /**
     * For example "1402/5/10".
     */
    public static String getPersianDateYMD(long timeInMillis) {
        PersianDate date = getPersianDate(timeInMillis);
        return date.getYear() + "/" + date.getMonth() + "/" + date.getDayOfMonth();
    }

    /**
     * Local midnight at the start of the Persian date.
     */
    public static long ConvertPersianToLong(PersianDate date) {
        Calendar calendar = DateConverter.persianToCivil(date).getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * For example "شنبه 10 مرداد 1402 - 14:05".
     */
    public static String ConvertTimestampToPersianFormat(Context context, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        PersianDate date = getPersianDate(timeInMillis);
        return PersianDate.weekDayName[calendar.get(Calendar.DAY_OF_WEEK)] + " "
                + date.getDayOfMonth() + " " + date.getMonthName() + " " + date.getYear() + " - "
                + String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    /**
     * The Persian weekday name of the date.
     */
    public static String getDayofWeekPersian(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return PersianDate.weekDayName[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * The Persian month name of the date.
     */
    public static String getMonthName(Context context, Date date) {
        return getPersianDate(date.getTime()).getMonthName();
    }

    /**
     * The Persian years from 100 years ago to this year, oldest first, for birth-year lists.
     */
    public static Integer[] getYear() {
        int thisYear = getPersianDate(System.currentTimeMillis()).getYear();
        Integer[] years = new Integer[101];
        for (int i = 0; i < years.length; i++) {
            years[i] = thisYear - 100 + i;
        }
        return years;
    }

    /**
     * How many months date lies before today, as the page offset of the Persian calendar dialog
     * (negative when date is later).
     */
    public static int getShift(PersianDate today, PersianDate date) {
        return (today.getYear() - date.getYear()) * 12 + today.getMonth() - date.getMonth();
    }

    /**
     * True when both instants fall on the same day.
     */
    public static boolean CheckTime(long time, long otherTime) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(otherTime);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Writes the digits 0-9 as Persian digits.
     */
    public static String convertToPersianDigits(Context context, String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            sb.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return sb.toString();
    }

    /*endregion*/

    /*region Device calendar*/

    /**
     * The device calendars. When there is at least one, entry 0 is a placeholder (id -1) that the
     * screens show as "no calendar", so spinner positions equal list indexes. Without calendars
     * (or without calendar permission) the list is empty.
     */
    public static List<CalendarObj> getCalendarsList(Context context) {
        List<CalendarObj> list = new ArrayList<CalendarObj>();
        String[] projection = {CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    projection, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                list.add(new CalendarObj());
                while (cursor.moveToNext()) {
                    CalendarObj calendar = new CalendarObj();
                    calendar.setId(cursor.getLong(0));
                    calendar.setAccountName(cursor.getString(1));
                    calendar.setCalendarDisplayName(cursor.getString(2));
                    calendar.setOwnerAccount(cursor.getString(3));
                    list.add(calendar);
                }
            }
        } catch (SecurityException e) {
            list.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Adds an event to the device calendar calendarId and returns its id, or -1 when it could not
     * be added. withAlarm adds a pop-up reminder at the start; withEmail adds an e-mail reminder.
     */
    public static long addEventToCalendar(Context context, long calendarId, String title,
                                          String description, long start, long end,
                                          boolean withAlarm, boolean withEmail) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, withAlarm || withEmail ? 1 : 0);
        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        long eventId = ContentUris.parseId(uri);
        if (withAlarm) {
            addReminder(resolver, eventId, CalendarContract.Reminders.METHOD_ALERT);
        }
        if (withEmail) {
            addReminder(resolver, eventId, CalendarContract.Reminders.METHOD_EMAIL);
        }
        return eventId;
    }

    private static void addReminder(ContentResolver resolver, long eventId, int method) {
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        reminder.put(CalendarContract.Reminders.MINUTES, 0);
        reminder.put(CalendarContract.Reminders.METHOD, method);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Removes the event; ids below 1 (no event) and missing permission are ignored.
     */
    public static void DeleteEvent(Context context, long eventId) {
        if (eventId < 1) {
            return;
        }
        try {
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        } catch (SecurityException e) {
            // without calendar permission there is nothing this app could have added
        }
    }

    /**
     * The id of the calendar holding the event, or -1 when the event is not found.
     */
    public static long getEvent(Context context, long eventId) {
        if (eventId < 1) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                    new String[]{CalendarContract.Events.CALENDAR_ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (SecurityException e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /*endregion*/

    /*region Places*/

    /**
     * The place stored with a transaction by SetPlaceInfo. Text that is not such JSON gives an
     * empty place.
     */
    public static FsqVenue getPlaceInfo(String json) {
        FsqVenue venue = new FsqVenue();
        if (json == null || json.length() == 0) {
            return venue;
        }
        try {
            JSONObject object = new JSONObject(json);
            venue.setId(object.optString(venue.TAG_PLACEID));
            venue.setName(object.optString(venue.TAG_PLACE_NAME));
            venue.setImage(object.optString(venue.TAG_IMAGE));
            venue.setAddress(object.optString(venue.TAG_ADDRESS));
        } catch (JSONException e) {
            return venue;
        }
        return venue;
    }

    /**
     * The place as JSON with the keys placeId, name, icon and address, as kept in a transaction.
     */
    public static String SetPlaceInfo(FsqVenue venue) {
        JSONObject object = new JSONObject();
        try {
            object.put(venue.TAG_PLACEID, venue.getId());
            object.put(venue.TAG_PLACE_NAME, venue.getName());
            object.put(venue.TAG_IMAGE, venue.getImage());
            object.put(venue.TAG_ADDRESS, venue.getAddress());
        } catch (JSONException e) {
            return "";
        }
        return object.toString();
    }

    /**
     * Great-circle distance in kilometres between two points given in degrees.
     */
    public static double DistanceFrom(Float lat1, Float lng1, Float lat2, Float lng2) {
        double earthRadiusKm = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return earthRadiusKm * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /*endregion*/

    /*region System*/

    /**
     * Runs the task on the thread pool, so several tasks can run at once.
     */
    @SafeVarargs
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True from Android 4.0 (Ice Cream Sandwich) on.
     */
    public static boolean getApiIceCream() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersioName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The app's versionCode, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True while a sponsor splash is set: its image URL is stored and the image has been saved
     * under the splash image folder.
     */
    public static boolean CheckPublicity(Context context) {
        String url = BaseActivity.getPrefSplashUrl(context);
        if (url == null || url.length() == 0) {
            return false;
        }
        String extension = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + BaseActivity.GALREBEX_BACKUP + "/" + BaseActivity.GALREBEX_SPLASH_IMAGE);
        return new File(dir, BaseActivity.FILE_NAME_SPLASH_IMAGE + "." + extension).exists();
    }

    /**
     * The body of a GET request, or "False" when the request fails. When the galrebex.server
     * system property is set, the request goes to that server (RequestSender.serverUrl).
     */
    public static String getDataFromWebService(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(RequestSender.serverUrl(address)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("accept-charset", "UTF-8");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "False";
            }
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            return "False";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /*endregion*/
}
