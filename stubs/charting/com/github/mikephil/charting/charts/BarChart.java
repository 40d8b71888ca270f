// Stand-in for the chart library (MPAndroidChart), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

/** A bar chart view that keeps the data and settings it is given. */
public class BarChart extends View {
    private BarData data;
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private boolean fitBars;
    private boolean dragEnabled;
    private float visibleXRangeMaximum;
    private int animationMillis;
    private float groupFromX, groupSpace, barSpace;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarData getData() { return data; }
    public void setData(BarData data) { this.data = data; }
    public BarData getBarData() { return data; }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public boolean isFitBars() { return fitBars; }
    public void setFitBars(boolean fitBars) { this.fitBars = fitBars; }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean dragEnabled) { this.dragEnabled = dragEnabled; }
    public void setVisibleXRangeMaximum(float max) { visibleXRangeMaximum = max; }
    /**
     * Keeps only the duration and animates nothing, unlike MPAndroidChart.
     */
    public void animateY(int durationMillis) { animationMillis = durationMillis; }

    /**
     * Only stores the values; MPAndroidChart spaces the set data's bars into groups here and
     * throws when no data is set.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        this.groupFromX = fromX;
        this.groupSpace = groupSpace;
        this.barSpace = barSpace;
    }
}
