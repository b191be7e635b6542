/*
 * Opens PremiumActivity through Cajon.abre, starting from LogrosActivity with the nav_premium
 * item. Before opening, the billing service's bind action is declared unbindable, so billing never
 * connects. One test taps buy and expects a refusal toast and no started activity. The other types
 * a promo code into the dialog and checks the view intent built from it.
 */
package com.garmevo.pedometerplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.garmevo.pedometerplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The premium screen as the drawer opens it, on a device without an app store. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    private Application app;
    private PremiumActivity premium;

    @Before
    public void openFromDrawer() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        premium = Cajon.abre(LogrosActivity.class, R.id.nav_premium, PremiumActivity.class);
    }

    @Test
    public void buyTapWithoutStoreIsRefusedAndBuysNothing() {
        // The tap comes while billing is still unconnected, which is the case the refusal toast
        // covers.
        premium.findViewById(R.id.btn_buy_premium).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Billing not initialized. Try again.", ShadowToast.getTextOfLatestToast());
        // Neither the activity nor the application context may have started anything, such as a
        // purchase screen.
        assertNull(shadowOf(premium).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void promoCodeOpensRedeemAddressWithTheCode() {
        premium.findViewById(R.id.txtLinkPromo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPromoCode)).setText(" ab 12&c ");
        // The positive button submits the code. Nothing else in the dialog starts the redeem
        // intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent redeem = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redeem.getAction());
        assertEquals("https://play.google.com/redeem?code=AB+12%26C", redeem.getDataString());
    }
}
