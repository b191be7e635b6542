// Small replacement for MPAndroidChart's YAxis (no registry serves that library), written for this
// app's calls: the settings have no effect, since BarChart draws no value axis (bars carry their
// values).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

  public enum YAxisLabelPosition { OUTSIDE_CHART }

  public void setLabelCount(int count, boolean force) {
  }

  public void setPosition(YAxisLabelPosition position) {
  }

  public void setSpaceTop(float percent) {
  }

  public void setAxisMinimum(float min) {
  }
}
