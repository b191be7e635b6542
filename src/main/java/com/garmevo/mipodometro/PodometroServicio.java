package com.garmevo.mipodometro;

import android.annotation.SuppressLint;
import android.app.Notification;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Step-counting service: it feeds accelerometer events to four calculators and runs a one-second
 * counter that is stored in PodometroAjustes. onBind returns the in-process StepBinder, so bound
 * clients get callbacks through ICallback; the Messenger binder is only reachable through
 * getBinder().
 */
public class PodometroServicio extends Service {

    private static final String TAG = "PodometroServicio";
    
    private boolean calculandoLongPaso=false;	//Indica si se esta recalculando la longitud de un paso
    /**
     * Lista de clientes registrados.
     */
	private List<Messenger> mClients = new ArrayList<Messenger>();
	 private Timer timer  = new Timer();
	 /**
	  * Seconds counted. It is reloaded from PodometroAjustes on every tick, so counting carries on
	  * from the stored value, not from this field.
	  */
	 public int elapsedTime=0;
	 private int pasos;
	 private float distancia;
	 private float velocidad;
	 private float calorias;
	 private NotificationManager notificacionManager;
	 private CalculoPasos visPasos;
	 private CalculoDistancia visDistancia;
	 private CalculoVelocidad visVelocidad;
	 private CalculoCalorias visCalorias;
	 private SharedPreferences ajustes;
	 private PodometroAjustes podometroAjustes;
	 private DetectorPaso detectorDePasos;
	 private SensorManager sensorManager;
	 private Sensor sensor;
	 
	 Bundle extras;
	 
	 /**
     * Comandos que el cliente puede enviar al servicio.
     * Los mensajes se enviar usando un Mensaje que tiene uno de los siguientes tipos.
     * Por ejemplo, MSG_REGISTER_CLIENT.
	 * 
	 */
	 public static final int MSG_REGISTER_CLIENT = 1;
	 public static final int MSG_UNREGISTER_CLIENT = 2;
	 /**
	  * Sent from the service to clients, with the seconds in arg1. The handler has no case for it,
	  * so an incoming one falls through to super.
	  */
	 public static final int MSG_SET_TIMER= 3;
	 public static final int MSG_PARAR_TIMER= 4;
	 public static final int MSG_RESET_TIMER= 5;
	
