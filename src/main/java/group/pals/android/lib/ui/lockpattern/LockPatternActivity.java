/*
 * Shows a pattern lock screen built in code. onCreate reads the extras, picks the mode, loads the
 * expected pattern for a comparison and builds the message, the grid and the bottom button. When
 * the finger lifts, the inner PatternView passes the drawn digits to handlePattern, which uses
 * mFirstPattern and mWrongTries to decide whether to finish or show an error. showWrong locks the
 * grid and posts a delayed reset on mHandler; onDestroy removes that reset if it is still waiting.
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.ArrayList;
import java.util.List;

import group.pals.android.lib.ui.lockpattern.widget.tools.Tools;

/**
 * Pattern lock screen: a 3x3 grid of dots, drawn in code, that the user joins with one stroke.
 * A pattern is written as the numbers of its dots in drawing order, dots numbered 1 to 9 row by
 * row (e.g. "1478"), and needs at least 4 dots.
 * <p>
 * CreatePattern: the pattern is drawn twice; when both match the result is RESULT_OK with the
 * pattern in extra _Pattern (and, with _AutoSave, it is also kept in the default preferences
 * under _Pattern). ComparePattern: the drawing is checked against extra _Pattern (or the
 * auto-saved one); a match gives RESULT_OK with no data, 5 wrong tries give RESULT_CANCELED.
 * Opened from the splash (_Spalesh) it offers "forgot pattern", which returns RESULT_OK with
 * ModeLock = 2 so the splash asks for the backup PIN instead. Back always gives RESULT_CANCELED.
 */
public class LockPatternActivity extends Activity {

    private static final String _ClassName = LockPatternActivity.class.getName();

    /**
     * Extra holding an LPMode.
     */
    public static final String _Mode = LPMode.class.getName();
    /**
     * Boolean extra: keep a created pattern in the default preferences too.
     */
    public static final String _AutoSave = _ClassName + ".auto_save";
    /**
     * String extra: the pattern to compare with, and the created pattern in the result.
     */
    public static final String _Pattern = _ClassName + ".pattern";
    /**
     * Boolean extra: opened by the splash screen to unlock the app.
     */
    public static final String _Spalesh = _ClassName + ".splash";
    /**
     * Int extra: BaseActivity.MODE_PHONE or MODE_TABLET. Phones are held in portrait.
     */
    public static final String _ModeDevice = _ClassName + ".mode_device";

    /**
     * Passed as a serializable extra under _Mode. A missing or foreign value falls back to
     * ComparePattern.
     */
    public enum LPMode {
        CreatePattern, ComparePattern
    }

    private static final String EXTRA_MODE_LOCK = "ModeLock";
    private static final int MODE_LOCK_PASSWORD = 2;
    /**
     * Each dot is a single digit, 1 to 9, so a pattern's string length is its dot count.
     */
    private static final int MIN_DOTS = 4;
    private static final int MAX_TRIES = 5;

