/*
 * Shared base for the app's screens: it wires up the navigation drawer, the toolbar and an in-app
 * billing client, and offers a contact form that emails feedback. After the subclass's onCreate
 * has set its layout, onPostCreate creates the billing processor and then sets up the drawer. The
 * drawer hides the premium entry when the product is already bought and billing has reported
 * ready. Each drawer tap closes the drawer, then either does nothing more for the current screen
 * or opens the chosen one. Subclasses report their drawer item through getSelectedItemId and
 * whether they have a toolbar through providesActivityToolbar.
 */
package com.garmevo.pedometerplus.ui.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.AboutActivity;
import com.garmevo.pedometerplus.ui.HistorialActivity;
import com.garmevo.pedometerplus.ui.HomeActivity;
import com.garmevo.pedometerplus.ui.LogrosActivity;
import com.garmevo.pedometerplus.ui.PerfilActivity;
import com.garmevo.pedometerplus.ui.PremiumActivity;
import com.garmevo.pedometerplus.ui.SettingsActivity;
import com.garmevo.pedometerplus.ui.StatisticsActivity;
import com.garmevo.pedometerplus.util.LogUtil;
import com.garmevo.pedometerplus.util.Utilidades;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = LogUtil.makeLogTag(BaseActivity.class);

    private Toolbar actionBarToolbar;
    private DrawerLayout drawerLayout;
    /**
     * Created in onPostCreate, so it is null before then; the contact form's send button
     * dereferences it.
     */
    private BillingProcessor billingProcessor;
    /**
     * Set to true only from the onBillingInitialized callback, which may fire after setupNavDrawer
     * has already run.
     */
    private boolean readyToPurchase = false;

    /**
     * Comienza la actividad seleccionada o ejecuta la acción del elemento.
     *
     * @param itemId ID of the menu item that was selected.
     */
    private void goToNavDrawerItem(int itemId) {
        // Unknown ids match no case and do nothing.
        switch (itemId) {
            case R.id.nav_activity:
                startActivity(new Intent(this, HomeActivity.class));
                // Home replaces the current screen, so Back does not return to it; the other
                // screens are stacked on top.
                finish();
                break;
            case R.id.nav_profile:
                startActivity(new Intent(this, PerfilActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                // Together with FLAG_ACTIVITY_NO_ANIMATION, passing 0 for both enter and exit
                // removes the transition animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_history:
                startActivity(new Intent(this, HistorialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_statistics:
                startActivity(new Intent(this, StatisticsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_achievements:
                startActivity(new Intent(this, LogrosActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_premium:
                startActivity(new Intent(this, PremiumActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
            case R.id.nav_share:
                // Sends the store link as plain text with the app name as subject, without a
                // chooser wrapper.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.garmevo.pedometerplus");
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                startActivity(shareIntent);
                break;
            case R.id.nav_contact:
                contactForm();
                break;
            case R.id.nav_about:
                startActivity(new Intent(this, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(0, 0);
                break;
        }
    }

    private void initBilling() {
        // Purchases, restores and errors are ignored here; only initialization changes state.
        billingProcessor = new BillingProcessor(this, Utilidades.LICENSE_KEY, Utilidades.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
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

    private void onNavigationItemClicked(final int itemId) {
        // With the default id of -1 no menu item matches, so every tap navigates.
        if (itemId == getSelectedItemId()) {
            closeNavDrawer();
        } else {
            goToNavDrawerItem(itemId);
        }
    }

    /**
     * Esto se utiliza para añadir un OnNavigationItemSelectedListener al NavigationView.
     */
    private void setupDrawerSelectListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // The drawer is closed before navigating; returning true tells
                        // NavigationView the item was handled and should show as checked.
                        drawerLayout.closeDrawers();
                        onNavigationItemClicked(menuItem.getItemId());
                        return true;
                    }
                });
    }

    /**
     * Esto se utiliza para configurar el cajón de navegación.
     */
    private void setupNavDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        // Layouts without drawer_layout skip all setup and leave drawerLayout null, which
        // openNavDrawer and closeNavDrawer check for.
        if (drawerLayout != null) {
            // locate NavigationView, and hook up its listener
            NavigationView nvDrawer = findViewById(R.id.nav_view);
            //Si está suscrito oculto la opción premium
            if (BillingProcessor.isIabServiceAvailable(this) && readyToPurchase) {
                if (billingProcessor.isPurchased(Utilidades.PRODUCT_ID)) {
                    nvDrawer.getMenu().findItem(R.id.nav_premium).setVisible(false);
                }
            }

            if (nvDrawer != null) {
                setupDrawerSelectListener(nvDrawer);
                setSelectedItem(nvDrawer);
            }
            LogUtil.logD(TAG, "navigation drawer setup finished");
        }
    }

    /**
     * Indique el id del elemento seleccionado. por defecto, es ninguno, pero las clases
     * derivadas pueden anular esto para marcar un elemento como seleccionado en la barra de navegación
     */
    protected int getSelectedItemId() {
        // Default of -1 means no item is checked and no tap counts as the current screen.
        return -1;
    }

    /**
     * Muestra un formulario modal para el envío de un mensaje.
     */
    public void contactForm() {
        final Dialog dialogo = new Dialog(this);
        dialogo.setContentView(R.layout.dialog_contacto);
        dialogo.setTitle(R.string.dialog_contacto);
        final EditText mensaje = dialogo.findViewById(R.id.editTextMensaje);
        final Spinner asuntos = dialogo.findViewById(R.id.spinnerAsunto);
        final Button btnEnviar = dialogo.findViewById(R.id.btnEnviarMensaje);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sMensaje = mensaje.getText().toString();
                // An empty message only shows an error on the field and keeps the dialog open.
                if (TextUtils.isEmpty(sMensaje)) {
                    mensaje.setError(getString(R.string.mensaje_vacio));
                } else {
                    // A separator line and device details are appended, so "Hi" becomes "Hi", a
                    // blank line, dashes, then one line per field.
                    sMensaje = sMensaje + "\n\n-----------------";
                    //versión de la app
                    sMensaje = sMensaje + "\nApp Version: " + getString(R.string.app_version);
                    //Tipo de telefono y fabricante
                    sMensaje = sMensaje + "\nBrand: " + Build.BRAND;
                    sMensaje = sMensaje + "\nDevice: " + Build.DEVICE;
                    //Si es premium la compilación se etiqueta como Display, si no como Screen
                    if (BillingProcessor.isIabServiceAvailable(getApplicationContext()) && billingProcessor.isPurchased(Utilidades.PRODUCT_ID)) {
                        sMensaje = sMensaje + "\nDisplay: " + Build.DISPLAY;
                    } else {
                        sMensaje = sMensaje + "\nScreen: " + Build.DISPLAY;
                    }
                    sMensaje = sMensaje + "\nHardware: " + Build.HARDWARE;
                    sMensaje = sMensaje + "\nManufacturer: " + Build.MANUFACTURER;
                    sMensaje = sMensaje + "\nModel: " + Build.MODEL;
                    sMensaje = sMensaje + "\nRelease: " + Build.VERSION.RELEASE;
                    mensaje.setError(null);
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    //necesitas cualquier cliente de correo para hacer esto
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                    // The subject uses the contacto_asuntos entry at the spinner's position, so
                    // that array must line up with the spinner's items.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + getResources().getStringArray(R.array.contacto_asuntos)[asuntos.getSelectedItemPosition()]);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, sMensaje);
                    //envía un correo electrónico de acuerdo al usuario
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.enviar_email)));
                    // Closed only after the chooser is started, so the typed text is kept while
                    // validation fails.
                    dialogo.dismiss();
                }
            }
        });
        final Button btnCancelar = dialogo.findViewById(R.id.btnCancelarMensaje);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogo.dismiss();
            }
        });
        dialogo.setCancelable(false);
        // Touching outside the dialog dismisses it without sending.
        dialogo.setCanceledOnTouchOutside(true);
        dialogo.show();
    }

    /**
     * Indique si esta actividad proporciona una Toolbar.
     */
    public abstract boolean providesActivityToolbar();

    /**
     * Looks up R.id.toolbar only once and caches it; if the layout has none, the result is
     * whatever action bar the theme provides, which can be null.
     */
    protected ActionBar initActionBar() {
        if (actionBarToolbar == null) {
            actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (actionBarToolbar != null) {
                setSupportActionBar(actionBarToolbar);
            }
        }
        return getSupportActionBar();
    }

    public void setSelectedItem(NavigationView navigationView) {
        // Checks the item whose id equals getSelectedItemId.
        navigationView.setCheckedItem(getSelectedItemId());
    }

    public void setToolbar(Toolbar toolbar) {
        // Unlike initActionBar, the toolbar is not cached, and the up arrow is enabled on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Abrir navigation drawer si existe.
     */
    protected void openNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Cerrar navigation drawer si existe.
     */
    protected void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set the content view, so the findViewById lookups
        // in setupNavDrawer can succeed; billing is created first because setupNavDrawer reads it.
        initBilling();
        setupNavDrawer();
    }

}
