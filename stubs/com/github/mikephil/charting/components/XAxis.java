// Small replacement for MPAndroidChart's XAxis (no registry serves that library), written for this
// app's calls: BarChart draws its labels under the bars, turned by the rotation angle. Position,
// grid lines and granularity have no effect (BarChart always labels each bar, with no grid).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

  public enum XAxisPosition { BOTTOM }

  private float labelRotationAngle = 0f;

  public void setPosition(XAxisPosition position) {
  }

  public void setDrawGridLines(boolean drawGridLines) {
  }

  public void setGranularity(float granularity) {
  }

  /** @param degrees angle of the labels, negative turning them anticlockwise */
  public void setLabelRotationAngle(float degrees) {
    labelRotationAngle = degrees;
  }

  public float getLabelRotationAngle() {
    return labelRotationAngle;
  }
}
