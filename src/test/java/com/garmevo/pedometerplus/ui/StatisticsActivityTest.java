/*
 * Robolectric tests of StatisticsActivity: each test saves routes through Rutas, opens the
 * activity, settles the main looper and reads the bar chart's first data set back as "epoch
 * day:total" strings, newest first. Routes saved on the same day are summed into one bar. Each
 * position of the time spinner widens the range: position 0 keeps today and three days ago, 1 adds
 * twenty days ago, and 2 adds sixty days ago. An empty database hides the chart and shows a
 * message instead. Choosing distance without premium opens PremiumActivity and puts the chart back
 * on steps.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TimeZone zonaOriginal;

    @Before
    public void zonaLejosDeUtc() {
        // A device zone behind UTC, so a day number read in local time would fall on the day before.
        zonaOriginal = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
    }

    @After
    public void restauraZona() {
        TimeZone.setDefault(zonaOriginal);
    }

    private static String fecha(LocalDate dia) {
        // Gives the day as yyyy-MM-dd, e.g. 2024-03-01, the date string the tests pass to
        // Rutas.inserta.
        return dia.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    private StatisticsActivity abre() {
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Setup takes the activity through to resumed; idling then runs whatever it posted to the
        // main looper, so the chart is filled before a test reads it.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bars, newest first, as "day number:total". */
    private static List<String> barras(StatisticsActivity activity) {
        List<String> barras = new ArrayList<>();
        // Only the first data set is read, in its stored order; x is the epoch day as a float, day
        // numbers near 20000 are exact in a float, and so the long cast gives the day back.
        for (BarEntry e : activity.barChart.getData().getDataSetByIndex(0).getValues()) {
            barras.add((long) e.getX() + ":" + (int) e.getY());
        }
        return barras;
    }

    @Test
    public void unaBarraPorDiaConSuTotalEnSemanaMesYTodas() {
        LocalDate hoy = LocalDate.now();
        // Saved oldest first, as the app saves them; the oldest day is the query's last row.
        Rutas.inserta(app, fecha(hoy.minusDays(60)), 1200);
        Rutas.inserta(app, fecha(hoy.minusDays(20)), 700);
        Rutas.inserta(app, fecha(hoy.minusDays(3)), 400);
        Rutas.inserta(app, fecha(hoy), 100);
        Rutas.inserta(app, fecha(hoy), 250);
        // The two routes saved for today, 100 and 250, must make one bar of 350.
        String barraHoy = hoy.toEpochDay() + ":350";
        String barra3 = hoy.minusDays(3).toEpochDay() + ":400";
        String barra20 = hoy.minusDays(20).toEpochDay() + ":700";
        String barra60 = hoy.minusDays(60).toEpochDay() + ":1200";

        StatisticsActivity activity = abre();
        Spinner tiempo = activity.findViewById(R.id.spnTiempoGrafico);
        assertEquals(View.VISIBLE, activity.barChart.getVisibility());
        // The default spinner position keeps today and three days ago, but not twenty days ago.
        assertEquals(Arrays.asList(barraHoy, barra3), barras(activity));

        tiempo.setSelection(1);
        // Idles so any work queued by the new selection runs before the bars are read.
        idle();
        // Position 1 adds the day twenty days back; sixty days back still falls outside.
        assertEquals(Arrays.asList(barraHoy, barra3, barra20), barras(activity));

        tiempo.setSelection(2);
        idle();
        // Position 2 shows every saved day.
        assertEquals(Arrays.asList(barraHoy, barra3, barra20, barra60), barras(activity));

        // The x axis labels a day number with its UTC date.
        assertEquals(hoy.minusDays(60).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                activity.barChart.getXAxis().getValueFormatter()
                        .getFormattedValue(hoy.minusDays(60).toEpochDay(), activity.barChart.getXAxis()));
    }

    @Test
    public void sinRutasOcultaElGraficoYLoDice() {
        StatisticsActivity activity = abre();

        TextView vacia = activity.findViewById(R.id.textoBDVacia);
        // With no routes saved, the chart is gone from the layout and the empty-database text
        // takes its place.
        assertEquals(View.GONE, activity.barChart.getVisibility());
        assertEquals(View.VISIBLE, vacia.getVisibility());
        assertEquals(app.getString(R.string.no_hay_rutas), vacia.getText().toString());
    }

    @Test
    public void distanciaSinPremiumLlevaAPremiumYVuelveAPasos() {
        // A device with no app store: the billing service cannot be bound.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        LocalDate hoy = LocalDate.now();
        Rutas.inserta(app, fecha(hoy), 500, 2.5f, 30f);
        StatisticsActivity activity = abre();
        Spinner tipo = activity.findViewById(R.id.spnTipoGrafico);

        // Position 1 of the chart type spinner is the distance choice, which needs premium.
        tipo.setSelection(1);
        idle();

        assertEquals(app.getString(R.string.mensaje_no_premium), ShadowToast.getTextOfLatestToast());
        // The premium screen is the next activity the statistics screen started.
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The type spinner is back at position 0, and the chart still shows today's single bar of
        // 500.
        assertEquals(0, tipo.getSelectedItemPosition());
        assertEquals(Arrays.asList(hoy.toEpochDay() + ":500"), barras(activity));
    }
}
