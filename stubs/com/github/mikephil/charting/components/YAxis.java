// Small replacement for MPAndroidChart's YAxis (no registry serves that library), written for this
// app's calls: the settings are kept, but BarChart draws no value axis (bars carry their values).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

  public enum YAxisLabelPosition { OUTSIDE_CHART }

  private int labelCount = 6;
  private boolean forceLabels;
  private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
  private float spaceTop = 10f;
  private float axisMinimum = 0f;

  public void setLabelCount(int count, boolean force) {
    labelCount = count;
    forceLabels = force;
  }

  public void setPosition(YAxisLabelPosition position) {
    this.position = position;
  }

  public void setSpaceTop(float percent) {
    spaceTop = percent;
  }

  public void setAxisMinimum(float min) {
    axisMinimum = min;
  }
}
