package com.garmevo.pedometerplus.util;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Formateador de los valores para la gráfica con Int
 */
public class IntValueFormatter implements IAxisValueFormatter {


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.9 shows as "2" and -1.5 as "-1".
        return "" + (int) value;
    }
}
