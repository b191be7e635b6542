// Small replacement for MPAndroidChart's AxisBase (no registry serves that library), written for
// this app's calls: an axis with the formatter of its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

  private IAxisValueFormatter valueFormatter;

  public void setValueFormatter(IAxisValueFormatter valueFormatter) {
    this.valueFormatter = valueFormatter;
  }

  public IAxisValueFormatter getValueFormatter() {
    // Returns null until a formatter is set, unlike the library's axis, which falls back to a
    // default formatter; BarChart then draws no x labels.
    return valueFormatter;
  }
}
