/*
 * Reads the daily step goal from the default preferences, opens the route database and scans every
 * saved route, turning each one that reaches the goal into a text row for a simple list adapter.
 * The database adapter is opened in onCreate and held in a field until onDestroy closes it. The
 * toolbar's home button shows a menu icon and opens the navigation drawer instead of going up.
 */
package com.garmevo.pedometerplus.ui;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * Logros: las rutas guardadas cuyos pasos alcanzan la meta diaria (pref_meta), las más recientes
 * primero. Sin ninguna, se muestra un mensaje en lugar de la lista.
 */
public class LogrosActivity extends BaseActivity {

    /**
     * Set in onCreate and closed in onDestroy; the null check there covers a destroy that happens
     * before it was set.
     */
    private PodometroDBAdapter dbAdapter;

    @Override
    protected int getSelectedItemId() {
        return R.id.nav_achievements;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logros);
        setupToolbar();

        // The goal is stored as a string preference, with 10000 as the default, as DetallesFragment
        // reads it.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A stored value that is not a whole number makes parseLong throw NumberFormatException,
        // so onCreate would not finish.
        long meta = Long.parseLong(preferences.getString("pref_meta", "10000"));

        dbAdapter = new PodometroDBAdapter(this);
        dbAdapter.open();

        // Orden 3 gives the newest routes first; routes under the goal are skipped here.
        ArrayList<String> logros = new ArrayList<>();
        Cursor cursor = dbAdapter.obtieneRutasTodas(3);
        while (cursor.moveToNext()) {
            int pasos = cursor.getInt(cursor.getColumnIndexOrThrow("pasos"));
            // The comparison is inclusive: with the default goal 10000, a route of exactly 10000
            // steps is listed and one of 9999 is not.
            if (pasos >= meta) {
                // Each row is the route's fecha text, " - ", the step count, a space and the
                // localized steps label, for example "<fecha> - 12000 " followed by that label.
                logros.add(cursor.getString(cursor.getColumnIndexOrThrow("fecha")) + " - " + pasos + " "
                        + getString(R.string.about_logros_pasos));
            }
        }
        // Only the cursor is closed here, because the rows are already copied into the list; the
        // adapter stays open until onDestroy.
        cursor.close();

        ListView listaLogros = (ListView) findViewById(R.id.listaLogros);
        TextView textoSinLogros = (TextView) findViewById(R.id.textoSinLogros);
        // Only the empty case changes visibility; otherwise both views keep the visibility set in
        // the layout.
        if (logros.isEmpty()) {
            listaLogros.setVisibility(View.GONE);
            textoSinLogros.setVisibility(View.VISIBLE);
        } else {
            listaLogros.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logros));
        }
    }

    private void setupToolbar() {
        ActionBar actionBar = initActionBar();
        // The up arrow is replaced by the menu icon, and onOptionsItemSelected makes that button
        // open the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                openNavDrawer();
                // Returning true consumes the event so the base class does not handle home as
                // well.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        super.onDestroy();
    }
}
