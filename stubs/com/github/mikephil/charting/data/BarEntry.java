// Small replacement for MPAndroidChart's BarEntry (no registry serves that library), written for
// this app's calls: one bar, at x with height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

  public BarEntry(float x, float y) {
    super(x, y);
  }
}
