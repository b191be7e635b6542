/*
 * Shows a saved route in two tabs, details and map, with a banner ad unless the product has been
 * bought. onCreate reads the route's summary row and its stored coordinates from the database,
 * takes the route from the intent's idRuta or, after a session from the start screen (the
 * pantallaComenzar flag), uses the latest route id and first stores the points passed in the
 * intent. It packs the values into two static bundles, which the static PagerAdapter reads when it
 * builds each tab's fragment. Deleting the route and pressing back both leave the screen, going to
 * HomeActivity without animation when it was opened from the start screen.
 */
package com.garmevo.pedometerplus.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.model.LatLng;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.Utilidades;

import java.util.ArrayList;

public class ResumeActivity extends BaseActivity {
    private AdView adView;

    private PodometroDBAdapter dbAdapter;
    private Cursor cursor;

    private BillingProcessor billingProcessor;

    /**
     * Set in onCreate only when the intent has extras; the delete action removes the route with
     * this id.
     */
    Long routeId;

    private String appAdmobID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";

    /**
     * routePoints holds the coordinates read back from the database and feeds the map tab;
     * geoPoints holds only the points passed in the intent, which are written to the database.
     */
    ArrayList<LatLng> routePoints = new ArrayList<>(), geoPoints = new ArrayList<>();

    String steps, date, exerciseType, distanceUnits, time, speedUnits;
    float distance, calories, averageSpeed;

    /**
     * Static so the static PagerAdapter can reach them without an activity reference.
     * bundleDetalles is reassigned only when the intent has extras, while bundleMapa is rebuilt on
     * every onCreate.
     */
    public static Bundle bundleDetalles, bundleMapa;


    ViewPager viewPager;
    TabLayout tabLayout;
    PagerAdapter pagerAdapter;

    @Override protected int getSelectedItemId() {
        return R.id.nav_activity;
    }

