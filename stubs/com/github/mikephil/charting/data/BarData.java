// Small replacement for MPAndroidChart's BarData (no registry serves that library), written for
// this app's calls: the data sets a BarChart draws, with their value text size and bar width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

  private final List<IBarDataSet> dataSets;
  private float valueTextSize = 10f;
  private float barWidth = 0.85f;

  public BarData(List<IBarDataSet> dataSets) {
    this.dataSets = dataSets;
  }

  public int getDataSetCount() {
    return dataSets.size();
  }

  public IBarDataSet getDataSetByIndex(int index) {
    // An index out of range throws here; the library's BarData returns null instead.
    return dataSets.get(index);
  }

  /** Nothing is cached from the data sets: BarChart reads them afresh on every draw. */
  public void notifyDataChanged() {
  }

  /** @param size text size of the value labels, in dp */
  public void setValueTextSize(float size) {
    valueTextSize = size;
  }

  public float getValueTextSize() {
    return valueTextSize;
  }

  /** @param width width of each bar in x units (1 is the gap between neighbouring x values) */
  public void setBarWidth(float width) {
    barWidth = width;
  }

  public float getBarWidth() {
    return barWidth;
  }
}
