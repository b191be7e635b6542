/*
 * Checks the share flow on ResumeActivity's details tab for a route saved with today's date. Each
 * test writes the share preferences and inserts one route before opening the screen, then taps the
 * share button and a network button. It inspects the intent that was started. Twitter gets an
 * ACTION_SEND aimed at its package. The generic button gets a system chooser that wraps an
 * ACTION_SEND. Facebook gets its share activity with feed arguments. A route from another day
 * hides the share button entirely.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.Rutas;
import com.garmevo.pedometerplus.data.Datos;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Sharing today's route from the details tab of ResumeActivity. */
@RunWith(RobolectricTestRunner.class)
public class DetallesFragmentTest {

    /**
     * Suffix the generic share and Facebook add after the message.
     */
    private static final String CON = " with Pedometer Plus for Android: https://example.org/pedometer";
    /**
     * Suffix only the Twitter message gets.
     */
    private static final String VIA = " via Pedometer Plus https://example.org/pedometer";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messageReportsTheChosenFigureWithTwitterWordingOnTwitter() {
        // Options 1 to 3 pick distance, calories, or steps only. All three come from the row
        // inserted by abreRutaDeHoy, where "01:05:09" reads as 1 hours 5 minutes 9 seconds and 3.2
        // km prints as 3.200 km.
        String[] cuerpos = {
                "I have taken 4583 steps in 1 hours 5 minutes 9 seconds, covering a distance of 3.200 km",
                "I have taken 4583 steps in 1 hours 5 minutes 9 seconds, burning 175.5 calories",
                "I have taken 4583 steps",
        };
        for (int opcion = 1; opcion <= 3; opcion++) {
            // A new row and a new screen on each pass. The preferences are rewritten first, so the
            // option in effect is always the one being checked.
            Activity activity = abreRutaDeHoy(opcion, false);
            assertEquals(cuerpos[opcion - 1] + VIA,
                    comparte(activity, R.id.btn_share_twitter).getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(cuerpos[opcion - 1] + CON, enviado(comparte(activity, R.id.btn_share_others))
                    .getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void swedishDeviceUsesTheSwedishSentenceOrder() {
        Locale antes = Locale.getDefault();
        // Changes the JVM-wide default locale. The finally block restores it, so later tests keep
        // their own locale.
        Locale.setDefault(new Locale("sv"));
        try {
            Activity activity = abreRutaDeHoy(3, false);
            String cuerpo = "I have taken 4583 steps";
            // In this locale the suffix becomes a prefix and the link moves into parentheses.
            assertEquals("Via Pedometer Plus (https://example.org/pedometer): " + cuerpo,
                    comparte(activity, R.id.btn_share_twitter).getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("With Pedometer Plus for Android (https://example.org/pedometer): " + cuerpo,
                    enviado(comparte(activity, R.id.btn_share_others)).getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            Locale.setDefault(antes);
        }
    }

    @Test
    public void twitterAndOthersSendTheMessageWithThePictureOfTheScreen() {
        Activity activity = abreRutaDeHoy(3, true);
        // The picture is expected in the cache directory, named after today's date in the form
        // hoy() builds.
        Uri imagen = Uri.fromFile(new File(app.getCacheDir(), hoy() + ".png"));

        Intent twitter = comparte(activity, R.id.btn_share_twitter);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("I have taken 4583 steps" + VIA, twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(imagen, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty file shows the screen picture was actually written, not just referenced.
        assertTrue(new File(imagen.getPath()).length() > 0);

        Intent otros = enviado(comparte(activity, R.id.btn_share_others));
        assertEquals(Intent.ACTION_SEND, otros.getAction());
        assertEquals("I have taken 4583 steps" + CON, otros.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(imagen, otros.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void facebookOpensItsShareDialogWithTheMessage() {
        // Granted before the screen opens, so the Facebook flow can start its activity.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        Activity activity = abreRutaDeHoy(3, false);

        Intent dialogo = comparte(activity, R.id.btn_share_facebook);
        assertEquals("com.facebook.FacebookActivity", dialogo.getComponent().getClassName());
        // The Facebook dialog carries its arguments in a nested bundle, with the message and link
        // one level deeper under "params".
        Bundle argumentos = dialogo.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", argumentos.getString("action"));
        Bundle params = argumentos.getBundle("params");
        assertEquals("I have taken 4583 steps" + CON, params.getString("quote"));
        assertEquals("https://play.google.com/store/apps/details?id=com.garmevo.pedometerplus", params.getString("link"));
    }

    @Test
    public void shareButtonIsHiddenForARouteOfAnotherDay() {
        // A route dated in the past. It is not today's, so it cannot be shared.
        long id = Rutas.inserta(app, "2020-01-01", 3000);

        Activity activity = abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", id));

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_share).getVisibility());
    }

    /** Today's walk saved as HomeActivity saves it, opened with the given share options. */
    private Activity abreRutaDeHoy(int opcion, boolean imagen) {
        // commit() writes synchronously, so the screen built next reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_opcion_compartir", String.valueOf(opcion))
                .putBoolean("pref_opcion_compartir_imagen", imagen)
                .commit();
        PodometroDBAdapter db = new PodometroDBAdapter(app).open();
        // The figures here are the ones the expected messages repeat: 4583 steps, 3.2 km,
        // 01:05:09, 175.5 calories.
        long id = db.insertaDatos(new Datos(1, 4583, 3.2f, "km", "01:05:09", 175.5f, 2.9f, "km/h"));
        db.close();
        return abre(new Intent(app, ResumeActivity.class).putExtra("idRuta", id));
    }

    private static Activity abre(Intent intent) {
        Activity activity = Robolectric.buildActivity(ResumeActivity.class, intent).setup().get();
        // Runs work posted during setup, such as filling the details tab.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the share button, then the given network's button; returns what was started. */
    private static Intent comparte(Activity activity, int boton) {
        pulsa(activity.findViewById(R.id.btn_share));
        pulsa(activity.findViewById(boton));
        // Pops the started intent, so each call sees only what its own taps started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pulsa(View view) {
        // Fails if the button is hidden, so a hidden share control cannot pass by a silent click.
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ACTION_SEND inside the system chooser. */
    private static Intent enviado(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String hoy() {
        // The default time zone gives today's date, as the screen uses for the picture name.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