	 /**
      * Handler of incoming messages from clients.
     */
    @SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	Log.d("", "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);  // Guardar el cliente registrado a una lista
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo); // Borrar el cliente registrado de la lista
                    break;
                // The cancelled Timer stays in the field, and a cancelled java.util.Timer accepts
                // no new tasks. Counting restarts only through MSG_RESET_TIMER, which replaces it.
                case MSG_PARAR_TIMER:
              	    if(timer!=null){
            	    	timer.cancel();
            	    }
                    break;
                // Acts only while timer is non-null. It zeroes the stored count and starts a fresh
                // Timer, so the first tick, one second later, sends 1.
                case MSG_RESET_TIMER:
              	    if(timer!=null){
            	    	timer.cancel(); 
            	    	timer=null;
            	    	
            	    	// This must come before empiezaCrono, because each tick reads the stored
            	    	// value.
            	    	podometroAjustes.setTemporizador(0);

            	    	empiezaCrono(); //Iniciamos el timer
            	    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Runs once per second on the Timer's own thread, not the main thread.
     */
    private class MyTaskTimer extends TimerTask{
		@Override
		public void run() {
		      try{
		    	    elapsedTime=podometroAjustes.getTemporizador(); //NO borrar. Aqui recojo el ultimo valor de cronometro y tal
		    	    
		    	    // Read, increment, send, then store. For example, a stored 59 sends 60 and
		    	    // stores 60.
		    	    sendMessageToUI(++elapsedTime);
		    	    
		    	    podometroAjustes.setTemporizador(elapsedTime); //NO borrar
			    } catch (Throwable t) { //Se capturan todos los Throwable
			         Log.e("TimerTick", "Error MyTaskTimer", t);
			    }
		}
    	
    }
    
    private void sendMessageToUI(int segundos) {
        for (Iterator<Messenger> messengerIterator = mClients.iterator(); messengerIterator.hasNext(); ) {
            Messenger messenger = messengerIterator.next();
            try {
                // Envia el valor todos a los clientes.
                messenger.send(Message.obtain(null,MSG_SET_TIMER,segundos,0));
            } catch (RemoteException e) {
                // El cliente se ha muerto.  Se elimina de la lista
                // a traves del iterador para no romper el recorrido.
            	messengerIterator.remove();
            }
        }
    }
    
    /**
     * The handler is built while the service is constructed, so client messages are handled on the
     * main thread.
     */
    private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
  
    
	/**
     * Target de comunicacion que usaran los clientes para enviar mensajes.
     */
    public IBinder getBinder(){
        return mMessenger.getBinder();
    }

	private final IBinder mBinder = new StepBinder();

	public class StepBinder extends Binder {
		PodometroServicio getService() {
			return PodometroServicio.this;
		}

	}

	// Registrar el detector. Necesitamos un detector.
	private void registraDetector() {
		sensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(detectorDePasos, sensor,
				SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void unregisterDetector() {
		sensorManager.unregisterListener(detectorDePasos);
	}

   /**
    * A Timer is created only when none exists. Each call adds another task, so two calls on one
    * Timer advance the count twice a second. At a fixed rate, late ticks are run in a burst to
    * catch up.
    */
   private void empiezaCrono(){
	   if(timer==null)
			timer = new Timer();
	   
	    timer.scheduleAtFixedRate(new MyTaskTimer(), 1000, 1000); //1 segundo
   }

	/*
	 * Inicializa la notificacion, el detector de pasos, los calculos y el cronometro.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		Log.i(TAG, "Servicio creado");
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");  
				
		notificacionManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
		// onStart has not run yet and calculandoLongPaso is still false, so the notification is
		// always posted here.
		muestraNotificacion();

		detectorDePasos = new DetectorPaso();

		// Obtener una referencia al servicio de gestor de sensores
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		//Registramos el detector de pasos
		registraDetector();

		//Comprobamos si se apaga la pantalla
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
		
		// Handle de los ajustes
	    ajustes = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    //Manejador de la clase de ajustes personales
	    this.podometroAjustes=new PodometroAjustes(ajustes);




		visPasos = new CalculoPasos();
		//Ponemos un valor inicial de pasos para comenzar
	      pasos=0;
	      visPasos.setPasos(pasos);
	      visPasos.addListener(pasosListener);
		// All four calculators listen to the same detector, so every step reaches each of them.
		detectorDePasos.addStepListener(visPasos);
		
		visDistancia = new CalculoDistancia(distanciaListener, podometroAjustes);
		//Ponemos un valor inicial de distancia para comenzar
	      visDistancia.setDistancia(distancia);
		detectorDePasos.addStepListener(visDistancia);

        visVelocidad = new CalculoVelocidad(velocidadListener, podometroAjustes);
        //Ponemos un valor inicial de velocidad para comenzar
        visVelocidad.setVelocidad(velocidad);
		detectorDePasos.addStepListener(visVelocidad);

        visCalorias = new CalculoCalorias(caloriasListener, podometroAjustes);
        //Ponemos un valor inicial de calorias para comenzar
        visCalorias.setCalorias(calorias);
        detectorDePasos.addStepListener(visCalorias);

		//Ponemos el primer temporizador
		empiezaCrono();
		
	}//onCreate

	/**
     * Devuelve el IBinder con el que la actividad obtiene el servicio.
     */
	@Override
	public IBinder onBind(Intent intent) {
		
		Log.i(TAG, "Servicio Enlazado(onBind)");
		
		return mBinder ;
		
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because super is not called, Service's default route into onStart(Intent, int) is
        // skipped. After a kill, START_STICKY recreates the service with a null intent.
        return START_STICKY;
    }


	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.i(TAG, "Servicio onDestroy");
		
		FlurryAgent.onEndSession(this);  

		// Deregistrar el recibidor broadcast
		unregisterReceiver(mReceiver);
				
		unregisterDetector(); //Quitamos el detector de pasos

		// The notification id is R.string.app_name; it must match the id passed to notify.
		notificacionManager.cancel(R.string.app_name);
		
		sensorManager.unregisterListener(detectorDePasos);
		
		if(timer!=null){
	    	timer.cancel(); 
	    }

	}
	
    /**
     * Recibidor broadcast que capturará el apagado de pantalla.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	// Acciones:
            	// Desregistrar el detector de pasos y volver a registrarlo
            	unregisterDetector();
                registraDetector();
            } 
        }
    };
    
    @SuppressWarnings("deprecation")
	@Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        //Recibimos los parametros pasados al servicio
        extras = intent.getExtras(); 
        if (extras !=null){ 
        	// getBoolean gives false when the key is absent. The flag only affects later calls to
        	// muestraNotificacion.
        	calculandoLongPaso=intent.getExtras().getBoolean("calculoLongPaso");
        } 
    }
    
    /**
     * The null checks let this run before onCreate. Sensitivity defaults to 10 when it is unset.
     */
	public void reloadSettings() {
    	
    	ajustes = PreferenceManager.getDefaultSharedPreferences(this);

		if (detectorDePasos != null) {
	        int sensib=ajustes.getInt("seekBarPreference", 10);
			Log.i(TAG, "Sensibilidad en ajustes :"+sensib);
			detectorDePasos.setSensitivity(sensib);
		}

		if (visPasos != null) {
			visPasos.reloadSettings();
		}

		if (visDistancia != null) {
			visDistancia.reloadSettings();
		}

        if (visVelocidad != null) {
            visVelocidad.reloadSettings();
        }

        if (visCalorias != null) {
            visCalorias.reloadSettings();
        }
    }
    
    
	/**
	 * No null checks, so this needs onCreate to have run. The timer is not reset here; that is
	 * done by MSG_RESET_TIMER.
	 */
	public void reseteaValores()
	{ 
		visPasos.setPasos(0);
		visDistancia.setDistancia(0);
        visVelocidad.setVelocidad(0);
        visCalorias.setCalorias(0);
		
	}

	/**
	 * Esta interface debe de ser implementada
	 * por aquellos que quieran atender la notificación de nuevas
	 * contadores. (ie: aqui la Activity).
	 */
	public interface ICallback{
		public void modificaPasos(int pasos);
		public void modificaDistancia(float distancia);
        public void modificaVelocidad(float velocidad);
        public void modificaCalorias(float calorias);
	}
	/**
	 * The field keeps the last value even without a callback. Registering later does not push it.
	 */
	private CalculoPasos.Listener pasosListener = new CalculoPasos.Listener() {

		public void pasosModificado(int valor) {
			pasos = valor;
			pasarValor();
		}

		public void pasarValor() {
			if (mCallback != null) {
				Log.i(TAG, "Nº pasos:::"+ pasos);	
				mCallback.modificaPasos(pasos);
			}
		}
	};

	private CalculoDistancia.Listener distanciaListener = new CalculoDistancia.Listener() {

		public void distanciaModificada(float valor) {
			distancia = valor;
			pasarValor();
		}

		public void pasarValor() {
			if (mCallback != null) {
				mCallback.modificaDistancia(distancia);
			}
		}
	};

    private CalculoVelocidad.Listener velocidadListener = new CalculoVelocidad.Listener() {

        public void velocidadModificada(float valor) {
            velocidad = valor;
            pasarValor();
        }

        public void pasarValor() {
            if (mCallback != null) {
                mCallback.modificaVelocidad(velocidad);
            }
        }
    };

    private CalculoCalorias.Listener caloriasListener = new CalculoCalorias.Listener() {

        public void caloriasModificada(float valor) {
            calorias = valor;
            pasarValor();
        }

        public void pasarValor() {
            if (mCallback != null) {
                mCallback.modificaCalorias(calorias);
            }
        }
    };

	private ICallback mCallback;

	/**
	 * Aquellos que quieran atender a las actualizaciones pueden llamar este
	 * metodo.
	 */
	public void registerCallback(ICallback cb)
	{
		mCallback = cb;
	}

	/*
	 * Servicio Notificacion-Notificación
	 */
	private void muestraNotificacion() {

			//Si estamos calculando la longitud del paso no muestro nada en la barra de notificacion
			if(!calculandoLongPaso){
				
				// El texto mostrado por la notificación
				CharSequence titulo = getText(R.string.app_name);
				CharSequence descripcion = getText(R.string.podometroFuncionando);
		
				// El icono de la notificación se muestra en la barra de estado
				int iconoNotif = R.drawable.icon;
				Notification not = new Notification(iconoNotif, null, System.currentTimeMillis());
		
				//La notificación persiste mientras se está ejecutando el servicio
				not.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

		
				Intent intent=new Intent();
				
				intent.setComponent(new ComponentName(this, Comenzar.class));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// CLEAR_TOP with SINGLE_TOP makes a tap reuse an existing Comenzar instead of
				// stacking a new one.
				PendingIntent contentIntent =PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		
				// Establece la información para la barra de notificación
				not.setLatestEventInfo(getApplicationContext(), titulo, descripcion, contentIntent);

				//Muestra la Notificación en la barra de estado de Android
				notificacionManager.notify(R.string.app_name, not);
				
			}
         
	}
    
}//PodometroServicio
