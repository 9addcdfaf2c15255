/*
 * Builds rows for a category breakdown, each with a name, an amount with the currency unit, a
 * percentage, a colored circle and a progress bar filled to that percentage. The amount and
 * percent labels are slid along the bar toward a point set by the percentage. Their coordinates
 * depend on measured widths and on-screen positions, so getView posts a delayed task that computes
 * them after layout and caches them in the row's CategorySubjectInfo. Later binds apply the cached
 * positions directly once enough passes have run.
 */
package com.galrebex.accounting.reports;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrebex.accounting.BaseActivity;
import com.galrebex.accounting.R;

import java.util.List;
import java.util.Locale;

public class CategoryWithPercentAdapter extends BaseAdapter {
    private List<CategorySubjectInfo> categorySubjectInfos;
    private Context mActivity;

    public CategoryWithPercentAdapter(List<CategorySubjectInfo> categorySubjectInfos, Context mActivity) {
        this.categorySubjectInfos = categorySubjectInfos;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        if (categorySubjectInfos != null) {
            return categorySubjectInfos.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.lst_reports_list_subject, parent, false);
            holder.tvTitle = convertView.findViewById(R.id.rowlayoutReportsListSubject_tvtitle);
            holder.tvPrice = convertView.findViewById(R.id.rowlayoutReportsListSubject_tvPrice);
            holder.tvPercent = convertView.findViewById(R.id.rowlayoutReportsListSubject_tvPercent);
            holder.pvProgress = convertView.findViewById(R.id.rowlayoutReportsListSubject_pvProgress);
            holder.ivColor = convertView.findViewById(R.id.rowlayoutReportsListSubject_ivColor);
            // measure(0, 0) uses unspecified specs, so each view gets a natural measured width
            // before its first layout pass, which the delayed positioning task reads.
            holder.ivColor.measure(0, 0);
            holder.pvProgress.measure(0, 0);
            holder.tvPrice.measure(0, 0);
            holder.tvPercent.measure(0, 0);
            holder.tvTitle.measure(0, 0);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final CategorySubjectInfo info = categorySubjectInfos.get(position);
        // The bar is tagged with the bound item so the delayed task can tell whether this row has
        // since been recycled for another item.
        holder.pvProgress.setTag(info);
        // The cast truncates, so 37.8 percent fills the bar to 37.
        holder.pvProgress.setProgress((int) info.percent);
        holder.tvTitle.setText(info.name);
        // Zero shows as "0%"; other values get two decimals in the default locale, e.g. 12.5 shows
        // as "12.50%".
        holder.tvPercent
                .setText((info.percent != 0
                                ? String.format("%.02f", info.percent)
                                : "0")
                        + "%");
        holder.tvPrice.setText(String.format(Locale.US, "%,d", info.price) + " " + BaseActivity.CurencyUnit);
        int color;
        // The color is stored as decimal integer text; a null or empty value skips tinting both
        // the circle and the bar, and non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        if (info.color != null && !info.color.equals("")) {
            color = Integer.valueOf(info.color);
            setCircleView(color, holder.ivColor);
            changeColorProgress(holder.pvProgress, color);
        }

        // Positions are recomputed on each bind until both cached x values are positive and the
        // task has completed at least two passes; after that the cached values are applied with no
        // delay.
        if (info.getPricePosition() <= 0 || info.getNamePosition() <= 0 || info.getCountInit() < 2) {
            final Holder finalHolder = holder;
            // positions are computed after the row has been laid out
            holder.pvProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the bar's tag is no longer this item, the row now shows a different item,
                    // so no positions are written for it.
                    if (finalHolder.pvProgress.getTag() != info)
                        return;

                    // percentLeft is the share of the bar width for (100 - percent); e.g. a width
                    // of 400 at 25 percent gives 300, so the anchor sits 300 pixels right of the
                    // bar's x.
                    float percentLeft = (finalHolder.pvProgress.getMeasuredWidth() * (100 - info.percent)) / 100;
                    float pos = finalHolder.pvProgress.getX() + percentLeft;
                    info.positionText = pos;
                    int wp = finalHolder.tvPrice.getMeasuredWidth();
                    // Centers the price label on the anchor; an anchor of 320 with a label width
                    // of 80 gives 280.
                    float ps = info.positionText - wp / 2;
                    float ps2 = info.positionText - finalHolder.tvPercent.getMeasuredWidth() / 2;
                    float tx = finalHolder.tvTitle.getX();
                    float prishPriceleft = ps + wp;
                    // A negative start is clamped to 0; if the price label's right edge passes the
                    // title's start, it shifts left by the overlap plus 10, e.g. start 280, width
                    // 80, title at 340 gives 280 - 20 - 10 = 250.
                    if (ps < 0)
                        ps = 0f;
                    else if (prishPriceleft > tx) {
                        ps = ps - (prishPriceleft - tx) - 10f;
                    }

                    info.setPricePosition(ps);
                    finalHolder.tvPrice.setX(ps);
                    float endTitle = tx + finalHolder.tvTitle.getMeasuredWidth();
                    // The percent label is centered the same way, clamped at 0, and pulled left so
                    // it ends 5 pixels before the title's right edge.
                    if (ps2 < 0)
                        ps2 = 0f;
                    else if (ps2 + finalHolder.tvPercent.getMeasuredWidth() > endTitle)
                        ps2 = endTitle - finalHolder.tvPercent.getMeasuredWidth() - 5f;
                    info.setNamePosition(ps2);
                    finalHolder.tvPercent.setX(ps2);
                    // This pass count, together with the positive-position check in getView,
                    // decides when cached positions are trusted.
                    info.setCountInit(info.getCountInit() + 1);
                    Log.d("@RM", "TX= " + finalHolder.tvTitle.getX() + " - ET = " + endTitle + " - WT= " + finalHolder.tvTitle.getMeasuredWidth() + " P = " + position);
                }
            }, 100);
        } else {
            holder.tvPrice.setX(info.getPricePosition());
            holder.tvPercent.setX(info.getNamePosition());
        }

        return convertView;
    }

    class Holder {
        TextView tvTitle, tvPrice, tvPercent;
        ProgressBar pvProgress;
        ImageView ivColor;
    }

    /**
     * An oval drawable filled with the color becomes the view's background, which appears as a
     * circle when the view is square.
     */
    private void setCircleView(int color, View view) {
        ShapeDrawable shap = new ShapeDrawable();
        shap.setShape(new OvalShape());
        shap.getPaint().setColor(color);
        view.setBackgroundDrawable(shap);
    }

    /**
     * Expects a LayerDrawable whose layer at index 2 is the progress fill; SRC_ATOP tints only
     * that layer's drawn pixels, leaving the track layers as they were.
     */
    private void changeColorProgress(ProgressBar progressBar, int color) {
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable background = layerDrawable.getDrawable(0);
        Drawable secondaryProgress = layerDrawable.getDrawable(1);
        Drawable progress = layerDrawable.getDrawable(2);
        progress.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
