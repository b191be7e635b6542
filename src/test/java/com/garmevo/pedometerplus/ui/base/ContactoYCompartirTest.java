/*
 * Tests the contact and share items of the navigation drawer. pickInDrawer opens LogrosActivity
 * with billing unbindable, fires the chosen menu item and idles the looper; the tests then read
 * the latest dialog or the next started intent. The contact form refuses an empty message with a
 * field error and stays open. A filled message leaves through a chooser wrapping ACTION_SEND,
 * whose subject follows the subject spinner and whose body appends device details. The share item
 * sends the store address as plain text.
 */
package com.garmevo.pedometerplus.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.Spinner;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.LogrosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's contact form and share entry (BaseActivity), on a device without an app store. */
@RunWith(RobolectricTestRunner.class)
public class ContactoYCompartirTest {

    private static Activity pickInDrawer(int itemId) {
        // Robolectric then refuses to bind any service for that action, so opening the screen
        // never reaches a billing service.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // LogrosActivity serves only as a screen that hosts the drawer; the item is fired through
        // the menu's performIdentifierAction, as a tap would.
        Activity screen = Robolectric.buildActivity(LogrosActivity.class).setup().get();
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // Idles so the dialog or activity start that the menu item triggers has happened before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void contactFormRefusesAnEmptyMessageAndMailsAFilledOne() {
        Activity screen = pickInDrawer(R.id.nav_contact);
        // The latest dialog is the contact form the menu item opened.
        Dialog form = ShadowDialog.getLatestDialog();
        EditText message = form.findViewById(R.id.editTextMensaje);

        form.findViewById(R.id.btnEnviarMensaje).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getError gives a CharSequence; String.valueOf makes it a String so that equals compares
        // text only, and a missing error reads as "null".
        assertEquals("Please write a message", String.valueOf(message.getError()));
        assertTrue(form.isShowing());
        // A refused message starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        message.setText("The counter stops");
        ((Spinner) form.findViewById(R.id.spinnerAsunto)).setSelection(1);
        // With text entered and the second subject picked, the same button now sends.
        form.findViewById(R.id.btnEnviarMensaje).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The mail goes through a chooser; the send intent itself sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Pedometer Plus - Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the message, a blank line, a dashed line, then one line each for the app
        // version and the device fields read from Build.
        assertEquals("The counter stops\n\n-----------------"
                        + "\nApp Version: 1.0"
                        + "\nBrand: " + Build.BRAND
                        + "\nDevice: " + Build.DEVICE
                        + "\nScreen: " + Build.DISPLAY
                        + "\nHardware: " + Build.HARDWARE
                        + "\nManufacturer: " + Build.MANUFACTURER
                        + "\nModel: " + Build.MODEL
                        + "\nRelease: " + Build.VERSION.RELEASE,
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // After a send the form is dismissed.
        assertFalse(form.isShowing());
    }

    @Test
    public void shareEntrySendsTheStoreLinkAsText() {
        Intent share = shadowOf(pickInDrawer(R.id.nav_share)).getNextStartedActivity();
        // Joining the action, type and text into one string compares all three in a single
        // assertion.
        assertEquals(Intent.ACTION_SEND + " text/plain https://play.google.com/store/apps/details?id=com.garmevo.pedometerplus",
                share.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
