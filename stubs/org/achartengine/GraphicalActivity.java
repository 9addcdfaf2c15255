// Small replacement for achartengine's GraphicalActivity: the screen ChartFactory.getPieChartIntent
// opens; shows the pie chart from the intent full screen. (Needs an <activity> entry in the manifest.)
package org.achartengine;

import android.app.Activity;
import android.os.Bundle;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        CategorySeries series = (CategorySeries) extras.getSerializable(ChartFactory.SERIES);
        DefaultRenderer renderer = (DefaultRenderer) extras.getSerializable(ChartFactory.RENDERER);
        String title = extras.getString(ChartFactory.TITLE);
        if (title != null)
            setTitle(title);
        setContentView(new GraphicalView(this, series, renderer));
    }
}
