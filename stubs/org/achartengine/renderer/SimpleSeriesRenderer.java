// Small replacement for achartengine's SimpleSeriesRenderer: the colour of one pie slice.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

public class SimpleSeriesRenderer implements Serializable {
    private int color = Color.BLUE;

    public SimpleSeriesRenderer() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
