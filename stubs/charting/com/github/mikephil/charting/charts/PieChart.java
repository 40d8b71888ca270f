// Stand-in for the chart library (MPAndroidChart), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;

/** A pie chart view that keeps the data and texts it is given. */
public class PieChart extends View {
    private PieData data;
    private final Description description = new Description();
    private CharSequence centerText;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public PieData getData() { return data; }
    public void setData(PieData data) { this.data = data; }
    public Description getDescription() { return description; }
    public CharSequence getCenterText() { return centerText; }
    public void setCenterText(CharSequence text) { centerText = text; }
}
