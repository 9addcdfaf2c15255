// Small replacement for achartengine's ChartFactory: makes the replacement pie chart view, or an intent
// that shows it full screen in GraphicalActivity.
package org.achartengine;

import android.content.Context;
import android.content.Intent;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
    static final String SERIES = "series";
    static final String RENDERER = "renderer";
    static final String TITLE = "title";

    private ChartFactory() {
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
        checkParameters(dataset, renderer);
        return new GraphicalView(context, dataset, renderer);
    }

    public static Intent getPieChartIntent(Context context, CategorySeries dataset, DefaultRenderer renderer,
                                           String activityTitle) {
        checkParameters(dataset, renderer);
        Intent intent = new Intent(context, GraphicalActivity.class);
        intent.putExtra(SERIES, dataset);
        intent.putExtra(RENDERER, renderer);
        intent.putExtra(TITLE, activityTitle);
        return intent;
    }

    /**
     * As in achartengine: one series renderer per value.
     */
    private static void checkParameters(CategorySeries dataset, DefaultRenderer renderer) {
        if (dataset == null || renderer == null
                || dataset.getItemCount() != renderer.getSeriesRendererCount())
            throw new IllegalArgumentException(
                    "Dataset and renderer should be not null and the dataset number of items should be equal to the number of series renderers");
    }
}
