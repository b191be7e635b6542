// Small replacement for MPAndroidChart's Highlight (no registry serves that library), written for
// this app's calls: the app only names it in OnChartValueSelectedListener, so it holds nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
