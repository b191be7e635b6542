/*
 * Runs the step-counting screen. Starting an exercise clears the shown values, marks the service
 * as running in PodometroAjustes, starts and binds PodometroServicio, and asks for GPS fixes.
 * Stopping unbinds and stops the service, saves a Datos row and opens ResumeActivity with the
 * collected points. While bound, the service pushes steps, distance, speed and calories through
 * ICallback and the timer seconds through a Messenger; both paths end in mHandler, which stores
 * the values and redraws the text views. The running flag and its timestamp let a recreated screen
 * rebind to an exercise already in progress.
 */
package com.garmevo.pedometerplus.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.Datos;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;
import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.DialogSiguenos;
import com.garmevo.pedometerplus.util.PodometroAjustes;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Pantalla de inicio: elige andar o correr, cuenta el ejercicio con PodometroServicio y al parar
 * lo guarda y abre su resumen.
 */
public class HomeActivity extends BaseActivity {

    // Distintos de los códigos del servicio (MSG_SET_TIMER llega al mismo Handler).
    private static final int PASOS_MSG = 101;
    private static final int DISTANCIA_MSG = 102;
    private static final int VELOCIDAD_MSG = 103;
    private static final int CALORIAS_MSG = 104;

    private PodometroAjustes podometroAjustes;
    /**
     * servicio and servicioMessenger are set in onServiceConnected and cleared in unbindServicio
     * and onServiceDisconnected, so both are null whenever the screen is not connected.
     */
    private PodometroServicio servicio;
    private Messenger servicioMessenger;
    /**
     * Holds bindService's result, so unbindServicio calls unbindService only after a successful
     * bind, and only once.
     */
    private boolean servicioEnlazado = false;
    /**
     * True from Start until Stop. It decides which button is shown and whether timer ticks refresh
     * the running timestamp.
     */
    private boolean contando = false;
    /**
     * True when the exercise is a new one, so the service restarts its values and timer from zero
     * once bound; false when the screen binds again to an exercise already running.
     */
    private boolean nuevoEjercicio = false;

    private int pasos = 0;
    private float distancia = 0, velocidad = 0, calorias = 0;
    private int segundos = 0;
    /**
     * GPS fixes collected during this screen's life. A screen that rebinds to an older exercise
     * starts with an empty list.
     */
    private final ArrayList<LatLng> listaPuntos = new ArrayList<>();

    private TextView pasosText, distanciaText, velocidadText, caloriasText, tiempoText;
    private Button botonComenzar, botonParar;
    private LocationManager locationManager;

    @Override
    protected int getSelectedItemId() {
        return R.id.nav_activity;
    }

    @Override
    public boolean providesActivityToolbar() {
        return true;
    }

