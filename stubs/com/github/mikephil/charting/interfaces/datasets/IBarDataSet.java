// Small replacement for MPAndroidChart's IBarDataSet (no registry serves that library), written for
// this app's calls: what BarChart reads from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IBarDataSet {

  List<BarEntry> getValues();

  /** Colour of the bar of entry {@code index}; the colours repeat when there are fewer. */
  int getColor(int index);

  int getValueTextColor();

  IValueFormatter getValueFormatter();
}
