// Small replacement for MPAndroidChart's BarChart (no registry serves that library), written for
// this app's calls: a View that draws its BarData as one bar per entry, placed by x and scaled to
// the largest value, each bar labelled with its data set's IValueFormatter and, under it, with the
// XAxis's IAxisValueFormatter. No zoom, touch, animation, grid, legend, description or value axis:
// those settings are only kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends View {

  /** Text size of the x axis labels, in dp. */
  private static final float AXIS_TEXT_SIZE = 10f;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
  private final ViewPortHandler viewPortHandler = new ViewPortHandler();
  private final Description description = new Description();
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  private final YAxis axisRight = new YAxis();
  private final Legend legend = new Legend();
  private BarData data;

  public BarChart(Context context) {
    super(context);
  }

  public BarChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BarData getData() {
    return data;
  }

  public void setData(BarData data) {
    this.data = data;
    invalidate();
  }

  /** Nothing is cached from the data: the next draw reads it afresh. */
  public void notifyDataSetChanged() {
  }

  /** Draws at once, without animation. */
  public void animateY(int durationMillis) {
    invalidate();
  }

  public Description getDescription() {
    return description;
  }

  public XAxis getXAxis() {
    return xAxis;
  }

  public YAxis getAxisLeft() {
    return axisLeft;
  }

  public YAxis getAxisRight() {
    return axisRight;
  }

  public Legend getLegend() {
    return legend;
  }

  // The settings below are accepted and have no effect: this chart draws no shadow, grid, zoom or
  // touch handling, and places each value where it stays readable.
  public void setDrawBarShadow(boolean enabled) {
  }

  public void setDrawValueAboveBar(boolean enabled) {
  }

  public void setPinchZoom(boolean enabled) {
  }

  public void setDrawGridBackground(boolean enabled) {
  }

  public void setDoubleTapToZoomEnabled(boolean enabled) {
  }

  public void setTouchEnabled(boolean enabled) {
  }

  private float textHeight() {
    paint.getFontMetrics(fontMetrics);
    return fontMetrics.descent - fontMetrics.ascent;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // With no data this stub draws nothing, whereas the library's chart draws its no-data text in
    // the middle of the view.
    if (data == null) {
      return;
    }
    float density = getResources().getDisplayMetrics().density;
    float pad = 8 * density;
    IAxisValueFormatter xFormatter = xAxis.isEnabled() ? xAxis.getValueFormatter() : null;
    paint.setTextSize(AXIS_TEXT_SIZE * density);
    float axisTextHeight = textHeight();

    // The x range and the largest value over all entries, and the widest x label.
    float minX = Float.MAX_VALUE;
    float maxX = -Float.MAX_VALUE;
    float maxY = 0;
    float labelWidth = 0;
    for (int s = 0; s < data.getDataSetCount(); s++) {
      for (BarEntry e : data.getDataSetByIndex(s).getValues()) {
        minX = Math.min(minX, e.getX());
        maxX = Math.max(maxX, e.getX());
        maxY = Math.max(maxY, e.getY());
        if (xFormatter != null) {
          labelWidth = Math.max(labelWidth,
              paint.measureText(xFormatter.getFormattedValue(e.getX(), xAxis)));
        }
      }
    }
    if (minX > maxX) {
      return;
    }
    if (maxY <= 0) {
      maxY = 1;
    }

    // Turned x labels take the room of their turned width below the bars and to the sides.
    float angle = xAxis.getLabelRotationAngle();
    double radians = Math.toRadians(angle);
    float side = pad + labelWidth * (float) Math.abs(Math.cos(radians));
    float bottom = getHeight() - pad
        - (xFormatter == null ? 0 : axisTextHeight + labelWidth * (float) Math.abs(Math.sin(radians)));
    paint.setTextSize(data.getValueTextSize() * density);
    float valueTextHeight = textHeight();
    float valueAscent = -fontMetrics.ascent;
    float top = pad + valueTextHeight;
    // Each x value owns one slot of the width, so days without an entry leave a gap.
    float slot = (getWidth() - 2 * side) / (maxX - minX + 1);
    float halfBar = slot * data.getBarWidth() / 2;

    for (int s = 0; s < data.getDataSetCount(); s++) {
      IBarDataSet set = data.getDataSetByIndex(s);
      IValueFormatter valueFormatter = set.getValueFormatter();
      List<BarEntry> values = set.getValues();
      for (int i = 0; i < values.size(); i++) {
        BarEntry e = values.get(i);
        float x = side + (e.getX() - minX + 0.5f) * slot;
        float barTop = bottom - (bottom - top) * Math.max(e.getY(), 0) / maxY;
        paint.setColor(set.getColor(i));
        canvas.drawRect(x - halfBar, barTop, x + halfBar, bottom, paint);

        if (valueFormatter != null) {
          // The value goes inside the top of the bar in the value text colour; a bar too short to
          // hold it gets it just above, in the bar's colour, so it stays readable on the background.
          paint.setTextSize(data.getValueTextSize() * density);
          paint.setTextAlign(Paint.Align.CENTER);
          boolean inside = bottom - barTop >= valueTextHeight + pad / 2;
          if (inside) {
            paint.setColor(set.getValueTextColor());
          }
          canvas.drawText(valueFormatter.getFormattedValue(e.getY(), e, s, viewPortHandler), x,
              inside ? barTop + pad / 4 + valueAscent : barTop - pad / 4, paint);
        }

        if (xFormatter != null) {
          // The label ends under the bar and runs away from it along the turned baseline.
          paint.setTextSize(AXIS_TEXT_SIZE * density);
          paint.setColor(xAxis.getTextColor());
          paint.setTextAlign(angle < 0 ? Paint.Align.RIGHT
              : angle > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
          float y = bottom + axisTextHeight;
          canvas.save();
          canvas.rotate(angle, x, y);
          canvas.drawText(xFormatter.getFormattedValue(e.getX(), xAxis), x, y, paint);
          canvas.restore();
        }
      }
    }
  }
}
