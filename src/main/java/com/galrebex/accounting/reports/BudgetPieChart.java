package com.galrebex.accounting.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.renderer.DefaultRenderer;

/**
 * Pie chart built from fixed sample values, not from account data.
 */
public class BudgetPieChart extends AbstractDemoChart {
    /**
     * Returns the chart name.
     * 
     * @return the chart name
     */
    @Override
    public String getName() {
        return "Budget chart";
    }

    /**
     * Returns the chart description.
     * 
     * @return the chart description
     */
    @Override
    public String getDesc() {
        return "The budget per project for this year (pie chart)";
    }

    /**
     * Executes the chart demo.
     * 
     * @param context
     *            the activity context
     * @return the built intent
     */
    @Override
    public Intent execute(Context context) {
        // AChartEngine matches colors to values by index, so keep both arrays the same length,
        // here five slices.
        double[] values = new double[] { 12, 14, 11, 10, 19 };
        int[] colors = new int[] { Color.BLUE, Color.GREEN, Color.MAGENTA, Color.YELLOW, Color.CYAN };
        DefaultRenderer renderer = buildCategoryRenderer(colors);
        // Both the zoom buttons and zoom gestures are off, so the pie stays static.
        renderer.setZoomButtonsVisible(false);
        renderer.setZoomEnabled(false);
        // The background color below applies only while this flag is true.
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsColor(Color.GRAY);
        renderer.setChartTitle("testttt");

        return ChartFactory.getPieChartIntent(context, buildCategoryDataset("Project budget", values), renderer,
                "Budget");
    }

}
