// Small replacement for MPAndroidChart's BarDataSet (no registry serves that library), written for
// this app's calls: the bars of one series with their colours and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

  private List<BarEntry> values;
  private IValueFormatter valueFormatter;
  private int[] colors = {Color.DKGRAY};
  private int valueTextColor = Color.BLACK;

  /** The label would name the series in a legend, which this chart does not draw. */
  public BarDataSet(List<BarEntry> values, String label) {
    this.values = values;
  }

  public void setValues(List<BarEntry> values) {
    this.values = values;
  }

  @Override
  public List<BarEntry> getValues() {
    return values;
  }

  public void setValueFormatter(IValueFormatter valueFormatter) {
    this.valueFormatter = valueFormatter;
  }

  @Override
  public IValueFormatter getValueFormatter() {
    return valueFormatter;
  }

  public void setColors(int[] colors) {
    this.colors = colors;
  }

  @Override
  public int getColor(int index) {
    return colors[index % colors.length];
  }

  public void setValueTextColor(int valueTextColor) {
    this.valueTextColor = valueTextColor;
  }

  @Override
  public int getValueTextColor() {
    return valueTextColor;
  }

  /** No effect: entries carry no icons and the chart highlights nothing. */
  public void setDrawIcons(boolean drawIcons) {
  }

  public void setHighlightEnabled(boolean highlightEnabled) {
  }
}