    private LPMode mMode;
    private boolean mAutoSave;
    private String mExpectedPattern;
    /**
     * Holds the first valid drawing while creating a pattern; it is null before that drawing and
     * after a mismatch.
     */
    private String mFirstPattern;
    /**
     * Counts wrong drawings in compare mode since this activity instance was created.
     */
    private int mWrongTries = 0;
    private TextView tvMessage;
    private PatternView patternView;
    /**
     * Created with the activity on the main thread, so its delayed runnables touch the views on
     * that thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Object mode = intent.getSerializableExtra(_Mode);
        mMode = mode instanceof LPMode ? (LPMode) mode : LPMode.ComparePattern;
        mAutoSave = intent.getBooleanExtra(_AutoSave, false);
        boolean fromSplash = intent.getBooleanExtra(_Spalesh, false);
        int modeDevice = intent.getIntExtra(_ModeDevice, BaseActivity.MODE_PHONE);
        // Tablets keep whatever orientation the system chooses.
        if (modeDevice == BaseActivity.MODE_PHONE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mMode == LPMode.ComparePattern) {
            mExpectedPattern = intent.getStringExtra(_Pattern);
            if (mExpectedPattern == null) {
                // With nothing saved the expected pattern is "". PatternView only reports a stroke
                // that touched at least one dot, so "" never matches.
                mExpectedPattern = PreferenceManager.getDefaultSharedPreferences(this).getString(_Pattern, "");
            }
        }

        Typeface font;
        try {
            font = new Tools().getFont(this, "BYEKAN");
        } catch (Exception e) {
            // If the custom font cannot be loaded, the default typeface is used and the screen
            // still works.
            font = Typeface.DEFAULT;
        }

        int padding = dp(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(getResources().getColor(R.color.default_galrebex_color));

        tvMessage = new TextView(this);
        tvMessage.setTypeface(font);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setTextSize(18);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(0, padding, 0, padding);
        root.addView(tvMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        patternView = new PatternView(this);
        patternView.setListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(String pattern) {
                handlePattern(pattern);
            }
        });
        // A height of 0 with weight 1 gives the grid all the vertical space left between the
        // message and the button.
        root.addView(patternView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        Button btnBottom = new Button(this);
        btnBottom.setTypeface(font);
        // The forgot-pattern button appears only when comparing from the splash screen. In every
        // other case the button just cancels.
        if (mMode == LPMode.ComparePattern && fromSplash) {
            btnBottom.setText("فراموشی الگو (ورود با رمز)");
            btnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_MODE_LOCK, MODE_LOCK_PASSWORD);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            btnBottom.setText("انصراف");
            btnBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
        root.addView(btnBottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // The first message depends on the mode and on whether a first drawing exists.
        showStartMessage();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void showStartMessage() {
        if (mMode == LPMode.CreatePattern) {
            tvMessage.setText(mFirstPattern == null ? "الگوی جدید را رسم کنید" : "الگو را دوباره رسم کنید");
        } else {
            tvMessage.setText("الگوی خود را رسم کنید");
        }
    }

    /**
     * In create mode a pattern shorter than MIN_DOTS is rejected without touching mFirstPattern.
     * The first valid drawing is stored, the second must equal it, and a mismatch starts over.
     * Compare mode has no length check: only an exact match counts. After the first wrong try the
     * message shows 4 tries left, and the fifth wrong try finishes with RESULT_CANCELED.
     */
    private void handlePattern(String pattern) {
        if (mMode == LPMode.CreatePattern) {
            if (pattern.length() < MIN_DOTS) {
                showWrong("حداقل " + MIN_DOTS + " نقطه را به هم وصل کنید");
                return;
            }
            if (mFirstPattern == null) {
                mFirstPattern = pattern;
                // The grid is cleared at once here, unlike the delayed reset in showWrong, so the
                // second drawing starts on an empty grid.
                patternView.clearPattern();
                showStartMessage();
            } else if (mFirstPattern.equals(pattern)) {
                if (mAutoSave) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // apply writes the preference in the background, and the result is still set
                    // right away.
                    prefs.edit().putString(_Pattern, pattern).apply();
                }
                Intent data = new Intent();
                data.putExtra(_Pattern, pattern);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // A mismatch starts the creation over.
                mFirstPattern = null;
                showWrong("الگوها یکسان نیستند، دوباره رسم کنید");
            }
        } else {
            if (pattern.equals(mExpectedPattern)) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            mWrongTries++;
            if (mWrongTries >= MAX_TRIES) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // The count shown is the number of tries left: with MAX_TRIES 5 and 2 wrong tries it
            // shows 3.
            showWrong("الگو اشتباه است (" + (MAX_TRIES - mWrongTries) + " بار دیگر)");
        }
    }

    /**
     * Shows the message and the drawn pattern in red, then clears both after one second.
     */
    private void showWrong(String message) {
        tvMessage.setText(message);
        // Disabling the view makes its onTouchEvent return false, so strokes during the red second
        // are ignored.
        patternView.setWrong(true);
        patternView.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                patternView.clearPattern();
                patternView.setEnabled(true);
                // After a creation mismatch mFirstPattern is already null, so the restored message
                // asks for a new pattern rather than the repeat.
                showStartMessage();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Finishes without data, so the caller sees the same result as a cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending reset, so it does not run against a destroyed activity's views.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The 3x3 grid. A stroke starts on a dot and adds every dot it passes near; a dot skipped over
     * in a straight line (e.g. 2 between 1 and 3) is added too. Lifting the finger reports the
     * pattern.
     */
    static class PatternView extends View {

        interface OnPatternListener {
            void onPatternDetected(String pattern);
        }

        /**
         * Dot indexes 0 to 8 in the order they were reached; addCell keeps each dot at most once.
         */
        private final List<Integer> cells = new ArrayList<Integer>();
        private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private OnPatternListener listener;
        private boolean wrong = false;
        /**
         * -1 means no finger is down, which tells onDraw to skip the line to the finger.
         */
        private float touchX = -1, touchY = -1;

        PatternView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            dotPaint.setColor(Color.WHITE);
            dotPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setStyle(Paint.Style.STROKE);
            selectedPaint.setStrokeWidth(3 * density);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(6 * density);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }

        void setListener(OnPatternListener listener) {
            this.listener = listener;
        }

        void setWrong(boolean wrong) {
            this.wrong = wrong;
            invalidate();
        }

        void clearPattern() {
            cells.clear();
            wrong = false;
            touchX = touchY = -1;
            invalidate();
        }

        /**
         * The grid is a square sized to the smaller side. In a 300×450 view each cell is 100px and
         * the grid is centred vertically with top (450 − 300) / 2 = 75.
         */
        private float cellSize() {
            return Math.min(getWidth(), getHeight()) / 3f;
        }

        private float centerX(int cell) {
            float size = cellSize();
            float left = (getWidth() - size * 3) / 2f;
            // The column is cell % 3 and the row is cell / 3. In the 300×450 view, cell 5 (column
            // 2, row 1) has its centre at (250, 225).
            return left + (cell % 3) * size + size / 2f;
        }

        private float centerY(int cell) {
            float size = cellSize();
            float top = (getHeight() - size * 3) / 2f;
            return top + (cell / 3) * size + size / 2f;
        }

        /**
         * The dot (0 to 8) within a third of a cell of the point, or -1.
         */
        private int cellAt(float x, float y) {
            // The hit radius is a third of a cell, 33.3px for a 100px cell. Centres are a full
            // cell apart, so at most one dot can match.
            float hit = cellSize() / 3f;
            for (int i = 0; i < 9; i++) {
                float dx = x - centerX(i);
                float dy = y - centerY(i);
                if (dx * dx + dy * dy <= hit * hit) {
                    return i;
                }
            }
            return -1;
        }

        private void addCell(int cell) {
            // A dot already in the pattern is ignored, so crossing it again adds nothing.
            if (cells.contains(cell)) {
                return;
            }
            if (!cells.isEmpty()) {
                int last = cells.get(cells.size() - 1);
                int rowSum = last / 3 + cell / 3;
                int colSum = last % 3 + cell % 3;
                // The midpoint of two dots is itself a dot only when both the row sum and the
                // column sum are even. From 0 to 2 the row sum is 0 and the column sum is 2, which
                // gives middle 1. From 0 to 8 both sums are 2, which gives middle 4. Neighbours
                // such as 0 and 1 have an odd column sum, so nothing is added.
                if (rowSum % 2 == 0 && colSum % 2 == 0) {
                    int middle = (rowSum / 2) * 3 + colSum / 2;
                    // A skipped dot that is already in the pattern is not added again, which keeps
                    // the list free of duplicates.
                    if (middle != last && middle != cell && !cells.contains(middle)) {
                        cells.add(middle);
                    }
                }
            }
            // The new dot is added after any skipped middle dot, so the pattern keeps its drawing
            // order.
            cells.add(cell);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false while disabled means the view ignores the whole gesture, including
            // its later events.
            if (!isEnabled()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke replaces the previous pattern and clears the red state. The
                    // code then falls through to the move case, so the dot under the first touch
                    // is picked up too.
                    cells.clear();
                    wrong = false;
                    // fall through
                case MotionEvent.ACTION_MOVE: {
                    int cell = cellAt(event.getX(), event.getY());
                    if (cell >= 0) {
                        addCell(cell);
                    }
                    // The finger position is kept so onDraw can draw the line from the last dot to
                    // the finger.
                    touchX = event.getX();
                    touchY = event.getY();
                    invalidate();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    touchX = touchY = -1;
                    invalidate();
                    // A stroke that reached no dot reports nothing. Each index is reported one
                    // higher, so dots 0, 3, 6, 7 become "1478".
                    if (!cells.isEmpty() && listener != null) {
                        StringBuilder pattern = new StringBuilder();
                        for (int cell : cells) {
                            pattern.append(cell + 1);
                        }
                        listener.onPatternDetected(pattern.toString());
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture clears the grid without reporting anything.
                    clearPattern();
                    return true;
            }
            // Any other action, such as a second pointer, is handled by View's default code.
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The lines and rings of the drawn pattern turn red while the drawing is marked wrong;
            // the plain dots stay white.
            int color = wrong ? Color.RED : Color.WHITE;
            selectedPaint.setColor(color);
            linePaint.setColor(color);
            float size = cellSize();
            for (int i = 1; i < cells.size(); i++) {
                int a = cells.get(i - 1);
                int b = cells.get(i);
                canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
            }
            // The trailing line is drawn only while a finger is down and at least one dot is
            // chosen.
            if (!cells.isEmpty() && touchX >= 0) {
                int last = cells.get(cells.size() - 1);
                canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
            }
            for (int i = 0; i < 9; i++) {
                // Every dot is a filled circle of radius size / 12; a chosen dot also gets a ring
                // of radius size / 4.
                canvas.drawCircle(centerX(i), centerY(i), size / 12f, dotPaint);
                if (cells.contains(i)) {
                    canvas.drawCircle(centerX(i), centerY(i), size / 4f, selectedPaint);
                }
            }
        }
    }
}
