// Small replacement for achartengine's DefaultRenderer: the look of the pie (background, title, labels,
// legend, margins, start angle, click handling) and one SimpleSeriesRenderer per slice. Pan and zoom are
// recorded only: the replacement pie view does not pan or zoom.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.BLACK;
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private float legendTextSize = 12;
    private boolean showLegend = true;
    private boolean antialiasing = true;
    private int[] margins = new int[]{20, 30, 10, 20};
    private float startAngle = 0;
    /**
     * Stored only: unlike achartengine's DefaultRenderer, there is no isClickEnabled getter, and
     * GraphicalView records touches whether or not this is set.
     */
    private boolean clickEnabled;
    private int selectableBuffer = 15;
    /**
     * Stored only, with no isInScroll getter as achartengine's DefaultRenderer has.
     */
    private boolean inScroll;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean zoomButtonsVisible;

    public DefaultRenderer() {
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.remove(renderer);
    }

    public SimpleSeriesRenderer[] getSeriesRenderers() {
        return renderers.toArray(new SimpleSeriesRenderer[0]);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(int textSize) {
        chartTitleTextSize = textSize;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(int textSize) {
        labelsTextSize = textSize;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(int textSize) {
        legendTextSize = textSize;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /**
     * top, left, bottom, right
     */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public int getSelectableBuffer() {
        return selectableBuffer;
    }

    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }
}
