// Small replacement for MPAndroidChart's IValueFormatter (no registry serves that library), written
// for this app's calls: turns a bar's value into the text drawn on it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {

  String getFormattedValue(float value, Entry entry, int dataSetIndex,
                           ViewPortHandler viewPortHandler);
}
