/*
 * Reaches a screen through the navigation drawer of another screen rather than starting it
 * directly. The menu entry is fired on a fully set-up host, and the intent it started is replayed
 * into a new activity. Intents, extras or flags set by the drawer code therefore reach the opened
 * screen.
 */
package com.garmevo.pedometerplus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.garmevo.pedometerplus.R;

import org.robolectric.Robolectric;

/** Opens a screen the way the drawer does: picks its entry on another screen and starts what that asks for. */
final class Cajon {

    private Cajon() {
    }

    static <T extends Activity> T abre(Class<? extends Activity> desde, int itemId, Class<T> pantalla) {
        // setup() runs the host through create, start and resume, so its drawer menu is inflated
        // before use.
        Activity host = Robolectric.buildActivity(desde).setup().get();
        ((NavigationView) host.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Pops the intent the menu action started. If the entry started nothing, this is null.
        Intent intent = shadowOf(host).getNextStartedActivity();
        T abierta = Robolectric.buildActivity(pantalla, intent).setup().get();
        // Runs work the opened screen posted during setup, so callers see its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return abierta;
    }
}
