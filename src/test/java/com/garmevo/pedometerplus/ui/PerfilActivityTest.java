/*
 * Drives PerfilActivity with Robolectric under metric (km) and imperial (millas) units. The tests
 * type into the weight and height boxes and the step-length dialog, then read the labels, box
 * errors, toasts and the shared preferences the screen writes. The unit setting is stored before
 * the activity is built, because it decides the defaults, the valid ranges and the units that are
 * stored. After every click the main looper is idled, so posted work has run before anything is
 * asserted. Stored step lengths are in centimetres for km and in inches for millas.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screen as the drawer opens it: BMI from the weight and height boxes, and the step
 * length dialog (automatic, manual, GPS) writing "longPaso".
 */
@RunWith(RobolectricTestRunner.class)
public class PerfilActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A device with no app store: billing never binds, nothing is bought.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The units are committed before setup drives the activity through create, start and resume.
     * Idling afterwards runs whatever the activity posted while starting.
     */
    private PerfilActivity open(String unidades) {
        prefs.edit().putString("pref_unidades", unidades).commit();
        PerfilActivity activity = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(PerfilActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * No focus change or key event follows the typing. The assertions read the BMI and preferences
     * right after it, so the screen must react to the text change itself.
     */
    private static void type(PerfilActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The BMI label is checked only for the tuIMC2 prefix plus at least one more character. The
     * category is then checked twice: as shown in textoIMC2 and as stored under imcRes.
     */
    private void assertBmi(PerfilActivity a, int category) {
        // The number itself is printed by the host's DecimalFormat, which differs from Android's.
        String bmi = text(a, R.id.textoIMC);
        assertTrue(bmi, bmi.startsWith(a.getString(R.string.tuIMC2) + " "));
        assertTrue(bmi, bmi.length() > a.getString(R.string.tuIMC2).length() + 1);
        assertEquals(a.getString(category), text(a, R.id.textoIMC2));
        assertEquals(a.getString(category), prefs.getString("imcRes", null));
    }

    /**
     * A box out of range must carry the given error, and both labels fall back to the bare tuIMC
     * heading and the alturaPesoNoValidos message. String.valueOf turns a null error into the text
     * "null", so a box with no error fails the comparison instead of throwing.
     */
    private void assertMarked(PerfilActivity a, int box, int error) {
        assertEquals(a.getString(error), String.valueOf(((EditText) a.findViewById(box)).getError()));
        assertEquals(a.getString(R.string.tuIMC), text(a, R.id.textoIMC));
        assertEquals(a.getString(R.string.alturaPesoNoValidos), text(a, R.id.textoIMC2));
    }

    @Test
    public void metricBmiCategoryAndOutOfRangeMarks() {
        PerfilActivity a = open("km");
        // Defaults 70 kg and 1.75 m give a BMI of 22.9.
        assertBmi(a, R.string.imcDesc5);
        assertNull(((EditText) a.findViewById(R.id.cajaPeso)).getError());

        type(a, R.id.cajaPeso, "95");   // 31.0
        assertBmi(a, R.string.imcDesc3);
        // The typed weight is stored as a float under peso straight away, with no save step.
        assertEquals(95f, prefs.getFloat("peso", 0), 0.001f);

        type(a, R.id.cajaPeso, "200");  // the upper bound is excluded
        assertMarked(a, R.id.cajaPeso, R.string.pesoNoValido);

        type(a, R.id.cajaPeso, "70");
        // The weight is put back to a valid value first, so the only error left is the one on the
        // height box.
        type(a, R.id.cajaAltura, "2.5");
        assertMarked(a, R.id.cajaAltura, R.string.alturaNoValida);
    }

    @Test
    public void imperialBmiCategoryAndOutOfRangeMarks() {
        PerfilActivity a = open("millas");
        // Defaults 155 lb and 5.74 ft give 23.0; 200 lb gives 29.6.
        assertBmi(a, R.string.imcDesc5);
        type(a, R.id.cajaPeso, "200");
        assertBmi(a, R.string.imcDesc4);

        // Valid in kg, not in lb.
        type(a, R.id.cajaPeso, "30");
        assertMarked(a, R.id.cajaPeso, R.string.pesoNoValido);

        // Valid in m, not in ft.
        type(a, R.id.cajaPeso, "155");
        type(a, R.id.cajaAltura, "0.5");
        assertMarked(a, R.id.cajaAltura, R.string.alturaNoValida);
    }

    /**
     * Clicks editarZancada and returns the newest dialog Robolectric has recorded, asserting that
     * it shows. Each call opens a fresh dialog, so the tests call it again once an earlier one has
     * closed.
     */
    private Dialog openStepLengthDialog(PerfilActivity a) {
        a.findViewById(R.id.editarZancada).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void automaticStepLengthFollowsHeightAndSex() {
        PerfilActivity a = open("km");
        Dialog dialog = openStepLengthDialog(a);
        // Accepting without touching the choices takes the automatic length, worked out from the
        // height box and the selected sex.
        click(dialog, R.id.botonAceptarLongPaso);
        // 175 cm × 0.408 for a man.
        assertEquals(71.4f, prefs.getFloat("longPaso", 0), 0.01f);
        // An accepted length closes the dialog. The rejected manual entries below leave it open.
        assertFalse(dialog.isShowing());
        assertTrue(text(a, R.id.textViewLongPaso), text(a, R.id.textViewLongPaso).endsWith(" 71.4 cm"));

        // Choosing woman is saved at once as sexoHombre false. The default here is true, so a
        // missing key would fail the check.
        a.findViewById(R.id.radioBtnMujer).performClick();
        assertFalse(prefs.getBoolean("sexoHombre", true));
        // The height is typed in metres and used as 160 cm.
        type(a, R.id.cajaAltura, "1.60");
        click(openStepLengthDialog(a), R.id.botonAceptarLongPaso);
        // 160 cm × 0.391 for a woman.
        assertEquals(62.56f, prefs.getFloat("longPaso", 0), 0.01f);
    }

    @Test
    public void imperialAutomaticStepLengthIsStoredInInches() {
        PerfilActivity a = open("millas");
        click(openStepLengthDialog(a), R.id.botonAceptarLongPaso);
        // 5.74 ft = 174.96 cm; × 0.408 = 71.38 cm = 2.342 ft = 28.10 in.
        assertEquals(28.10f, prefs.getFloat("longPaso", 0), 0.02f);
        // The label shows feet to one decimal: 2.342 ft is printed as 2.3, followed by the foot
        // mark.
        assertTrue(text(a, R.id.textViewLongPaso), text(a, R.id.textViewLongPaso).endsWith(" 2.3 '"));
    }

    @Test
    public void manualStepLengthOutsideItsRangeIsRejected() {
        PerfilActivity a = open("km");
        Dialog dialog = openStepLengthDialog(a);
        click(dialog, R.id.radioBtnManual);
        EditText box = (EditText) dialog.findViewById(R.id.editTextManual);
        // Choosing manual enables the text box and leaves the GPS button disabled.
        assertTrue(box.isEnabled());
        assertFalse(dialog.findViewById(R.id.buttonGPS).isEnabled());

        // A lone dot cannot be parsed as a length. It gets the same toast as an out-of-range
        // value, and the dialog stays open.
        box.setText(".");
        click(dialog, R.id.botonAceptarLongPaso);
        assertEquals(a.getString(R.string.longitud_no_valida), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // 141 cm lies over the accepted range. Nothing has been stored yet, so the longPaso key is
        // still absent.
        box.setText("141");
        click(dialog, R.id.botonAceptarLongPaso);
        assertEquals(a.getString(R.string.longitud_no_valida), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("longPaso"));
        assertTrue(dialog.isShowing());

        // 65 is inside the range and is stored exactly as typed, in centimetres.
        box.setText("65");
        click(dialog, R.id.botonAceptarLongPaso);
        assertEquals(65f, prefs.getFloat("longPaso", 0), 0.001f);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gpsChoiceTakesTheMeasuredLengthAndItsButtonOpensTheCalibration() {
        // The measured length is stored before opening: 78.9 cm keeps its whole 78 cm, and less 6
        // gives the 72 checked below.
        prefs.edit().putFloat("longPasoGPS", 78.9f).commit();
        PerfilActivity a = open("km");
        Dialog dialog = openStepLengthDialog(a);
        // The GPS button stays disabled until the GPS option is picked.
        assertFalse(dialog.findViewById(R.id.buttonGPS).isEnabled());
        click(dialog, R.id.radioBtnGPS);
        assertTrue(dialog.findViewById(R.id.buttonGPS).isEnabled());

        click(dialog, R.id.buttonGPS);
        // The calibration is started through the application, and the dialog stays open, so
        // accepting afterwards still stores the measure.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CalculoLongPaso.class.getName(), started.getComponent().getClassName());

        click(dialog, R.id.botonAceptarLongPaso);
        // Whole centimetres less 6.
        assertEquals(72f, prefs.getFloat("longPaso", 0), 0.001f);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imperialGpsChoiceStoresTheMeasureInInchesAndNothingWithoutOne() {
        PerfilActivity a = open("millas");
        Dialog dialog = openStepLengthDialog(a);
        click(dialog, R.id.radioBtnGPS);
        click(dialog, R.id.botonAceptarLongPaso);
        // With no longPasoGPS stored, accepting the GPS choice writes nothing.
        assertFalse(prefs.contains("longPaso"));

        prefs.edit().putFloat("longPasoGPS", 78.9f).commit();
        // The measure is stored after the activity started and is still used, so the dialog reads
        // it when it runs, not when the screen opened.
        dialog = openStepLengthDialog(a);
        click(dialog, R.id.radioBtnGPS);
        click(dialog, R.id.botonAceptarLongPaso);
        // 72 cm = 28.35 in.
        assertEquals(28.35f, prefs.getFloat("longPaso", 0), 0.02f);
    }
}
