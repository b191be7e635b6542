// Small replacement for MPAndroidChart's Description (no registry serves that library), written for
// this app's calls, which only switch it off; BarChart draws no description.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
