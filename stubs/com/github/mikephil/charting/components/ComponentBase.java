// Small replacement for MPAndroidChart's ComponentBase (no registry serves that library), written
// for this app's calls: the on/off switch and text colour shared by axes, legend and description.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

  private boolean enabled = true;
  private int textColor = Color.BLACK;

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public int getTextColor() {
    return textColor;
  }
}
