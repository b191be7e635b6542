// Small replacement for MPAndroidChart's ViewPortHandler (no registry serves that library),
// written for this app's calls: the app only passes it through IValueFormatter, so it holds nothing.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
