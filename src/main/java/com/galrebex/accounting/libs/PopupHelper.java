package com.galrebex.accounting.libs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Small popup windows placed next to an anchor view, as a quick-action menu.
 */
public class PopupHelper {

    /**
     * A focusable, wrap-content popup with a transparent background that closes when touched
     * outside.
     */
    public static PopupWindow newBasicPopupWindow(Context context) {
        final PopupWindow window = new PopupWindow(context);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                }
                return false;
            }
        });
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        return window;
    }

    /**
     * Shows the window below the anchor, or above it when there is more room above. The window is
     * centred on the anchor horizontally and kept on screen; xOffset and yOffset move it further.
     */
    public static void showLikeQuickAction(PopupWindow window, View root, View anchor, WindowManager windowManager,
                                           int xOffset, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rootWidth = root.getMeasuredWidth();
        int rootHeight = root.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int x = anchorRect.centerX() - rootWidth / 2 + xOffset;
        x = Math.max(0, Math.min(x, screenWidth - rootWidth));

        int spaceAbove = anchorRect.top;
        int spaceBelow = screenHeight - anchorRect.bottom;
        int y;
        if (spaceBelow >= rootHeight || spaceBelow >= spaceAbove) {
            y = anchorRect.bottom + yOffset;
        } else {
            y = anchorRect.top - rootHeight - yOffset;
        }
        y = Math.max(0, y);

        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public static void dismissWindow(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }
}
