/*
 * Calibrates step length. The start button launches and binds the step service while GPS fixes are
 * collected into listaPuntos. Step counts from the service's callback reach mHandler, which
 * updates the progress bar and calls pararCalculo at 50 steps. pararCalculo unbinds and stops the
 * service, stops GPS updates, divides the straight-line distance between the first and last fix by
 * 50, and offers to save the result. The estaAndando and servicioIsBound flags keep start, bind,
 * unbind and stop from being repeated across lifecycle callbacks.
 */
package com.garmevo.pedometerplus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.podometroClasses.PodometroServicio;
import com.garmevo.pedometerplus.util.Utilidades;

import java.text.DecimalFormat;
import java.util.ArrayList;


public class CalculoLongPaso extends Activity {

	private static final int PASOS_MSG = 1;
	private PodometroServicio servicio;
	private Button botonEmpezarCalculo, botonVolver;
	private ProgressBar barraCircular,barraProgreso;
	private TextView resultado,txtBarra;
	private int pasosValor;
	private boolean estaAndando;
	private boolean servicioIsBound;
	/**
	 * GPS fixes in arrival order. Only the first and last are used, and pararCalculo clears the
	 * list.
	 */
	ArrayList<GeoPoint> listaPuntos = new ArrayList<GeoPoint>();
	private double resultadoLongPaso;
	private boolean resultadoOK;
	private LocationListener mlocListener;
	private LocationManager mlocManager;
	/**
	 * Number of steps a calibration walk lasts. Both the progress percentage and the length
	 * divisor use it.
	 */
	private final int totalPasos = 50;
	private static final String TAG = "CalculoLongPaso";
	