    private void setupToolbar() {
        ActionBar ab = initActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupToolbar();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        podometroAjustes = new PodometroAjustes(preferences);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        pasosText = (TextView) findViewById(R.id.txtPasos);
        distanciaText = (TextView) findViewById(R.id.txtDistancia);
        velocidadText = (TextView) findViewById(R.id.txtVelocidad);
        caloriasText = (TextView) findViewById(R.id.txtCalorias);
        tiempoText = (TextView) findViewById(R.id.txtTiempo);
        botonComenzar = (Button) findViewById(R.id.btnComenzar);
        botonParar = (Button) findViewById(R.id.btnParar);

        // Andar o correr, guardado en la preferencia que lee PodometroAjustes.esCorrer
        RadioGroup tipoEjercicio = (RadioGroup) findViewById(R.id.rgTipoEjercicio);
        // The radio group starts from the stored preference, so the choice survives restarts.
        tipoEjercicio.check(podometroAjustes.esCorrer() ? R.id.rbCorrer : R.id.rbAndar);
        tipoEjercicio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit writes synchronously on the main thread, so a Stop right after a change
                // already saves the new exercise type.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("esCorrer", checkedId == R.id.rbCorrer).commit();
            }
        });

        botonComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comenzarEjercicio();
            }
        });
        botonParar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pararEjercicio();
            }
        });

        // Shows zero values before any service data arrives.
        muestraValores();

        // Un ejercicio en marcha visto hace menos de diez minutos sigue; uno más antiguo se
        // trata como un arranque nuevo.
        if (podometroAjustes.isServiceRunning() && !podometroAjustes.isNewStart()) {
            // With nuevoEjercicio false, onServiceConnected keeps the service's counts and timer
            // instead of zeroing them.
            contando = true;
            nuevoEjercicio = false;
            bindServicio();
            pideLocalizaciones();
        } else {
            // Clears a stale running flag, so the Start button is shown and a later Start begins
            // fresh.
            podometroAjustes.clearServiceRunning();
        }
        muestraBotones();

        if (DialogSiguenos.app_launched(this)) {
            muestraDialogSiguenos();
        }
    }

    private void comenzarEjercicio() {
        contando = true;
        // Both flags are set before bindService so that onServiceConnected, which runs later on
        // the main thread, sees nuevoEjercicio as true and resets the service.
        nuevoEjercicio = true;
        pasos = 0;
        distancia = velocidad = calorias = 0;
        segundos = 0;
        listaPuntos.clear();
        muestraValores();
        muestraBotones();

        podometroAjustes.saveServiceRunningWithTimestamp(true);
        // Calling startService before bindService keeps the service alive after this screen
        // unbinds in onDestroy, until pararEjercicio stops it.
        startService(new Intent(this, PodometroServicio.class));
        bindServicio();
        pideLocalizaciones();
    }

    private void pararEjercicio() {
        // The stop message goes out first, because unbindServicio clears servicioMessenger and
        // enviaMensaje sends nothing once it is null.
        enviaMensaje(PodometroServicio.MSG_PARAR_TIMER);
        unbindServicio();
        stopService(new Intent(this, PodometroServicio.class));
        podometroAjustes.clearServiceRunning();
        locationManager.removeUpdates(locationListener);
        contando = false;

        boolean metros = podometroAjustes.esUnidadesMetros();
        // Velocidad media: distancia entre horas empleadas.
        float velocidadMedia = segundos > 0 ? distancia / (segundos / 3600f) : 0;
        // The first argument is 2 for running and 1 for walking, taken from the saved preference
        // at stop time.
        Datos datos = new Datos(podometroAjustes.esCorrer() ? 2 : 1, pasos, distancia,
                getString(metros ? R.string.km : R.string.millas), formateaTiempo(segundos), calorias,
                velocidadMedia, getString(metros ? R.string.unidad_velocidad_km : R.string.unidad_velocidad_millas));
        // A short-lived adapter is opened, used for one insert and closed here.
        PodometroDBAdapter dbAdapter = new PodometroDBAdapter(this);
        dbAdapter.open();
        dbAdapter.insertaDatos(datos);
        dbAdapter.close();

        Intent intent = new Intent(this, ResumeActivity.class);
        intent.putExtra("pantallaComenzar", true);
        // LatLng is Parcelable, so the whole list travels in the intent.
        intent.putParcelableArrayListExtra("listaGeopoints", listaPuntos);
        startActivity(intent);
        // finish removes this screen, so going back from the summary does not return to a stopped
        // counter.
        finish();
    }

    private void bindServicio() {
        // BIND_AUTO_CREATE creates the service if needed. The connection callbacks arrive later on
        // the main thread.
        servicioEnlazado = bindService(new Intent(this, PodometroServicio.class), conexionServicio,
                Context.BIND_AUTO_CREATE);
    }

    private void unbindServicio() {
        if (servicioEnlazado) {
            enviaMensaje(PodometroServicio.MSG_UNREGISTER_CLIENT);
            unbindService(conexionServicio);
            servicioEnlazado = false;
        }
        servicio = null;
        servicioMessenger = null;
    }

    private void enviaMensaje(int what) {
        if (servicioMessenger != null) {
            Message msg = Message.obtain(null, what);
            // replyTo gives the service a way to answer, so MSG_SET_TIMER ticks come back through
            // clienteMessenger into mHandler.
            msg.replyTo = clienteMessenger;
            try {
                servicioMessenger.send(msg);
            } catch (RemoteException e) {
                // A RemoteException means the service side is gone. Clearing the messenger turns
                // later sends into no-ops.
                servicioMessenger = null;
            }
        }
    }

    private final ServiceConnection conexionServicio = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the binder returned by PodometroServicio is its StepBinder.
            servicio = ((PodometroServicio.StepBinder) binder).getService();
            servicio.registerCallback(mCallback);
            // Aquí llega la sensibilidad de los ajustes al detector de pasos.
            servicio.reloadSettings();
            servicioMessenger = new Messenger(servicio.getBinder());
            // MSG_REGISTER_CLIENT carries clienteMessenger as replyTo, which tells the service
            // where to send its replies.
            enviaMensaje(PodometroServicio.MSG_REGISTER_CLIENT);
            if (nuevoEjercicio) {
                // Resetting happens only on the first connection after Start. nuevoEjercicio is
                // then cleared, so a reconnection does not wipe a running count.
                servicio.reseteaValores();
                enviaMensaje(PodometroServicio.MSG_RESET_TIMER);
                nuevoEjercicio = false;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process ends unexpectedly. servicioEnlazado stays true, so
            // unbindServicio still unbinds.
            servicio = null;
            servicioMessenger = null;
        }
    };

    private final PodometroServicio.ICallback mCallback = new PodometroServicio.ICallback() {
        @Override
        public void modificaPasos(int valor) {
            // Callbacks may come from any thread the service uses. Posting a message moves the
            // field update and the redraw onto mHandler's thread.
            mHandler.sendMessage(mHandler.obtainMessage(PASOS_MSG, valor, 0));
        }

        @Override
        public void modificaDistancia(float valor) {
            // Float values travel boxed in obj, and the handler unboxes them with a cast.
            mHandler.sendMessage(mHandler.obtainMessage(DISTANCIA_MSG, valor));
        }

        @Override
        public void modificaVelocidad(float valor) {
            mHandler.sendMessage(mHandler.obtainMessage(VELOCIDAD_MSG, valor));
        }

        @Override
        public void modificaCalorias(float valor) {
            mHandler.sendMessage(mHandler.obtainMessage(CALORIAS_MSG, valor));
        }
    };

    /**
     * Recibe los valores del servicio y los segundos del cronómetro (MSG_SET_TIMER) en el hilo
     * principal.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PASOS_MSG:
                    pasos = msg.arg1;
                    break;
                case DISTANCIA_MSG:
                    distancia = (Float) msg.obj;
                    break;
                case VELOCIDAD_MSG:
                    velocidad = (Float) msg.obj;
                    break;
                case CALORIAS_MSG:
                    calorias = (Float) msg.obj;
                    break;
                case PodometroServicio.MSG_SET_TIMER:
                    segundos = msg.arg1;
                    // Mientras cuenta, cada segundo renueva la hora en que se vio el servicio.
                    if (contando) {
                        podometroAjustes.saveServiceRunningWithTimestamp(true);
                    }
                    break;
                default:
                    // Codes not listed go to the default handling and return before
                    // muestraValores, so they redraw nothing.
                    super.handleMessage(msg);
                    return;
            }
            muestraValores();
        }
    };

    /**
     * Created from mHandler, so anything the service sends to this messenger is handled in the
     * same place as the callbacks.
     */
    private final Messenger clienteMessenger = new Messenger(mHandler);

    private void muestraValores() {
        boolean metros = podometroAjustes.esUnidadesMetros();
        pasosText.setText(String.valueOf(pasos));
        // Values are formatted in the default locale, so a device may show a decimal comma.
        // Distance gets two decimals; speed and calories get one.
        distanciaText.setText(String.format(Locale.getDefault(), "%.2f %s", distancia,
                getString(metros ? R.string.km : R.string.millas)));
        velocidadText.setText(String.format(Locale.getDefault(), "%.1f %s", velocidad,
                getString(metros ? R.string.unidad_velocidad_km : R.string.unidad_velocidad_millas)));
        caloriasText.setText(String.format(Locale.getDefault(), "%.1f cal", calorias));
        tiempoText.setText(formateaTiempo(segundos));
    }

    private void muestraBotones() {
        botonComenzar.setVisibility(contando ? View.GONE : View.VISIBLE);
        botonParar.setVisibility(contando ? View.VISIBLE : View.GONE);
    }

    /**
     * Segundos como HH:mm:ss, la forma que lee DetallesFragment.
     */
    private static String formateaTiempo(int totalSegundos) {
        // Example: 3725 seconds gives 1, 2 and 5, printed as 01:02:05. Locale.US keeps ASCII
        // digits whatever the device language.
        return String.format(Locale.US, "%02d:%02d:%02d", totalSegundos / 3600,
                (totalSegundos % 3600) / 60, totalSegundos % 60);
    }

    private void pideLocalizaciones() {
        try {
            // Updates come at most every 1000 ms and only after 5 m of movement. They arrive on
            // the main thread because no looper is given.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5.0f, locationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // Sin permiso o sin GPS el ejercicio se cuenta igual, sin ruta.
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            // Every fix is appended in arrival order, forming the route passed to ResumeActivity.
            listaPuntos.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void muestraDialogSiguenos() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.siguenos_mensaje)
                .setPositiveButton(R.string.siguenos_facebook, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A missing package throws here, and the catch opens the web page
                            // instead.
                            getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/app-page")));
                        }
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marca de cuándo se vio el ejercicio en marcha por última vez.
        if (contando) {
            // Renewing the timestamp on pause records when the exercise was last seen, which the
            // next onCreate checks through isNewStart.
            podometroAjustes.saveServiceRunningWithTimestamp(true);
        }
    }

    @Override
    protected void onDestroy() {
        // El servicio sigue contando; la pantalla se enlaza de nuevo al volver.
        unbindServicio();
        // Location updates end with the screen, and a recreated screen asks for them again in
        // onCreate.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            openNavDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