    /**
     * Only onBillingInitialized acts: once billing is ready, loadAnuncio can check the purchase
     * and show or hide the banner.
     */
    private void initBilling() {
        billingProcessor = new BillingProcessor(this, Utilidades.LICENSE_KEY, Utilidades.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override public void onPurchaseHistoryRestored() {
            }

            @Override public void onBillingError(int errorCode, Throwable error) {
            }

            @Override public void onBillingInitialized() {
                loadAnuncio();
            }
        });
    }

    /**
     * Hides the banner only when the billing service is available and the product is owned; in
     * every other case it initializes the ads library and requests a banner. Called from the
     * billing callback and straight from onCreate when the service is unavailable, in which case
     * the first test fails and the ad loads.
     */
    private void loadAnuncio() {
        // Solo se carga el anuncio si no se ha comprado el producto:
        if (BillingProcessor.isIabServiceAvailable(this) && billingProcessor.isPurchased(Utilidades.PRODUCT_ID)) {
            adView = (AdView) findViewById(R.id.adViewResume);
            adView.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(getApplicationContext(), appAdmobID);
            adView = (AdView) findViewById(R.id.adViewResume);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("97ECBF5B0E38E32517A2931421BBDA5C")
                    .build();

            adView.loadAd(adRequest);
        }
    }

    private void setupToolbar() {
        ActionBar ab = initActionBar();

        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override public boolean providesActivityToolbar() {
        return true;
    }

    /**
     * super runs first, then the extras decide what follows: no extras finishes, and the
     * pantallaComenzar flag opens HomeActivity; other extras add nothing beyond super.
     */
    @Override public void onBackPressed() {
        super.onBackPressed();

        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            finish();
        } else if (bundle.getBoolean("pantallaComenzar")) {
            // NO_ANIMATION together with overridePendingTransition(0, 0) suppresses both the
            // opening and closing transitions.
            Intent homeIntent = new Intent(this, HomeActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(homeIntent);

            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_resume);

        ButterKnife.bind(this);

        setupToolbar();
        initBilling();

        // Without the billing service the ad is requested at once instead of waiting for the
        // billing callback.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            loadAnuncio();
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The application context is kept only to look up the tab titles.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        dbAdapter = new PodometroDBAdapter(this);
        dbAdapter.open();

        Bundle bundle = getIntent().getExtras();

        // With no extras no route is read, so routePoints stays empty and the map bundle holds an
        // empty list.
        if (bundle != null) {
            if (bundle.getBoolean("pantallaComenzar")) {
                // The route id comes from obtieneUltimoID and the intent's listaGeopoints are
                // copied into geoPoints before being stored.
                routeId = dbAdapter.obtieneUltimoID();

                ArrayList<Parcelable> coordenadasParcelables = getIntent().getParcelableArrayListExtra("listaGeopoints");

                for (Parcelable point : coordenadasParcelables) {
                    geoPoints.add((LatLng) point);
                }

                // Each point is written under routeId, so the coordinate query below reads these
                // points back with any others stored for that route. A screen built again finds
                // them stored already.
                if (savedInstanceState == null) {
                    for (LatLng point : geoPoints) {
                        dbAdapter.insertaCoordenadas(routeId, point.latitude, point.longitude);
                    }
                }

                cursor = dbAdapter.obtenerRuta(routeId);
            } else {
                // Bundle.getLong returns 0 when idRuta is absent.
                routeId = bundle.getLong("idRuta");
                cursor = dbAdapter.obtenerRuta(routeId);
            }

            Cursor listaCoordenadas = dbAdapter.obtieneCoordenadas(routeId);

            // Only the first row is read; getColumnIndexOrThrow throws IllegalArgumentException if
            // a named column is missing.
            cursor.moveToFirst();

            steps = cursor.getString(cursor.getColumnIndexOrThrow("pasos"));
            date = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
            exerciseType = cursor.getString(cursor.getColumnIndexOrThrow("tipoEjercicio"));
            distance = cursor.getFloat(cursor.getColumnIndexOrThrow("distancia"));
            // Keeps the text before the first hyphen, so "a-b" becomes "a"; a value with no hyphen
            // is kept whole.
            distanceUnits = cursor.getString(cursor.getColumnIndexOrThrow("unidadesDistancia")).split("-")[0];
            time = cursor.getString(cursor.getColumnIndexOrThrow("tiempo"));
            calories = cursor.getFloat(cursor.getColumnIndexOrThrow("calorias"));
            averageSpeed = cursor.getFloat(cursor.getColumnIndexOrThrow("velocidadMedia"));
            speedUnits = cursor.getString(cursor.getColumnIndexOrThrow("unidadesVelocidad"));
            cursor.close();

            // A new cursor starts before the first row, so moveToNext visits every coordinate row
            // in order.
            while (listaCoordenadas.moveToNext()) {
                double latitud = listaCoordenadas.getDouble(listaCoordenadas.getColumnIndexOrThrow("latitud"));
                double longitud = listaCoordenadas.getDouble(listaCoordenadas.getColumnIndexOrThrow("longitud"));

                routePoints.add(new LatLng(latitud, longitud));
            }
            listaCoordenadas.close();

            bundleDetalles = new Bundle();

            bundleDetalles.putString("numeroPasos", steps);
            bundleDetalles.putString("fecha", date);
            bundleDetalles.putString("tipoEjercicio", exerciseType);
            bundleDetalles.putFloat("distancia", distance);
            bundleDetalles.putString("unidadesDistancia", distanceUnits);
            bundleDetalles.putString("tiempo", time);
            bundleDetalles.putFloat("calorias", calories);
            bundleDetalles.putFloat("velocidadMedia", averageSpeed);
            bundleDetalles.putString("unidadesVelocidad", speedUnits);
        }

        // The points are copied into a fresh list that becomes the map tab's argument.
        ArrayList<LatLng> listaPuntos = new ArrayList<>();

        for (LatLng punto : routePoints) {
            listaPuntos.add(punto);
        }

        bundleMapa = new Bundle();
        bundleMapa.putParcelableArrayList("listaGeopoints", listaPuntos);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.resume_actions, menu);

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean select;

        switch (item.getItemId()) {
            // Evento al pulsar el icono de abrir/cerrar el drawer:
            case android.R.id.home:
                openNavDrawer();
                select = true;
                break;
            // Acciones del ActionBar:
            case R.id.action_delete_route:
                // After deleting, it leaves the screen the way onBackPressed does, except that
                // extras without the flag also finish here.
                dbAdapter.borraRuta(routeId);
                Toast.makeText(getApplicationContext(), R.string.ruta_eliminada_correctamente, Toast.LENGTH_SHORT).show();

                Bundle bundle = getIntent().getExtras();

                if (bundle == null) {
                    finish();
                } else if (bundle.getBoolean("pantallaComenzar")) {
                    Intent homeIntent = new Intent(this, HomeActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(homeIntent);

                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    finish();
                }

                select = true;
                break;
            default:
                select = super.onOptionsItemSelected(item);
        }

        return select;
    }

    /**
     * The database adapter and billing processor are released before super.onDestroy; the null
     * checks cover a create that stopped early.
     */
    @Override protected void onDestroy() {
        if (dbAdapter != null) dbAdapter.close();
        if (billingProcessor != null) billingProcessor.release();

        super.onDestroy();
    }



    /**
     * getItem sets the static bundles as fragment arguments, so each fragment sees whatever they
     * hold when it is built.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        Context context;

        public PagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;
        }

        @Override public int getCount() {
            // Matches the two positions handled below; getPageTitle and getItem return null for
            // any other position.
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            String titulo = null;

            if (position == 0) {
                titulo = context.getResources().getString(R.string.tab_detalles);
            } else if (position == 1) {
                titulo = context.getResources().getString(R.string.tab_mapa);
            }

            return titulo;
        }

        @Override public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == 0) {
                fragment = new DetallesFragment();
                fragment.setArguments(bundleDetalles);
            } else if (position == 1) {
                fragment = new MapaFragment();
                fragment.setArguments(bundleMapa);
            }

            return fragment;
        }
    }
}
