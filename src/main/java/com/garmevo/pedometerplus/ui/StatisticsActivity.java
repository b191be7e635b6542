/*
 * Shows a bar chart of stored routes, with one bar per day for steps, distance or calories over
 * the last week, the last month or all time. onCreate sets up the two spinners and the chart,
 * opens the database adapter, and draws the default view (steps, last week) only when the database
 * has rows. Each spinner change calls setDataGrafico with both current positions, and
 * setDataGrafico asks dbAdapter for a cursor and sums rows into daily bars. Distance and calorie
 * charts are gated on a purchase check through billingProcessor, which is created in onCreate and
 * released in onDestroy.
 */
package com.garmevo.pedometerplus.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.DateValueFormatter;
import com.garmevo.pedometerplus.util.IntValueFormatter;
import com.garmevo.pedometerplus.util.PodometroAjustes;
import com.garmevo.pedometerplus.util.Utilidades;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Actividad con las estadísticas de las rutas almacenadas.
 */
public class StatisticsActivity extends BaseActivity implements OnChartValueSelectedListener {

  /**
   * Row count read once in onCreate, and used only to choose between drawing the chart and showing
   * the empty-database text.
   */
  private static int numFilasEnBD;
  Spinner chartTypeSpinner;
  Spinner timeRangeSpinner;
  TextView emptyDbText;
  PodometroAjustes settings;
  /**
   * Counts callbacks from each spinner, so the first callback, which fires when the adapter is
   * attached rather than on a user choice, can be ignored.
   */
  int chartTypeSelectionCount = 0;
  int timeRangeSelectionCount = 0;
  /**
   * Spinner positions: chartType is 0 steps, 1 distance, 2 calories; timeRange is 0 last week, 1
   * last month, 2 all. Both start at 0, which gives the first chart drawn in onCreate.
   */
  int chartType = 0;
  int timeRange = 0;
  protected BarChart barChart;
  private PodometroDBAdapter dbAdapter;
  private boolean unidadesMetros;
  private BillingProcessor billingProcessor;
  private boolean readyToPurchase = false;