	public static final String PREFS_NAME = "Preferencias";

	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "[ACTIVITY] onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calibracion);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Calls onAttachedToWindow directly, which sets the window to RGBA_8888 here as well as
		// when the system attaches the window.
		onAttachedToWindow();
		pasosValor = 0;
		resultadoOK = false;
		// Only asks the user to turn GPS on; the screen keeps loading and updates are requested
		// either way.
		if (!Utilidades.getGPSStatus(CalculoLongPaso.this)) {
			muestraDialogGPS();
		}
		barraProgreso=(ProgressBar)findViewById(R.id.barraProgreso);
		txtBarra=(TextView)findViewById(R.id.textoBarra);
		resultado=(TextView)findViewById(R.id.resultadoLongPaso);
		mlocManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		mlocListener = new MyLocationListener();
		pideLocalizaciones();
	}

	private void pideLocalizaciones() {
		// Asks GPS for fixes spaced by about 1000 ms and 5 m of movement.
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000,
				5.0f, mlocListener);
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "[ACTIVITY] onPause");
		super.onPause();
		// The service keeps running while paused; only the connection is dropped, and onResume
		// binds again.
		if (estaAndando == true) {
			unbindServicio();
		}
	}
	
	@Override
	protected void onStart() {
		Log.i(TAG, "[ACTIVITY] onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "[ACTIVITY] onStop");
		super.onStop();
		isRunning = false;
		// onRestart requests the updates again.
		mlocManager.removeUpdates(mlocListener);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "[ACTIVITY] onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		Log.i(TAG, "[ACTIVITY] onRestart");
		super.onRestart();
		pideLocalizaciones();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "[ACTIVITY] onResume");
		super.onResume();
		barraCircular = (ProgressBar) findViewById(R.id.barraCircular);
		// A calibration cut by a pause binds again, so its steps keep arriving.
		if (estaAndando == true) {
			bindServicio();
		}
		botonEmpezarCalculo = (Button) findViewById(R.id.botonEmpezarCalculo);
		botonVolver = (Button) findViewById(R.id.btnVolver);
		// Start works only when no calibration runs. Starting and then binding delivers steps
		// through mCallback once onServiceConnected fires.
		botonEmpezarCalculo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (estaAndando == false) {
					startServicio();
					bindServicio();
					// pararCalculo removed the updates of a previous calibration.
					pideLocalizaciones();
					Toast.makeText(getApplicationContext(),
							R.string.empezando_a_calcular, Toast.LENGTH_SHORT).show();
					barraCircular.setVisibility(ProgressBar.VISIBLE);
					botonEmpezarCalculo.setEnabled(false);
					barraProgreso.setProgress(0);
					resultado.setText("");
				}
			}
		});

	}
	
	
	/**
	 * On connect, mCallback is registered so step counts arrive, and the service is asked to
	 * reloadSettings.
	 */
	private ServiceConnection conexionServicio = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			servicio = ((PodometroServicio.StepBinder) service).getService();
			servicio.registerCallback(mCallback);
			servicio.reloadSettings();
		}

		public void onServiceDisconnected(ComponentName className) {
			servicio = null;
		}
	};

	private void startServicio() {
		if (estaAndando == false) {
			estaAndando = true;
			Log.i(TAG, "Iniciando Servicio");
			Intent intent = new Intent(this, PodometroServicio.class);
			// The start intent carries calculoLongPaso = true; the bind intent does not.
			intent.putExtra("calculoLongPaso", true);
			startService(intent);
		}
	}

	private void stopServicio() {
		Log.i(TAG, "Parando Servicio");
		// stopService is only called while this screen's calibration runs, even before its
		// connection has arrived.
		if (estaAndando == true) {
			Log.i(TAG, "Servicio Parado");
			stopService(new Intent(this, PodometroServicio.class));
		}
		estaAndando = false;
	}

	private void bindServicio() {
		Log.i(TAG, "Enlazando Servicio");
		bindService(new Intent(this, PodometroServicio.class),
				conexionServicio, Context.BIND_AUTO_CREATE
						| Context.BIND_DEBUG_UNBIND);
		// Set as soon as binding is requested, not when the connection arrives, so unbindServicio
		// can release a pending bind.
		servicioIsBound=true;
	}

	private void unbindServicio() {
		if (servicioIsBound) {
			Log.i(TAG, "Desconectando Servicio (unbind)");
			unbindService(conexionServicio);
			servicioIsBound=false;
		}
	}

	/**
	 * Ends a calibration, whether it reached 50 steps or the screen is being left: unbind before
	 * stop, then judge the fixes.
	 */
	private void pararCalculo() {
		unbindServicio();
		stopServicio();
		barraCircular.setVisibility(View.INVISIBLE);
		botonEmpezarCalculo.setEnabled(true);
		mlocManager.removeUpdates(mlocListener);
		if (!Utilidades.getGPSStatus(CalculoLongPaso.this)) {
			resultado.setText(R.string.gps_no_fue_activado);
			botonVolver.setText(R.string.volver);
		} else if (listaPuntos.isEmpty() || listaPuntos.size() == 1) {
			resultado.setText(R.string.gps_no_recibio_datos);
			botonVolver.setText(R.string.volver);
		} else {
			// Straight-line distance between the first and last fix, over 50 steps. The 0.2 to 1.0
			// range and the cm display treat it as metres, for example 32.5 / 50 = 0.65.
			resultadoLongPaso = Utilidades.obtieneDistancia(listaPuntos.get(0),
					listaPuntos.get(listaPuntos.size() - 1)) / (double) totalPasos;
			DecimalFormat formato = new DecimalFormat("##");
			if (resultadoLongPaso < 0.2 || resultadoLongPaso >= 1.0) {
				resultado.setText(R.string.longitud_paso_calculada_erronea);
				botonVolver.setText(R.string.volver);
				resultadoOK = false;
			} else {
				// The shown value is rounded to a whole number after subtracting 6: 0.65 gives 65
				// - 6 = 59 cm, while the button below saves 65.
				String resultadoFormateado = formato.format(resultadoLongPaso
						* 100 - 6);
				resultado.setText(getString(R.string.longitud_paso_calculada_con_exito)
						+ resultadoFormateado + " cm");
				botonVolver.setText(R.string.guardar_longitud);
				resultadoOK = true;
			}
		}
		// A new start collects its own fixes.
		listaPuntos.clear();
		botonVolver.setVisibility(View.VISIBLE);
		// Saves longPasoGPS in cm only for an accepted result; otherwise the button just closes
		// the screen.
		botonVolver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (resultadoOK) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = settings.edit();
					ed.putFloat("longPasoGPS", (float) (resultadoLongPaso * 100));
					ed.commit();
				}
				finish();
				pararCalculo();
			}
		});
	}
		
	public void botonHome(View v) {
		finish();
		pararCalculo();
	}

	@Override
	public void onBackPressed() {
		finish();
		pararCalculo();
	}

	public class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location loc) {
			// Appends each fix; the list is emptied only in pararCalculo.
			listaPuntos.add(Utilidades.Location2Geopoint(loc));
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private void muestraDialogGPS() {
		// The dialog can't be cancelled: Yes opens the location settings, No just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_debe_estar_activado)
				.setCancelable(false)
				.setPositiveButton(R.string.si,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	boolean isRunning = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	private PodometroServicio.ICallback mCallback = new PodometroServicio.ICallback() {
		// Forwards the count through mHandler, which is created on the main thread with the
		// activity, so views are changed only in handleMessage.
		public void modificaPasos(int pasos) {
			mHandler.sendMessage(mHandler.obtainMessage(PASOS_MSG, pasos, 0));
		}

		public void modificaDistancia(float distancia) {
		}

		public void modificaVelocidad(float velocidadInst) {
		}

		public void modificaCalorias(float calorias) {
		}
	};
	
	
	
	
	int porcentaje=0,total=0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PASOS_MSG:
				pasosValor = msg.arg1;
				// Integer percent of the 50-step walk: 25 steps give 2500 / 50 = 50.
				porcentaje=(pasosValor*100)/totalPasos;
				String perc=String.valueOf(porcentaje);
				txtBarra.setText(perc+getString(R.string.tanto_por_ciento_completado));
				
				barraProgreso.setProgress(porcentaje);
				// The estaAndando check keeps a message that arrives after the stop from ending
				// the calibration twice.
				if (pasosValor >= totalPasos && estaAndando == true) {
					pararCalculo();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
		
	};

}
