/*
 * Sells one premium product through BillingProcessor and lets users redeem promo codes on the Play
 * Store redeem page. onCreate wires the buy button and promo link, then creates the processor,
 * whose handler marks billing ready, appends the price to the button and refreshes the owned
 * state. Purchase results come back through onActivityResult to the processor, which reports them
 * to onProductPurchased. actualizaCompra runs on initialization, purchase, history restore and
 * each onResume, and hides the buy controls once the product is owned. onDestroy releases the
 * processor.
 */
package com.garmevo.pedometerplus.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.Utilidades;

import info.hoang8f.widget.FButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Actividad para comprar la versión premium y canjear códigos promocionales.
 */

public class PremiumActivity extends BaseActivity implements View.OnClickListener {

    private FButton btn_buy_premium;

    /**
     * Set only by onBillingInitialized; onClick refuses to start a purchase before then.
     */
    private boolean readyToPurchase = false;
    private BillingProcessor billingProcessor;

    TextView promoLinkView;

    @Override
    protected int getSelectedItemId() {
        return R.id.nav_premium;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees the result first; only results it does not handle reach the
        // superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_buy_premium) {
            if (!readyToPurchase) {
                // Shown when the button is pressed before onBillingInitialized has run.
                Toast.makeText(getApplicationContext(), "Billing not initialized. Try again.", Toast.LENGTH_LONG).show();
                return;
            }
            FlurryAgent.logEvent("Click Premium");
            // Starts the purchase flow, whose outcome arrives through onActivityResult.
            billingProcessor.purchase(PremiumActivity.this, Utilidades.PRODUCT_ID);
        }
    }

    @Override
    protected void onCreate(Bundle in) {

        super.onCreate(in);


        setContentView(R.layout.activity_premium);

        // Bind while the view is created
        ButterKnife.bind(this);
        setupToolbar();

        btn_buy_premium = (FButton) findViewById(R.id.btn_buy_premium);
        btn_buy_premium.setOnClickListener(this);
        promoLinkView = (TextView) findViewById(R.id.txtLinkPromo);
        promoLinkView.setClickable(true);
        // Underlined so the text reads as a link; a click opens the promo dialog instead of
        // following a URL.
        promoLinkView.setPaintFlags(promoLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promoLinkView.setMovementMethod(LinkMovementMethod.getInstance());
        promoLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                abreDialogPromo();
            }
        });

        // Only warns; setup continues either way.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Toast.makeText(getApplicationContext(), getString(R.string.inapp_nodisponible), Toast.LENGTH_LONG).show();
        }

        billingProcessor = new BillingProcessor(this, Utilidades.LICENSE_KEY, Utilidades.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                actualizaCompra();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                for (String sku : billingProcessor.listOwnedProducts())
                    Log.d("MPAndroidChart", "Owned Managed Product: " + sku);
                for (String sku : billingProcessor.listOwnedSubscriptions())
                    Log.d("MPAndroidChart", "Owned Subscription: " + sku);
                actualizaCompra();
            }

            // Errors are ignored, and readyToPurchase is left unchanged.
            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                SkuDetails sd = billingProcessor.getPurchaseListingDetails(Utilidades.PRODUCT_ID);
                // When no listing comes back, the button label stays unchanged.
                if (sd != null) {
                    btn_buy_premium.setText(btn_buy_premium.getText().toString() + " (" + sd.priceText + ")");
                }
                actualizaCompra();
            }


        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Rechecks ownership each time the screen returns to the foreground.
        actualizaCompra();
    }

    /**
     * When the product is owned, hides the buy button and promo link and shows a cancelable
     * notice; each call in that state builds and shows a new dialog. When it is not owned, nothing
     * changes.
     */
    private void actualizaCompra() {
        if (billingProcessor.isPurchased(Utilidades.PRODUCT_ID)) {
            btn_buy_premium.setVisibility(View.GONE);
            promoLinkView.setVisibility(View.GONE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.eres_premium));
            builder.setCancelable(true);
            builder.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the processor's billing connection; the null check covers the case where no
        // processor exists.
        if (billingProcessor != null)
            billingProcessor.release();

        super.onDestroy();
    }

    /**
     * ACTION BAR
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                openNavDrawer();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setupToolbar() {
        ActionBar ab = initActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Canjear código promocional
     */
    public void abreDialogPromo() {

        FlurryAgent.logEvent("Click Promo Code");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialog_insert_promo, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText promoCodeInput = (EditText) promptView.findViewById(R.id.edtPromoCode);
        // Letters are uppercased as they are typed.
        promoCodeInput.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Aceptar
        alertDialogBuilder.setPositiveButton(getString(R.string.boton_enviar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String promoCode = promoCodeInput.getText().toString();
                        // Surrounding spaces are removed; an empty code still opens the page.
                        promoCode = promoCode.trim();
                        try {
                            // Encoding keeps spaces and symbols from breaking the query string.
                            // UTF-8 is a standard charset that every Java platform supports.
                            String url = "https://play.google.com/redeem?code=" + URLEncoder.encode(promoCode, "UTF-8");
                            // Starting an activity from the application context requires
                            // FLAG_ACTIVITY_NEW_TASK. If no app can open the link,
                            // ActivityNotFoundException is caught and shown as the
                            // in-app-unavailable toast.
                            getApplicationContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.inapp_nodisponible), Toast.LENGTH_LONG).show();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Cancelar
        alertDialogBuilder.setNegativeButton(getString(R.string.boton_cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialogInsertarPromo = alertDialogBuilder.create();
        dialogInsertarPromo.show();
    }
}
