package com.garmevo.pedometerplus.podometroClasses;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.HomeActivity;
import com.garmevo.pedometerplus.util.PodometroAjustes;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Servicio que cuenta los pasos
 */
public class PodometroServicio extends Service {

    /**
     * Tag para mensajes en el registro
     */
    private static final String TAG = "PodometroServicio";
    // Cosas para interactuar con las otras partes de la app.
    // Para enviar al cliente (Actividad u otro lado) mensajes
    /**
     * Hacemos una constante (No cambia) para registrar en cliente
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Hacemos una constante (No cambia) para desregistrar al cliente
     */
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Hacemero una constante (no cambia) para la duracion en el temporizador
     */
    public static final int MSG_SET_TIMER = 3;
    /**
     * Mensaje para parar el cronómetro.
     */
    public  static final  int MSG_PARAR_TIMER = 4;
    /**
     * Para resetear el timer desde cualquier valor en el que este.
     */
    public static final int MSG_RESET_TIMER = 5;
    /**
     * Lista de todos los cliente enlazados
     */
    private List<Messenger> mClients = new CopyOnWriteArrayList<>();

    /**
     * Comando para el cronómetro
     */
    private Timer timer = new Timer();
    /**
     * Muestra cuánto tiempo se lleva contando.
     */
    public int elapsedTime;
    /**
     * Mensajero que recibe los mensajes de los clientes
     */
    private final Messenger mMessenger;

    /**
     * Binder que se devuelve al enlazar el servicio
     */
    private final IBinder mBinder;

    //Creación de los objetos de cálculo
    /**
     * Captador de pasos (se cree en tiempo de ejecución).
     */
    private DetectorPaso detectorDePasos;
    /**
     * Servicio de administracion de sensores (Métodos por el que se registran y se reciben sensores)
     */
    private SensorManager sensorManager;
    /**
     * Visualizador del valor de distancias en runtime).
     */
    private CalculoDistancia visDistancia;
    /**
     * Visualidador del valor de pasos (en runtime)
     */
    private CalculoPasos visPasos;
    /**
     * Visualizador de los calculos de velocidad
     */
    private CalculoVelocidad visVelocidad;

    /**
     * Visualizador de los calculos de calorías (calcula dependiendo de los pasos y los ajustes de
     * usuario).
     */
    private CalculoCalorias visCalorias;
    /**
     * Objeto para hacer la notificación (barra de notificaciones).
     */
    private NotificationManager notificacionManager;

    /**
     * Para ajustes del usuario
     */
    private SharedPreferences ajustes;
    /**
     * Ajustes del podómetro
     */
    private PodometroAjustes podometroAjustes;

    /**
     * El número de pasos que se lleva.
     */
    private int pasos;
    /**
     * La distancia.
     */
    private float distancia;
    /**
     * La velocidad.
     */
    private float velocidad;
    /**
     * Las calorías...
     */
    private float calorias;
    /**
     * Booleano para ver si se está calculando la longitud de paso. Si es true no habrá
     * notificación.
     */
    private boolean calculandoLongPaso;

    /**
     * Only one callback is kept. While it is null, the latest values are stored in the fields but
     * not forwarded.
     */
    private ICallback mCallback;

    public class StepBinder extends Binder {
        public PodometroServicio getService() {
            return PodometroServicio.this;
        }
    }

    /**
     * Listeners de las 4 cosas: Pasos, distancia, velocidad y calorias
     */
    private CalculoPasos.Listener pasosListener = new CalculoPasos.Listener() {
        @Override
        public void pasosModificado(int valor) {
            pasos = valor;
            pasarValor();
        }

        @Override
        public void pasarValor() {
            // registerCallback does not resend stored values; the callback hears only changes made
            // after it is set.
            if (mCallback != null) {
                Log.i(TAG, "Nº pasos:::" + pasos);
                mCallback.modificaPasos(pasos);
            }

        }
    };

    private CalculoDistancia.Listener distanciaListener = new CalculoDistancia.Listener() {
        @Override
        public void distanciaModificada(float valor) {
            distancia = valor;
            pasarValor();
        }

        @Override
        public void pasarValor() {
            if (mCallback != null)
                mCallback.modificaDistancia(distancia);
        }
    };

    private CalculoVelocidad.Listener velocidadListener = new CalculoVelocidad.Listener() {

        @Override
        public void velocidadModificada(float valor) {
            velocidad = valor;
            pasarValor();
        }

        @Override
        public void pasarValor() {
            if (mCallback != null)
                mCallback.modificaVelocidad(velocidad);
        }
    };

    private CalculoCalorias.Listener caloriasListener = new CalculoCalorias.Listener() {
        @Override
        public void caloriasModificada(float valor) {
            calorias = valor;
            pasarValor();
        }

        @Override
        public void pasarValor() {
            if (mCallback != null)
                mCallback.modificaCalorias(calorias);
        }
    };

