// Stand-in for the chart library (MPAndroidChart), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;

    public PieDataSet(List<PieEntry> entries, String label) { this.entries = entries; this.label = label; }

    public List<PieEntry> getEntries() { return entries; }
    public String getLabel() { return label; }
}
