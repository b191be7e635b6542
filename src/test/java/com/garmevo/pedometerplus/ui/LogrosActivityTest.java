/*
 * Checks the achievements list that LogrosActivity builds from routes stored through
 * Rutas.inserta, against a goal written to shared preferences just before the screen is opened.
 * One test expects only the routes at or over the goal, newest first, with the empty message
 * hidden. The other expects only the empty message, and the list hidden, when no route reaches the
 * goal. Both open the screen through Cajon.abre, starting from AboutActivity with the
 * nav_achievements item.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Achievements as the drawer opens them: saved routes that reached the daily goal (pref_meta). */
@RunWith(RobolectricTestRunner.class)
public class LogrosActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private LogrosActivity openFromDrawer() {
        // commit writes the goal synchronously, so 8000 is already stored when the activity reads
        // it while being created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_meta", "8000").commit();
        return Cajon.abre(AboutActivity.class, R.id.nav_achievements, LogrosActivity.class);
    }

    @Test
    public void listsRoutesAtOrOverTheGoalNewestFirst() {
        Rutas.inserta(app, "2024-03-01", 12000);
        // One step short of the goal, so it must be left out. The 8000 route below shows that a
        // route exactly at the goal counts.
        Rutas.inserta(app, "2024-03-03", 7999);
        Rutas.inserta(app, "2024-03-05", 8000);

        LogrosActivity logros = openFromDrawer();

        ListView list = logros.findViewById(R.id.listaLogros);
        List<String> shown = new ArrayList<>();
        // Only rows laid out as child views are read here. The expected list therefore assumes
        // every entry has a row on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("2024-03-05 - 8000 steps", "2024-03-01 - 12000 steps"), shown);
        assertEquals(View.GONE, logros.findViewById(R.id.textoSinLogros).getVisibility());
    }

    @Test
    public void withNoRouteAtTheGoalTheMessageShows() {
        Rutas.inserta(app, "2024-03-03", 7999);

        LogrosActivity logros = openFromDrawer();

        TextView message = logros.findViewById(R.id.textoSinLogros);
        assertTrue(message.isShown());
        assertEquals(app.getString(R.string.about_logros_vacio), message.getText().toString());
        assertEquals(View.GONE, logros.findViewById(R.id.listaLogros).getVisibility());
    }
}