  /**
   * The handler only records when billing finishes initializing; purchases and errors are not
   * acted on here, and ownership is checked later through isPurchased.
   */
  private void initBilling() {
    billingProcessor = new BillingProcessor(this, Utilidades.LICENSE_KEY,
        Utilidades.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
      @Override
      public void onProductPurchased(String productId, TransactionDetails details) {

      }

      @Override
      public void onPurchaseHistoryRestored() {

      }

      @Override
      public void onBillingError(int errorCode, Throwable error) {

      }

      @Override
      public void onBillingInitialized() {
        readyToPurchase = true;
      }
    });
  }

  /**
   * Método que se encarga de crear el gráfico, a partir de los datos proporcionados en la BD
   */
  private void setDataGrafico(int tipo, int tiempo) {
    ArrayList<BarEntry> yVals = new ArrayList<>();
    Cursor mCursor;

    // Any timeRange other than 0 or 1 falls through to all routes.
    if (tiempo == 0) {
      mCursor = dbAdapter.obtieneRutasUltimaSemana(3);
    } else if (tiempo == 1) {
      mCursor = dbAdapter.obtieneRutasUltimoMes(3);
    } else {
      mCursor = dbAdapter.obtieneRutasTodas(3);
    }

    String fechaAnterior = "";
    float total = 0;
    int i = 0;

    if (mCursor != null) {
      // Dates are parsed in GMT, so a plain yyyy-MM-dd date becomes an exact multiple of
      // DAY_IN_MILLIS, and dividing gives a whole day number such as 19000, which
      // DateValueFormatter turns back into a label on the x axis.
      SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
      formatoFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
      while (mCursor.moveToNext()) {
        // The first row sets the current day, so it never counts as earlier than itself.
        if (i == 0) {
          fechaAnterior = mCursor.getString(mCursor.getColumnIndexOrThrow("fecha"));
        }
        try {
          String fecha = mCursor.getString(mCursor.getColumnIndexOrThrow("fecha"));
          // The bar being closed is dated fechaAnterior with the total gathered so far, and that
          // total does not include the current row. Its value is added further down, after the
          // reset.
          if (formatoFecha.parse(fecha).before(formatoFecha.parse(fechaAnterior))) {
            Date dt = formatoFecha.parse(fechaAnterior);
            yVals.add(new BarEntry(dt.getTime() / DateUtils.DAY_IN_MILLIS, total));
            total = 0;
            fechaAnterior = mCursor.getString(mCursor.getColumnIndexOrThrow("fecha"));
          }
          // No row follows the last one to close its day, so its bar is emitted here with this
          // row's value already added (the check above has already closed the previous day).
          if (i == mCursor.getCount() - 1) {
            Date dt = formatoFecha.parse(fechaAnterior);
            if (tipo == 0) {
              // Step counts are stored as text and rounded to whole steps before summing. Distance
              // and calories keep their fraction.
              total +=
                  Math.round(Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("pasos"))));
            } else if (tipo == 1) {
              total += Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("distancia")));
            } else {
              total += Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("calorias")));
            }
            yVals.add(new BarEntry(dt.getTime() / DateUtils.DAY_IN_MILLIS, total));
          }

          if (tipo == 0) {
            total +=
                Math.round(Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("pasos"))));
          } else if (tipo == 1) {
            total += Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("distancia")));
          } else {
            total += Float.parseFloat(mCursor.getString(mCursor.getColumnIndexOrThrow("calorias")));
          }

        } catch (ParseException e1) {
          e1.printStackTrace();
        }
        i++;
      }
      // An empty cursor leaves yVals empty, and the chart is given a data set with no bars.
      mCursor.close();

      BarDataSet set1;
      // When the chart already holds a data set, it is reused and refilled, and the chart must be
      // notified of the change before redrawing. Otherwise, on the first draw, a styled data set
      // is built.
      if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
        set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
        set1.setValues(yVals);
        if (tipo == 0) {
          set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i,
                                            ViewPortHandler viewPortHandler) {
              // Step totals are cut to an integer label, so 1234.0 shows as 1234; other types
              // print the raw float.
              int entero = (int) v;
              return entero + "";
            }
          });
        } else {
          set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i,
                                            ViewPortHandler viewPortHandler) {
              return v + "";
            }
          });
        }
        barChart.getData().notifyDataChanged();
        barChart.notifyDataSetChanged();
        barChart.invalidate();
        barChart.animateY(1500);
      } else {
        set1 = new BarDataSet(yVals, "");
        set1.setDrawIcons(false);
        if (tipo == 0) {
          set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i,
                                            ViewPortHandler viewPortHandler) {
              int entero = (int) v;
              return entero + "";
            }
          });
        } else {
          set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float v, Entry entry, int i,
                                            ViewPortHandler viewPortHandler) {
              return v + "";
            }
          });
        }
        set1.setColors(new int[]{ContextCompat.getColor(getApplicationContext(), R.color.red)});
        set1.setValueTextColor(Color.WHITE);

        set1.setHighlightEnabled(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set1);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        // Bar width is in x units, which are days here, so each bar fills half a day's slot.
        data.setBarWidth(.5f);
        barChart.animateY(1400);
        barChart.setData(data);

      }
    }

  }

  private void setupToolbar() {

    ActionBar actionBar = initActionBar();
    // The up button shows a menu icon, and pressing it opens the navigation drawer in
    // onOptionsItemSelected.
    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
    actionBar.setDisplayHomeAsUpEnabled(true);

  }

  @Override
  protected int getSelectedItemId() {
    return R.id.nav_statistics;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stats);
    setTitle(R.string.navigation_statistics);
    onAttachedToWindow();
    setupToolbar();
    initBilling();

    SharedPreferences preferences = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
    settings = new PodometroAjustes(preferences);
    unidadesMetros = settings.esUnidadesMetros();

    emptyDbText = (TextView) findViewById(R.id.textoBDVacia);
    chartTypeSpinner = (Spinner) findViewById(R.id.spnTipoGrafico);
    String unidades;
    if (unidadesMetros) {
      unidades = getString(R.string.km);
    } else {
      unidades = getString(R.string.millas);
    }
    // Only the distance label changes with the unit setting; the values read in setDataGrafico are
    // not converted here.
    String[] sTiposDatos = {getString(R.string.tab_pasos), getString(R.string.tab_distancia) + " (" + unidades + ")", getString(R.string.tab_calorias) + " (cal)"};
    ArrayAdapter<String> chartTypeAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, sTiposDatos);
    chartTypeAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    chartTypeSpinner.setAdapter(chartTypeAdapter);
    chartTypeSpinner
        .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
            // The first call is skipped, so this handler only acts on later user choices, when
            // timeRangeSpinner, the chart and dbAdapter have all been set up.
            chartTypeSelectionCount++;
            if (chartTypeSelectionCount > 1) {
              // Positions 1 and 2 (distance and calories) need the premium product. Without the
              // billing service, or without the purchase, the user is sent to PremiumActivity and
              // the spinner is reset to steps.
              if (position == 1 || position == 2) {
                if (BillingProcessor.isIabServiceAvailable(StatisticsActivity.this)) {
                  if (billingProcessor.isPurchased(Utilidades.PRODUCT_ID)) {
                    chartType = position;
                    timeRange = timeRangeSpinner.getSelectedItemPosition();
                    setDataGrafico(chartType, timeRange);
                  } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.mensaje_no_premium),
                        Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), PremiumActivity.class).addFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    overridePendingTransition(0, 0);
                    // Resetting the selection fires this listener again with position 0, which
                    // redraws the steps chart for the current time range.
                    chartTypeSpinner.setSelection(0);
                  }
                } else {
                  Toast.makeText(getApplicationContext(), getString(R.string.mensaje_no_premium),
                      Toast.LENGTH_SHORT).show();
                  startActivity(new Intent(getApplicationContext(), PremiumActivity.class).addFlags(
                      Intent.FLAG_ACTIVITY_NO_ANIMATION));
                  overridePendingTransition(0, 0);
                  chartTypeSpinner.setSelection(0);
                }
              } else {
                chartType = position;
                timeRange = timeRangeSpinner.getSelectedItemPosition();
                setDataGrafico(chartType, timeRange);
              }
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });

    timeRangeSpinner = (Spinner) findViewById(R.id.spnTiempoGrafico);
    String[] sTiempoDatos = {getString(R.string.ultimaSemana), getString(R.string.ultimoMes),
        getString(R.string.todas)};
    ArrayAdapter<String> timeRangeAdapter = new ArrayAdapter<String>(this,
        android.R.layout.simple_spinner_item, sTiempoDatos);
    timeRangeAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    timeRangeSpinner.setAdapter(timeRangeAdapter);
    timeRangeSpinner
        .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
                                     int position, long id) {
            timeRangeSelectionCount++;
            // As with the chart type spinner, the first callback is ignored; later ones redraw
            // with the current chart type.
            if (timeRangeSelectionCount > 1) {
              timeRange = position;
              chartType = chartTypeSpinner.getSelectedItemPosition();
              setDataGrafico(chartType, timeRange);
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
        });

    // obtain the chart view from the layout
    barChart = (BarChart) findViewById(R.id.chartBar);

    barChart.setDrawBarShadow(false);
    barChart.setDrawValueAboveBar(true);

    barChart.getDescription().setEnabled(false);

    // scaling can now only be done on x- and y-axis separately
    barChart.setPinchZoom(false);
    barChart.setDrawGridBackground(false);
    barChart.setDoubleTapToZoomEnabled(false);
    barChart.setTouchEnabled(true);

    XAxis xAxis = barChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    xAxis.setDrawGridLines(false);
    // A granularity of 1 keeps x labels on whole days, matching the day numbers used as bar x
    // values.
    xAxis.setGranularity(1f);
    xAxis.setLabelRotationAngle(-35f);
    xAxis.setValueFormatter(new DateValueFormatter());
    xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));

    YAxis leftAxis = barChart.getAxisLeft();
    // Forces exactly six evenly spaced labels on the left axis, which starts at zero because no
    // total is negative.
    leftAxis.setLabelCount(6, true);
    leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
    leftAxis.setSpaceTop(15f);
    leftAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_text));
    leftAxis.setAxisMinimum(0f);
    leftAxis.setValueFormatter(new IntValueFormatter());

    YAxis rightAxis = barChart.getAxisRight();
    rightAxis.setEnabled(false);

    barChart.getLegend().setEnabled(false);

    // Consulta a la BBDD para obtener las rutas
    dbAdapter = new PodometroDBAdapter(this);
    // The adapter must be open before the row count and before any chart query, and it stays open
    // until onDestroy.
    dbAdapter.open();

    numFilasEnBD = dbAdapter.obtieneNumFilas();
    // With no routes, the chart is hidden and only the message is shown, so the default chart is
    // never built.
    if (numFilasEnBD > 0) {
      setDataGrafico(chartType, timeRange);
    } else {
      emptyDbText.setVisibility(View.VISIBLE);
      emptyDbText.setText(R.string.no_hay_rutas);
      barChart.setVisibility(View.GONE);
    }

  }

  @Override
  public void onDestroy() {
    // Clean up billingProcessor
    if (billingProcessor != null) {
      // Releases the billing connection opened in initBilling, and then the database adapter
      // opened in onCreate is closed.
      billingProcessor.release();
    }
    if (dbAdapter != null) dbAdapter.close();
    super.onDestroy();
  }

  @Override
  public boolean providesActivityToolbar() {
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        openNavDrawer();
        result = true;
        break;
      default:
        // Items other than home are left to the base activity.
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onValueSelected(Entry e, Highlight h) {
  }

  @Override
  public void onNothingSelected() {
  }
}
