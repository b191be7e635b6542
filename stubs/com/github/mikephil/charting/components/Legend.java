// Small replacement for MPAndroidChart's Legend (no registry serves that library), written for this
// app's calls, which only switch it off; BarChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
