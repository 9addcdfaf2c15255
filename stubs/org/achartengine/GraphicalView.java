// Small replacement for achartengine's GraphicalView (achartengine is not on Maven Central): a working
// pie chart view. It draws the series values as Canvas arcs in the renderer's colours, with labels,
// an optional title and legend, and tells which slice lies under the last touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class GraphicalView extends View {
    private final CategorySeries series;
    private final DefaultRenderer renderer;
    private final Paint paint = new Paint();
    private final RectF oval = new RectF();
    private float centerX;
    private float centerY;
    private float radius;
    private float touchX = -1;
    private float touchY = -1;

    public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.series = series;
        this.renderer = renderer;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * The slice under the last touch (series index 0, point index = slice index), or null when the
     * touch missed the pie or there was none.
     */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (touchX < 0 || touchY < 0)
            return null;
        layoutPie();
        double total = total();
        if (total <= 0 || radius <= 0)
            return null;
        float dx = touchX - centerX;
        float dy = touchY - centerY;
        if (Math.sqrt(dx * dx + dy * dy) > radius + renderer.getSelectableBuffer())
            return null;
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
        angle = ((angle % 360) + 360) % 360;
        double start = 0;
        int count = series.getItemCount();
        for (int i = 0; i < count; i++) {
            double sweep = series.getValue(i) / total * 360;
            if (angle >= start && angle < start + sweep)
                return new SeriesSelection(0, i, i, series.getValue(i));
            start += sweep;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        if (renderer.isApplyBackgroundColor())
            canvas.drawColor(renderer.getBackgroundColor());
        int[] margins = renderer.getMargins();
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0) {
            paint.setColor(renderer.getLabelsColor());
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, margins[0] + renderer.getChartTitleTextSize(), paint);
        }
        layoutPie();
        double total = total();
        int count = series.getItemCount();
        SimpleSeriesRenderer[] renderers = renderer.getSeriesRenderers();
        if (total > 0 && radius > 0 && renderers.length > 0) {
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            float angle = renderer.getStartAngle();
            paint.setTextSize(renderer.getLabelsTextSize());
            for (int i = 0; i < count; i++) {
                float sweep = (float) (series.getValue(i) / total * 360);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(renderers[i % renderers.length].getColor());
                canvas.drawArc(oval, angle, sweep, true, paint);
                double middle = Math.toRadians(angle + sweep / 2);
                float cos = (float) Math.cos(middle);
                float sin = (float) Math.sin(middle);
                float labelX = centerX + cos * (radius + renderer.getLabelsTextSize());
                float labelY = centerY + sin * (radius + renderer.getLabelsTextSize());
                paint.setColor(renderer.getLabelsColor());
                canvas.drawLine(centerX + cos * radius, centerY + sin * radius, labelX, labelY, paint);
                paint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(series.getCategory(i), labelX + (cos >= 0 ? 4 : -4),
                        labelY + renderer.getLabelsTextSize() / 3, paint);
                angle += sweep;
            }
        }
        if (renderer.isShowLegend() && renderers.length > 0) {
            float size = renderer.getLegendTextSize();
            float y = getHeight() - margins[2] - legendHeight() + size;
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < count; i++) {
                paint.setColor(renderers[i % renderers.length].getColor());
                canvas.drawRect(margins[1], y - size * 0.8f, margins[1] + size * 0.8f, y, paint);
                paint.setColor(renderer.getLabelsColor());
                canvas.drawText(series.getCategory(i), margins[1] + size * 1.3f, y, paint);
                y += size * 1.4f;
            }
        }
    }

    /**
     * Places the pie in the view inside the margins, below the title and above the legend.
     */
    private void layoutPie() {
        int[] margins = renderer.getMargins();
        float top = margins[0];
        String title = renderer.getChartTitle();
        if (title != null && title.length() > 0)
            top += renderer.getChartTitleTextSize() * 1.5f;
        float left = margins[1];
        float bottom = getHeight() - margins[2] - (renderer.isShowLegend() ? legendHeight() : 0);
        float right = getWidth() - margins[3];
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
        radius = Math.max(0, Math.min(right - left, bottom - top) * 0.35f);
    }

    private float legendHeight() {
        return series.getItemCount() * renderer.getLegendTextSize() * 1.4f;
    }

    private double total() {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++)
            total += series.getValue(i);
        return total;
    }
}
