// Stand-in for the chart library (MPAndroidChart), which no registry here serves: the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
    int getEntryCount();
}