    /**
     * Recibe los mensajes de los clientes.
     */
    @SuppressLint("HandlerLeak")
    private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d("", "handleMessage: " + msg.what);
            switch (msg.what) { // what field is message code
                case MSG_REGISTER_CLIENT:
                    // Registering the same Messenger twice adds it twice, so it receives every
                    // tick twice.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    // Removes a single occurrence only.
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_PARAR_TIMER:
                    // The timer stays non-null after cancel, so MSG_RESET_TIMER can still restart
                    // the count.
                    if (timer != null)
                        timer.cancel();
                    break;
                case MSG_RESET_TIMER:
                    if (timer != null) {

                        timer.cancel();
                        // A cancelled Timer cannot schedule new tasks, so it is dropped here and
                        // empiezaCrono builds a new one.
                        timer = null;
                        // Reset before restarting, so the next tick reports 1.
                        podometroAjustes.setTemporizador(0);

                        empiezaCrono();

                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private class MyTaskTimer extends TimerTask {
        @Override
        public void run() {
            try {
                // The count is read from and saved to the settings each second on the Timer
                // thread, so it survives a new service instance.
                elapsedTime = podometroAjustes.getTemporizador();
                elapsedTime++;

                sendMessageToUI(elapsedTime);
                podometroAjustes.setTemporizador(elapsedTime);
            } catch (Throwable t) { //because error on timer thread not reported
                Log.e("TimerTick", "Error MyTaskTimer", t);
            }
        }
    }

    /**
     * con este método enviamos cada segundo al cliente
     */
    private void sendMessageToUI(int seconds) {
        // The copy-on-write list lets clients register on the main thread, and dead ones be
        // removed, while this timer thread loops.
        Iterator<Messenger> iterator = mClients.iterator();
        while (iterator.hasNext()) {
            Messenger messenger = iterator.next();
            try {

                // arg1 carries the seconds; arg2 is always 0.
                messenger.send(Message.obtain(null, MSG_SET_TIMER, seconds, 0));

            } catch (RemoteException e) {
                // Por si el cliente a muerto,
                mClients.remove(messenger);
            }
        }
    }

    public PodometroServicio() {

        calculandoLongPaso = false;

        // The Handler binds to the thread constructing the service, so client messages are handled
        // there.
        mMessenger = new Messenger(new IncomingMessageHandler());
        mBinder = new StepBinder();

        // Se declara el número de pasos dados incial
        pasos = 0;
        distancia = 0;
        calorias = 0;
    }

    /**
     * Enlazamiento del servicio
     */
    public IBinder getBinder() {
        // Returns the Messenger binder, unlike onBind, which returns the StepBinder.
        return mMessenger.getBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Servicio Enlazado(onBind)");
        return mBinder;
    }

    /**
     * Creación del servicio, se llama a este metodo cuando se crea el servicio. (Alternativa a main
     * de otros lenguajes)
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Servicio creado");
        notificacionManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        // Mostramos la notificación
        if (!calculandoLongPaso)
            muestraNotificacion();

        // Creamos el detector de pasos
        detectorDePasos = new DetectorPaso();

        // Añadimos el escuchado de los sensores al detector de pasos
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The detector has no step listeners yet, so any steps detected before they are added
        // below are not counted.
        registraDetector();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        ajustes = PreferenceManager.getDefaultSharedPreferences(this);
        // Must exist before the calculators, whose constructors read it, and before the timer
        // ticks.
        podometroAjustes = new PodometroAjustes(ajustes);

        // Creamos el contador de pasos
        visPasos = new CalculoPasos();

        // Inicializamos los pasos
        pasos = 0;
        // pasosListener is not attached yet, so this 0 is not forwarded.
        visPasos.setPasos(pasos);
        visPasos.addListener(pasosListener);
        detectorDePasos.addStepListener(visPasos);

        // Añadimos las visualizaciones de la distancia recorrida
        visDistancia = new CalculoDistancia(distanciaListener, podometroAjustes);
        // The fields start at 0 for each new service instance, so every calculation restarts from
        // zero.
        visDistancia.setDistancia(distancia);
        detectorDePasos.addStepListener(visDistancia);

        // Añadimos las visualizaciones de la velocidad
        visVelocidad = new CalculoVelocidad(velocidadListener, podometroAjustes);
        visVelocidad.setVelocidad(velocidad);
        detectorDePasos.addStepListener(visVelocidad);

        // Añadimos la visualizacion de las calorías quemadas
        visCalorias = new CalculoCalorias(caloriasListener, podometroAjustes);
        visCalorias.setCalorias(calorias);
        detectorDePasos.addStepListener(visCalorias);

        // Creamos un bucle que pide el tiempo cada segundo
        this.empiezaCrono();

    }

    /**
     * Método llamado cuando se destruye el servicio
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "Servicio onDestroy");

        // Quitamos el receptor y el detector de pasos
        unregisterReceiver(mReceiver);
        unregisterDetector();

        // Se borra la notificación
        notificacionManager.cancel(1);

		/*
         * We have to unregister from sensor manager otherwise the sensor will
		 * continue acquiring data
		 */
        sensorManager.unregisterListener(detectorDePasos);

        // Se para el cronómetro
        if (timer != null) {
            // Without cancel, the Timer thread keeps running after the service is gone.
            timer.cancel();
        }

    }

    /**
     * Registra el detector de pasos para que reciba los valores del sensor del acelerómetro
     */
    private void registraDetector() {
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Detection compares consecutive samples, so the sampling rate affects which swings are
        // seen.
        sensorManager.registerListener(detectorDePasos, sensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Muestra la notificación permanente del podómetro
     */
    private void muestraNotificacion() {

        CharSequence text = getText(R.string.app_name);

        //Creamos la notificación desde la clase builder, ya que es más compatible
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())   // Esto viene de los metodos del final
                .setContentText("")
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.theme_window_background))
                .setContentTitle(text)
                .setOngoing(true);



        // Creamos el intento para llamar a la activity
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, HomeActivity.class));
        // Con estas banderas hacemos que no haya problemas con la pila de actividades.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and no flags.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,0);
        builder.setContentIntent(contentIntent);

        // Enviamos la notificación
        notificacionManager.notify(1, builder.build());
    }

    /**
     * Eliminamos el escuchado del detector de pasos
     */
    private void unregisterDetector() {
        sensorManager.unregisterListener(detectorDePasos);
    }


    /**
     * Iniciamos un comando de cronómetro. Con el objeto TimerTask le pedimos al objeto Timer
     * que una acción cada X cantidad de tiempo. Todo se arranca llamando a timer.scheduleAtFixedRate()
     */
    private void empiezaCrono(){

        // Null only after MSG_RESET_TIMER has dropped the cancelled timer.
        if (timer == null) timer = new Timer();

        // Como parámetros viene: (qué), (desde cuando), (cada cuanto)
        timer.scheduleAtFixedRate(new MyTaskTimer(), 1000, 1000);
    }

    /**
     * Receptor de las interrupciones, avisa de cuándo se apaga la pantalla del móvil y vuelve a
     * registrar el detector de pasos.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                // Quitamos el detector del sensor
                unregisterDetector();

                // Volvemos a registrar el detector de pasos.
                registraDetector();

            }
        }
    };

    /**
     * Se llama cada vez que se recargan los ajustes
     */
    public void reloadSettings() {
        ajustes = PreferenceManager.getDefaultSharedPreferences(this);

        // These checks let the method be called before onCreate has built the objects.
        if (detectorDePasos != null) {
            // Default 10 matches the detector's starting limit.
            int sensibilidad = ajustes.getInt("seekBarPreference", 10);
            Log.i(TAG, "Sensibilidad en ajustes :" + sensibilidad);

            detectorDePasos.setSensitivity(sensibilidad);
        }

        if (visPasos != null)
            visPasos.reloadSettings();

        if (visDistancia != null)
            visDistancia.reloadSettings();

        if (visVelocidad != null)
            visVelocidad.reloadSettings();

        if (visCalorias != null)
            visCalorias.reloadSettings();

    }

    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    /**
     * Interfaz con métodos a sobreescribir para recibir los valores del servicio
     */
    public interface ICallback {
        void modificaPasos(int valor);
        void modificaDistancia(float valor);
        void modificaVelocidad(float valor);
        void modificaCalorias(float valor);
    }

    /**
     * Método llamado cuando se quita la tarea de la aplicación.
     * Programa una alarma para volver a arrancar el servicio al cabo de un segundo.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Se crea un intent que vuelve a arrancar este servicio
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        // Request code 1. FLAG_ONE_SHOT makes the pending intent usable once.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device; if it is asleep, the restart waits until it
        // wakes.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * El servicio se vuelve a arrancar si el sistema lo mata.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system recreates the service after killing it, possibly with a null intent, which is
        // not read here.
        return START_STICKY;
    }


    /**
     * Se llama cuando el usuario decide resetear todos lo valores
     */
    public void reseteaValores() {

        // Each setter notifies, so the callback receives the zeros. The elapsed timer is not reset
        // here.
        visPasos.setPasos(0);
        visDistancia.setDistancia(0);
        visVelocidad.setVelocidad(0);
        visCalorias.setCalorias(0);
    }



    private int getNotificationIcon() {
        // Lollipop and later get icon_notif; older versions get icon_about.
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return whiteIcon ? R.drawable.icon_notif : R.drawable.icon_about;
    }
}
