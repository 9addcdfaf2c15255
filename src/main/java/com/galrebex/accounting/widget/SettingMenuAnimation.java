/*
 * Turns an image view into a button that expands into a floating settings panel and collapses back
 * into itself. On tap, openSettingMenu adds a full-size backdrop (rlMain) and a panel (openView)
 * holding contentView to an ancestor view group chosen in init. It then animates the panel from
 * the button's size and position to a fixed size at the screen centre while the backdrop fades in.
 * closeSettings plays the reverse, detaches both views and shows the button again. openSettingMenu
 * stores startPosition and closeSettings reads it, so a close needs an earlier open;
 * setContentView must be called before the first open.
 */
package com.galrebex.accounting.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.galrebex.accounting.R;
import com.galrebex.accounting.reports.ReportUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SettingMenuAnimation extends ImageView {
    /**
     * The panel that grows out of the button. It is created once in init, added to parent on each
     * open and removed on each close.
     */
    private RelativeLayout openView;
    private View contentView;
    /**
     * Panel translation that centres it over the button. It is computed on each open and reused by
     * closeSettings as the shrink target, and stays null until the first open.
     */
    private int[] startPosition;
    /**
     * Open panel width and height in pixels, 200dp each by default. It is applied to the panel's
     * layout params only in init.
     */
    private int[] sizeOpenMenu;
    /**
     * Corner radius in pixels of the fully open panel; the default animation adds up to 180dp to
     * it while the panel is small.
     */
    private int radius;
    private boolean isOpen;
    /**
     * Milliseconds, given to every animator, to the easing and to the animator set.
     */
    private int duration = 400;
    private int menuBackgroundCollor;
    private int pageBackgroundCollor;
    /**
     * Ancestor view group that receives the backdrop and the panel.
     */
    private ViewGroup parent;
    private Context context;
    /**
     * Backdrop behind the panel; while the panel is open, tapping it closes the menu.
     */
    RelativeLayout rlMain;
    /**
     * When non-null, it receives animation progress in place of the built-in corner-radius change.
     */
    private OnAnimationWork onAnimationWork;

    public SettingMenuAnimation(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public SettingMenuAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public SettingMenuAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    /**
     * Shared by all constructors: builds the backdrop and panel, picks the host view group and
     * reads the styled attributes; attrs is null from the single-argument constructor.
     */
    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_setting_menu, null, true);
        measure(0, 0);

        // Both -1 values are MATCH_PARENT, so the backdrop covers the whole host group.
        rlMain = new RelativeLayout(context);
        rlMain.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        rlMain.setBackgroundColor(Color.parseColor("#80000000"));

        openView = new RelativeLayout(context);

        // Uses the view's own parent if it has one, otherwise the activity content frame; that
        // fallback casts context, so context must then be an Activity.
        if (getParent() != null)
            parent = (ViewGroup) getParent();
        else
            parent = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content);

        // Climbs up to two more levels so the overlay sits above more of the window than the
        // content frame.
        if (parent.getParent() != null) {
            parent = (ViewGroup) parent.getParent();
            if (parent.getParent() != null)
                parent = (ViewGroup) parent.getParent();
        }

        // Opens only while closed, so repeated taps during or after opening do nothing.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isOpen)
                    openSettingMenu();
            }
        });

        sizeOpenMenu = new int[]{ReportUtils.dpToPX(context, 200), ReportUtils.dpToPX(context, 200)};
        menuBackgroundCollor = Color.WHITE;
        radius = ReportUtils.dpToPX(context, 20);

        // Each attribute overrides its default only when present; the defaults set just above stay
        // otherwise.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsMenu);
            final int count = typedArray.getIndexCount();

            for (int i = 0; i < count; ++i) {
                int attr = typedArray.getIndex(i);
                if (attr == 3) // menu width
                    sizeOpenMenu[0] = typedArray.getDimensionPixelSize(attr, sizeOpenMenu[0]);

                else if (attr == 0) // animation duration
                    duration = typedArray.getInteger(attr, 400);

                else if (attr == 1) // menu background color
                    menuBackgroundCollor = typedArray.getColor(attr, menuBackgroundCollor);

                else if (attr == 2) // corner radius
                    radius = typedArray.getDimensionPixelSize(attr, radius);

                else if (attr == 4) // menu height
                    sizeOpenMenu[1] = typedArray.getDimensionPixelSize(attr, (sizeOpenMenu[1]));

                else if (attr == 5) // page background color
                    pageBackgroundCollor = typedArray.getColor(attr, pageBackgroundCollor);

            }
        }
        // Panel size is fixed here, so later calls to setSizeOpenMenu do not resize it.
        openView.setLayoutParams(new ViewGroup.LayoutParams(sizeOpenMenu[0], sizeOpenMenu[1]));
        openView.setBackgroundColor(menuBackgroundCollor);
        openView.measure(0, 0);


    }


    /**
     * While the menu is open, back closes it and returns false; otherwise the key goes to the
     * normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isOpen()) {
            closeSettings();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public void closeSettings() {
        closeSettings(null);
    }

    /**
     * Reverses openSettingMenu. The listener, if given, runs with a null view once the collapse
     * ends and the views are removed.
     */
    public void closeSettings(OnClickListener clickListenerafterEndAnimationClose) {
        isOpen = false;

        // Ratio of button to panel size, the scale at which the panel ends up; a 48px button and
        // 600px panel give 0.08.
        float startScaleX = (float) (getMeasuredWidth()) / (float) openView.getMeasuredWidth();
        float startScaleY = (float) (getMeasuredHeight()) / (float) openView.getMeasuredHeight();

        // Backdrop taps are ignored during the animation so they cannot start a second close.
        rlMain.setClickable(false);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(openView, "scaleX", 1f, startScaleX);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(openView, "scaleY", 1f, startScaleY);

        ObjectAnimator anim1_1 = ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 0);
        ObjectAnimator anim2_2 = ObjectAnimator.ofFloat(contentView, "scaleY", 1f, 0);

        // Moves the panel from where it is back onto startPosition, over the button.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(openView, "translationX",
                openView.getX(), startPosition[0]);
        ObjectAnimator anim4 = ObjectAnimator.ofFloat(openView, "translationY",
                openView.getY(), startPosition[1]);

        ObjectAnimator anim5 = ObjectAnimator.ofFloat(rlMain, "alpha", 1f, 0f);

        anim2.setDuration(duration);
        anim1.setDuration(duration);
        anim3.setDuration(duration);
        anim4.setDuration(duration);
        anim5.setDuration(duration);

        anim1_1.setDuration(duration);
        anim2_2.setDuration(duration);
        // A fresh rounded shape per close; it takes the current menu color.
        final GradientDrawable shapee = new GradientDrawable();
        shapee.setColor(menuBackgroundCollor);

        AnimatorSet set = new AnimatorSet();
        // Glider wraps each animator in quintic ease-in-out, and all seven play at once, so every
        // property reaches its end together.
        set.playTogether(Glider.glide(Skill.QuintEaseInOut, duration, anim1, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }), Glider.glide(Skill.QuintEaseInOut, duration, anim2, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim1_1, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim2_2, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }), Glider.glide(Skill.QuintEaseInOut, duration, anim3, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim4, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {
                        // Progress comes from the vertical move; time over the listener's own
                        // duration runs from 0 to 1.
                        if (onAnimationWork != null) {
                            onAnimationWork.onCloseMenu(openView, time / duration);
                        } else {
                            // The radius grows as the panel shrinks: with radius 20dp it is 20dp
                            // at the start, 110dp halfway and 200dp at the end.
                            float diffRadius = (time / duration) * ReportUtils.dpToPX(context, 180) + radius;
                            shapee.setCornerRadius(diffRadius);
                            openView.setBackgroundDrawable(shapee);
                        }

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim5, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }));
        set.setDuration(duration);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // After the collapse the button reappears and both overlay views leave the host
                // group, so the next open can add them again.
                rlMain.setClickable(true);
                setVisibility(View.VISIBLE);
                openView.removeAllViews();
                parent.removeView(openView);
                parent.removeView(rlMain);

                // The new tap handler opens without checking isOpen.
                setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSettingMenu();
                    }
                });

                if (clickListenerafterEndAnimationClose != null)
                    clickListenerafterEndAnimationClose.onClick(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        set.start();

    }

    /**
     * Sets isOpen first, so the button's tap guard and the back key both see the menu as open from
     * the start of the animation.
     */
    private void openSettingMenu() {
        isOpen = true;
        // Centres the panel on screen: a 1080px screen and 600px panel give x = 240.
        int finalPositionX = (ReportUtils.getWidth(context) - openView.getMeasuredWidth()) / 2;
        int finalPositionY = (ReportUtils.getHeight(context) - openView.getMeasuredHeight()) / 2;

        // Detaches each view from any earlier parent, because addView on a view that already has a
        // parent throws.
        if (rlMain.getParent() != null)
            ((ViewGroup) rlMain.getParent()).removeView(rlMain);

        if (openView.getParent() != null)
            ((ViewGroup) openView.getParent()).removeView(openView);

        if (contentView.getParent() != null)
            ((ViewGroup) contentView.getParent()).removeView(contentView);

        // Backdrop is added before the panel so the panel is drawn above it.
        parent.addView(rlMain);
        parent.addView(openView);
        openView.addView(contentView);

        openView.clearAnimation();
        contentView.clearAnimation();

        rlMain.setClickable(false);
        float startScaleX = (float) (getMeasuredWidth()) / (float) openView.getMeasuredWidth();
        float startScaleY = (float) (getMeasuredHeight()) / (float) openView.getMeasuredHeight();

        // The button hides while the panel stands in for it; INVISIBLE keeps its size and position
        // in the layout.
        setVisibility(View.INVISIBLE);

        startPosition = new int[2];
        // Screen position plus half the button minus half the panel centres the panel on the
        // button: x 100, width 48, panel 600 gives 100 + 24 - 300 = -176.
        getLocationOnScreen(startPosition);
        startPosition[0] = startPosition[0] + getMeasuredWidth() / 2 - openView.getMeasuredWidth() / 2;
        startPosition[1] = startPosition[1] + getMeasuredHeight() / 2 - openView.getMeasuredHeight() / 2;

        final ObjectAnimator anim1 = ObjectAnimator.ofFloat(openView, "scaleX", startScaleX, 1f);
        final ObjectAnimator anim2 = ObjectAnimator.ofFloat(openView, "scaleY", startScaleY, 1f);

        // Content grows from nothing to full size inside the panel while the panel itself scales
        // up.
        final ObjectAnimator anim1_1 = ObjectAnimator.ofFloat(contentView, "scaleX", 0, 1f);
        final ObjectAnimator anim2_2 = ObjectAnimator.ofFloat(contentView, "scaleY", 0, 1f);

        final ObjectAnimator anim3 = ObjectAnimator.ofFloat(openView, "translationX",
                startPosition[0], finalPositionX);
        final ObjectAnimator anim4 = ObjectAnimator.ofFloat(openView, "translationY",
                startPosition[1], finalPositionY);

        final ObjectAnimator anim5 = ObjectAnimator.ofFloat(rlMain, "alpha", 0f, 1f);

        anim1.setDuration(duration);
        anim1_1.setDuration(duration);
        anim2_2.setDuration(duration);
        anim2.setDuration(duration);
        anim3.setDuration(duration);
        anim4.setDuration(duration);
        anim5.setDuration(duration);

        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(menuBackgroundCollor);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(Glider.glide(Skill.QuintEaseInOut, duration, anim1, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }), Glider.glide(Skill.QuintEaseInOut, duration, anim2, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim3, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim1_1, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim2_2, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim5, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                    }
                }),
                Glider.glide(Skill.QuintEaseInOut, duration, anim4, new BaseEasingMethod.EasingListener() {
                    @Override
                    public void on(float time, float value, float start, float end, float duration) {

                        if (onAnimationWork != null) {
                            onAnimationWork.onOpenMenu(openView, time / duration);
                        } else {
                            // Mirror of the close rule: the radius starts 180dp above radius and
                            // shrinks to radius as the panel reaches full size.
                            float diffRadius = (1f - time / duration) * ReportUtils.dpToPX(context, 180) + radius;
                            shape.setCornerRadius(diffRadius);
                            openView.setBackgroundDrawable(shape);
                        }
                    }
                }));
        set.setDuration(duration);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Backdrop taps close the menu only once the opening has finished.
                rlMain.setClickable(true);

                rlMain.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeSettings();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        set.start();

    }

    /**
     * Converts dp to pixels with the display density; at density 2, 10dp gives 20px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public OnAnimationWork getOnAnimationWork() {
        return onAnimationWork;
    }

    public void setOnAnimationWork(OnAnimationWork onAnimationWork) {
        this.onAnimationWork = onAnimationWork;
    }

    /**
     * Callbacks get the panel and progress from 0 to 1, taken from the vertical translation
     * animator on each frame.
     */
    public interface OnAnimationWork {
        void onOpenMenu(View menu, float value);

        void onCloseMenu(View menu, float value);
    }

    public int getRadius() {
        return radius;
    }

    /**
     * The radius is read on each frame, so a new value applies from the next animation.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMenuBackgroundCollor() {
        return menuBackgroundCollor;
    }

    /**
     * Used by the rounded shape built at each open and close; the panel's plain background color
     * is set only in init.
     */
    public void setMenuBackgroundCollor(int menuBackgroundCollor) {
        this.menuBackgroundCollor = menuBackgroundCollor;
    }

    public int getPageBackgroundCollor() {
        return pageBackgroundCollor;
    }

    public void setPageBackgroundCollor(int pageBackgroundCollor) {
        this.pageBackgroundCollor = pageBackgroundCollor;
    }

    public int[] getSizeOpenMenu() {
        return sizeOpenMenu;
    }

    public void setSizeOpenMenu(int[] sizeOpenMenu) {
        this.sizeOpenMenu = sizeOpenMenu;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Changes the flag without animating; the back key and the first tap handler read it.
     */
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }


    public View getContentView() {
        return contentView;
    }

    /**
     * Needed before the first open. Clearing the view's background lets the panel's rounded shape
     * show through.
     */
    public void setContentView(View viewSetting) {
        this.contentView = viewSetting;
        viewSetting.setBackgroundDrawable(null);
    }

}
