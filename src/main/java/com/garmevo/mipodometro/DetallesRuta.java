/*
 * Shows one exercise session's figures, taken from the launching Intent's extras, and lets the
 * user post a summary of them to Twitter, Facebook or Google+. onCreate reads the sharing
 * preferences, then rellenaDatosRuta fills the screen and copies the step, distance, calorie and
 * time values into fields. onCreate then builds a popup menu, and the position of the tapped item
 * picks one of three share methods. Each share method checks a per-screen already-shared flag and
 * network availability, builds the text with getMensajeCompartir from those fields, and either
 * sends it at once or first shows an editable preview dialog. Authorization state and the Twitter
 * and Facebook clients come from the application object.
 */
package com.garmevo.mipodometro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.quickActions.ActionItem;
import com.garmevo.quickActions.QuickAction;
import com.garmevo.social.AsyncFacebookRunner;
import com.garmevo.social.FacebookError;
import com.garmevo.utiles.Utilidades;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import twitter4j.Twitter;

/**
 * Holds one screen's worth of state: the values used to build share text, the three already-shared
 * flags, and the views of whichever preview dialog was built last.
 */
public class DetallesRuta extends Activity {

	/**
	 * Hours, minutes and seconds parsed from tiempo in rellenaDatosRuta; getMensajeCompartir
	 * leaves out the hour part when horas is 0, and all three stay 0 if parsing fails on first
	 * fill.
	 */
	private int horas;
	private int min;
	private int seg;
	
	private QuickAction quickAction;

	private ApplicationController mApp;

	ImageButton botonCompartir;

	SharedPreferences settings;
	Twitter tw;

	/**
	 * Message layout 1, 2 or 3 for getMensajeCompartir, read once in onCreate; any other value
	 * makes the share text come out empty.
	 */
	private int opcionCompartir;
	/**
	 * When true, Twitter and Facebook shares go through an editable preview dialog, and Twitter
	 * uses the alternate closing text resources.
	 */
	private boolean opcionPreview;

	/**
	 * Per-instance guards against sharing twice from this screen; a newly created DetallesRuta
	 * starts with all three false.
	 */
	private boolean tweeted = false;
	private boolean facebooked = false;
	private boolean googled = false;

	/**
	 * Views of the most recently built preview dialog; the Twitter and Facebook dialogs both
	 * assign these fields, and their listeners read the views through them.
	 */
	TextView textViewPreview;
	EditText editTextPreview;
	TextView textViewCuentaCarac;
	Button enviar;

	TextView textoCompartir;

	/**
	 * Text copies of the values used in share messages; the defaults remain if the launching
	 * Intent carries no extras.
	 */
	private String pasos = "0";
	private String distancia = "0";
	private String unidadesDist;
	private String calorias = "0";
	private String tiempo = "00:00:00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalles);
		// Called directly so the window pixel format is set during creation; the system calls it
		// again when the window is attached.
		this.onAttachedToWindow();

		mApp = (ApplicationController) getApplication();


		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// The preference is stored as a string, hence the parse; a stored value that is not an
		// integer would make parseInt throw here.
		opcionCompartir = Integer.parseInt(settings.getString(
				"pref_opcion_compartir", "1"));
		opcionPreview = settings.getBoolean(
				"pref_opcion_compartir_preview", false);

		botonCompartir = (ImageButton) findViewById(R.id.botonCompartir);
		textoCompartir = (TextView) findViewById(R.id.compartir_textView);

		// Must run after botonCompartir and textoCompartir are looked up, because it may hide
		// them.
		rellenaDatosRuta();

		ActionItem actionTwitter = new ActionItem(1, getResources().getDrawable(
				R.drawable.twitter));
		ActionItem actionFacebook = new ActionItem(2, getResources()
				.getDrawable(R.drawable.facebook));
		
		ActionItem actionGoogle = new ActionItem(3, getResources().getDrawable(
		R.drawable.google_plus));

		quickAction = new QuickAction(this, 0);

		quickAction.addActionItem(actionTwitter);
		quickAction.addActionItem(actionFacebook);
		
		// Google+ solo se ofrece si la aplicación está instalada
		PackageManager pm = this.getPackageManager();
		// A null launch intent means the package has no launchable activity, so the Google+ item
		// is left out and the menu has only two entries.
		Intent intent = pm.getLaunchIntentForPackage("com.google.android.apps.plus");
		if (intent != null)
		quickAction.addActionItem(actionGoogle);
		quickAction.setAnimStyle(5);

		// Al hacer click sobre los elementos de la QuickAction
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {

						// Dispatch uses the item position, not the action id, so the order of the
						// addActionItem calls above decides which share method runs; position 2
						// exists only when the Google+ item was added.
						if (pos == 0) {
							// Compartir en Twitter
							compartirTwitter();
						} else if (pos == 1) {
							// Compartir en FB
							compartirFacebook();
						} else {
							// Compartir en Google+
						    compartirGoogle();
						}
					}
				});

		// Para que aparezca el menú emergente cuando hagas click sobre el botón
		botonCompartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

	}

	@SuppressLint("SimpleDateFormat")
	private void rellenaDatosRuta() {
		// With no extras nothing is filled in: the fields keep their defaults, unidadesDist stays
		// null and the share controls stay visible.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// Categoria/actividad hecha
			TextView tipoEjercicioTextView = (TextView) findViewById(R.id.tipoEjercicio);
			ImageView imagenTipoEjercicio = (ImageView) findViewById(R.id.categoriaImagen);
			// The value "1" selects the first category image and text; any other value falls
			// through to the second.
			if (extras.getString("tipoEjercicio")
					.equals("1")) {
				imagenTipoEjercicio.setImageResource(R.drawable.categ1);
				tipoEjercicioTextView.setText(getString(R.string.andar));
			} else {
				imagenTipoEjercicio.setImageResource(R.drawable.categ2);
				tipoEjercicioTextView.setText(getString(R.string.correr));
			}

			// Fecha de la ruta
			TextView fechaTextView = (TextView) findViewById(R.id.fechaRuta);
			fechaTextView.setText(extras.getString("fecha"));

			// Numero de pasos
			TextView pasosTextView = (TextView) findViewById(R.id.pasos);
			pasosTextView.setText(extras.getString("numeroPasos"));
			pasos = extras.getString("numeroPasos");

			// Se obtiene y formatea la distancia correctamente.
			TextView distanciaTextView = (TextView) findViewById(R.id.distancia);
			// getInstance follows the default locale and the two setters force exactly three
			// decimals, so 1.5 shows as 1.500 in an English locale or 1,500 in a Spanish one; the
			// same string goes into the share text.
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(3);
			nf.setMinimumFractionDigits(3);
			distanciaTextView.setText(nf.format(extras
					.getFloat("distancia")));
			distancia = nf.format(extras.getFloat("distancia"));
			unidadesDist = extras.getString("unidadesDistancia");

			// Tiempo empleado
			TextView tiempoTextView = (TextView) findViewById(R.id.tiempo);
			tiempoTextView.setText(extras.getString("tiempo"));
			tiempo = extras.getString("tiempo");
			
			// Parses the duration as a time of day, so 01:05:03 gives horas 1, min 5 and seg 3; on
			// ParseException the trace is printed and the three fields keep their earlier values.
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("HH:mm:ss");
			Date nuevo;
			try {
				nuevo = formatoDelTexto.parse(tiempo);
				horas = nuevo.getHours();
				min = nuevo.getMinutes();
				seg = nuevo.getSeconds();
			} catch (ParseException e) {
				e.printStackTrace();
			}	
			
			// Calorias
			TextView caloriasTextView = (TextView) findViewById(R.id.calorias);
			// String.valueOf on a float always keeps a decimal part, so a value of 120 is shown,
			// and shared, as 120.0.
			caloriasTextView.setText(String.valueOf(extras.getFloat("calorias")));
			calorias = String.valueOf(extras.getFloat("calorias"));

			// Velocidad media
			TextView velocidadMediaTextView = (TextView) findViewById(R.id.velocidad);
			velocidadMediaTextView.setText(String.valueOf(extras
					.getFloat("velocidadMedia")));

			// Unidades de velocidad
			TextView unidadesVelocidadTextView = (TextView) findViewById(R.id.velocidadUnidades);
			unidadesVelocidadTextView.setText(extras.getString("unidadesVelocidad"));

			String fechaRuta = extras.getString("fecha");
			// Today's date is formatted as yyyy-MM-dd, and both strings go through
			// Utilidades.obtieneTiempoFecha before the equality test.
			java.util.Calendar c = java.util.Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 
			String hoy = df.format(c.getTime());

			if (!Utilidades.obtieneTiempoFecha(fechaRuta).equals(
					Utilidades.obtieneTiempoFecha(hoy))) {
				// Solo se puede compartir una ruta del día actual; si no, se
				// ocultan los controles de compartir.
				botonCompartir.setVisibility(View.INVISIBLE);
				textoCompartir.setVisibility(View.INVISIBLE);
			}

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/*
	 * Cuando vuelve de hacer la autorización de facebook
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the application's Facebook authorization callback
		// without checking requestCode or resultCode.
		mApp.authorizeFacebookCallback(requestCode, resultCode, data);
	}

	/**
	 * Posts one status text, strings[0], through the Twitter client held in tw on a background
	 * thread; execute must be given at least one string.
	 */
	private class compartirEnTwitter extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... strings) {

			String men = strings[0];

			try {
				// The analytics event is logged before the update is attempted, so it is recorded
				// even when updateStatus throws.
				FlurryAgent.logEvent("Compartido en Twitter");
				tw.updateStatus(men);
			} catch (Exception e) {
				e.printStackTrace();
				// The user was told the tweet was sent: say it failed and allow sharing again.
				runOnUiThread(new Runnable() {
					public void run() {
						tweeted = false;
						Toast.makeText(DetallesRuta.this, R.string.error_envio, Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}
	}

	private void compartirTwitter() {

		// Checks run in this order: already shared, no network, not authorized; each of the first
		// two shows a toast and returns.
		if (tweeted) {
			Toast.makeText(DetallesRuta.this, R.string.ya_compartido_twitter,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Utilidades.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(DetallesRuta.this, R.string.sin_conexion_internet,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// When Twitter is not authorized, the social preferences screen is opened and nothing is
		// sent; the user has to pick Twitter again afterwards.
		if (!mApp.isTwitterAuthorized()) {
			Intent intent = new Intent(getApplicationContext(),
					PreferenciasSocial.class);
			startActivity(intent);
			Toast
					.makeText(DetallesRuta.this, R.string.conectate_a_twitter,
							Toast.LENGTH_SHORT).show();
		} else {

			// tw must be set before any compartirEnTwitter task runs, because doInBackground reads
			// the field.
			tw = mApp.getTwitter();

			final String mensaje = getMensajeCompartir("twitter");

			if (opcionPreview) {
				final Dialog dialog = new Dialog(DetallesRuta.this);
				dialog.setContentView(R.layout.dialog_preview_compartir);
				dialog.setTitle(getString(R.string.vista_preliminar));

				textViewPreview = (TextView) dialog
						.findViewById(R.id.textoPreviewCompartir);
				textViewPreview.setMovementMethod(new ScrollingMovementMethod());
				editTextPreview = (EditText) dialog
						.findViewById(R.id.editTextMensaje);
				textViewCuentaCarac = (TextView) dialog
						.findViewById(R.id.textoCuentaCaracteres);

				enviar = (Button) dialog.findViewById(R.id.btnEnviarMensaje);

				// Muestra número de carácteres usados
				textViewCuentaCarac.setVisibility(View.VISIBLE);
				// The first count covers only the generated text; a 150-character message shows
				// 150 in red and Send stays disabled, since typing only adds to the count.
				textViewCuentaCarac.setText(String.valueOf(mensaje.length()));
				if (mensaje.length() > 140) {
					textViewCuentaCarac.setTextColor(0xffcc0000);
					enviar.setEnabled(false);
				}
				textViewPreview.setText(mensaje);

				editTextPreview
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								// Shows the soft keyboard for the dialog once the edit box gains
								// focus.
								if (hasFocus == true) {
									dialog
											.getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								}
							}
						});

				editTextPreview.addTextChangedListener(new TextWatcher() {

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						int longitudMensaje = mensaje.length();
						int longitudTexto = s.length();

						// The counter adds the base message length, the " / " separator and the
						// typed length. For example, 120 + 3 + 15 = 138 keeps Send enabled, while
						// 121 + 3 + 20 = 144 turns the count red and disables it.
						int totalCaracteres = longitudMensaje + " / ".length() + longitudTexto;

						textViewCuentaCarac.setText(String.valueOf(totalCaracteres));

						if (totalCaracteres > 140) {
							textViewCuentaCarac.setTextColor(0xffcc0000);
							enviar.setEnabled(false);
						} else {
							textViewCuentaCarac.setTextColor(Color.WHITE);
							enviar.setEnabled(true);
						}
						// The preview always holds the generated text plus the separator and the
						// typed text; after the box is cleared it still ends with the separator,
						// and this preview text is what Send posts.
						textViewPreview.setText(mensaje + " / " + s);
					}

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {

					}
				});

				enviar.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						try {
							// The tweet is read from the preview view, so it includes anything
							// typed in the dialog.
							new compartirEnTwitter()
									.execute(textViewPreview.getText()
											.toString());
							dialog.dismiss();
							// Hides the keyboard again for the activity window once the dialog is
							// closed.
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							Toast.makeText(DetallesRuta.this,
									R.string.tweet_enviado, Toast.LENGTH_SHORT)
									.show();
							// tweeted is set once the task is started, not when the status update
							// succeeds. A failed update clears it again from doInBackground, so a
							// second share from this screen is allowed.
							tweeted = true;
						} catch (Exception e) {
							Log.e("MiPodometro", e.toString());
						}
					}
				});

				Button cancelar = (Button) dialog
						.findViewById(R.id.btnCancelarMensaje);
				cancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

				// Para autoajustar el diálogo al ancho que tiene la pantalla
				WindowManager.LayoutParams l = new WindowManager.LayoutParams();
				Window w = dialog.getWindow();
				l.copyFrom(w.getAttributes());
				l.width = WindowManager.LayoutParams.FILL_PARENT;
				l.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(l);
			} else {

				// Without a preview there is no counter, so over-length text is only logged and
				// tweeted stays false.
				if (mensaje.length() <= 140) {

					try {
						new compartirEnTwitter().execute(mensaje);
						Toast.makeText(DetallesRuta.this,
								R.string.tweet_enviado, Toast.LENGTH_SHORT)
								.show();
						// Set as soon as the task starts, as in the preview path.
						tweeted = true;
					} catch (Exception e) {
						Log.e("MiPodometro", e.toString());
					}

				} else {
					Log.e("MiPodometro", "Tweet muy largo");
				}

			}

		}
	}

	private void compartirFacebook() {

		if (facebooked) {
			Toast.makeText(DetallesRuta.this, R.string.ya_compartido_facebook,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Utilidades.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(DetallesRuta.this, R.string.sin_conexion_internet,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The same application object as mApp, kept in a final local so the inner listeners can
		// use it.
		final ApplicationController app = (ApplicationController) getApplication();

		// Unlike the Twitter path, the toast is shown before the preferences screen is started.
		if (!app.isFacebookAuthorized()) {
			Toast.makeText(DetallesRuta.this, R.string.conectate_a_facebook,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getApplicationContext(),
					PreferenciasSocial.class);
			startActivity(intent);
		} else {

			final String mensaje = getMensajeCompartir("facebook");

			if (opcionPreview) {
				final Dialog dialog = new Dialog(DetallesRuta.this);
				dialog.setContentView(R.layout.dialog_preview_compartir);
				dialog.setTitle(getString(R.string.vista_preliminar));

				textViewPreview = (TextView) dialog
						.findViewById(R.id.textoPreviewCompartir);
				textViewPreview.setMovementMethod(new ScrollingMovementMethod());
				editTextPreview = (EditText) dialog
						.findViewById(R.id.editTextMensaje);
				textViewCuentaCarac = (TextView) dialog
						.findViewById(R.id.textoCuentaCaracteres);

				enviar = (Button) dialog.findViewById(R.id.btnEnviarMensaje);

				// The Facebook preview has no character counter or length limit;
				// textViewCuentaCarac and enviar are not touched here.
				textViewPreview.setText(mensaje);

				editTextPreview
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus == true) {
									dialog
											.getWindow()
											.setSoftInputMode(
													WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
								}
							}
						});

				editTextPreview.addTextChangedListener(new TextWatcher() {

					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void afterTextChanged(Editable s) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						textViewPreview.setText(mensaje + " / " + s);
					}

				});

				enviar.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						try {

							// The post body is the preview text under the "message" key, sent as a
							// POST to the me/feed path.
							Bundle parameters = new Bundle();
							parameters.putString("message", textViewPreview
									.getText().toString());

							// Created in this click handler on the main thread, so runnables
							// posted to it from onComplete run there and may touch views and
							// facebooked.
							final Handler h = new Handler();

							AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
									app.getFacebook());
							mAsyncRunner.request("me/feed", parameters, "POST",
									new AsyncFacebookRunner.RequestListener() {

										public void onMalformedURLException(
												MalformedURLException e,
												Object state) {

										}

										public void onIOException(
												IOException e, Object state) {

										}

										public void onFileNotFoundException(
												FileNotFoundException e,
												Object state) {

										}

										public void onFacebookError(
												FacebookError e, Object state) {

										}

										// Only a completed request shows the success toast, sets
										// facebooked and logs the event; the other callbacks
										// change nothing, so sharing can be tried again.
										public void onComplete(String response,
												Object state) {
											h.post(new Runnable() {
												public void run() {
													Toast.makeText(
															DetallesRuta.this,
															R.string.facebook_enviado,
															Toast.LENGTH_SHORT)
															.show();
													facebooked = true;
													FlurryAgent
															.logEvent("Compartido en Facebook");
												}
											});

										}
									}, null);

							// The dialog closes as soon as the request is issued, before any
							// response arrives.
							dialog.dismiss();
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						} catch (Exception e) {
							Log.e("MiPodometro", e.toString());
						}
					}
				});

				Button cancelar = (Button) dialog
						.findViewById(R.id.btnCancelarMensaje);
				cancelar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

				// Para autoajustar el diálogo al ancho que tiene la pantalla
				WindowManager.LayoutParams l = new WindowManager.LayoutParams();
				Window w = dialog.getWindow();
				l.copyFrom(w.getAttributes());
				l.width = WindowManager.LayoutParams.FILL_PARENT;
				l.height = WindowManager.LayoutParams.WRAP_CONTENT;
				w.setAttributes(l);

			} else {

				// Same request as the preview path, but with the generated text unchanged and no
				// length check.
				Bundle parameters = new Bundle();
				parameters.putString("message", mensaje);

				final Handler h = new Handler();

				AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(app
						.getFacebook());
				mAsyncRunner.request("me/feed", parameters, "POST",
						new AsyncFacebookRunner.RequestListener() {

							public void onMalformedURLException(
									MalformedURLException e, Object state) {

							}

							public void onIOException(IOException e,
									Object state) {

							}

							public void onFileNotFoundException(
									FileNotFoundException e, Object state) {

							}

							public void onFacebookError(FacebookError e,
									Object state) {

							}

							public void onComplete(String response, Object state) {
								h.post(new Runnable() {
									public void run() {
										Toast.makeText(DetallesRuta.this,
												R.string.facebook_enviado,
												Toast.LENGTH_SHORT).show();
										facebooked = true;
										FlurryAgent
												.logEvent("Compartido en Facebook");
									}
								});

							}
						}, null);

			}
		}

	}

	private void compartirGoogle() {
		
		if (googled) {
			Toast.makeText(DetallesRuta.this, R.string.ya_compartido_google,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!Utilidades.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(DetallesRuta.this, R.string.sin_conexion_internet,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The "google" provider never gets the Twitter-only alternate resources.
		String message = getMensajeCompartir("google");
		// ShareCompat builds a plain-text send intent, and setPackage limits it to the Google+
		// package, so only that app's activities can receive it.
		Intent shareIntent = ShareCompat.IntentBuilder.from(this)
				.setText(message)
				.setType("text/plain")
				.getIntent()
				.setPackage("com.google.android.apps.plus");
		startActivity(shareIntent);
		
		FlurryAgent.logEvent("Compartido en Google+");
		
		// googled is set once the share screen is launched; whether the user finishes the post
		// there is not known here.
		googled = true;
		
	}
	
	/**
	 * Builds the share text from pasos, distancia, calorias, unidadesDist and the parsed time;
	 * provider matters only for "twitter", which with preview on swaps in the alternate resource
	 * string.
	 */
	private String getMensajeCompartir(String provider) {

		String lenguajeTlfn = Locale.getDefault().getLanguage();
		String mensaje = "";
		String tiempoRecorrido;

		// With horas 0 the hour part is dropped: 00:05:03 yields 5, the minutes string, 3, the
		// seconds string.
		if (horas > 0) {
			tiempoRecorrido = "" + horas + getString(R.string._horas) + min
					+ getString(R.string._minutos) + seg
					+ getString(R.string._segundos);
		} else {
			tiempoRecorrido = "" + min + getString(R.string._minutos)
					+ seg + getString(R.string._segundos);
		}

		// The default locale's language code decides the layout: "sv" uses its own resource
		// sequence with the intro first, and every other language starts with he_dado_ and appends
		// the closing string last.
		if (lenguajeTlfn.equals("sv")) {

			switch (opcionCompartir) {
			case 1:
				if (provider.equals("twitter") && opcionPreview) {			
					mensaje += getString(R.string.compartir_sueco_1_2);
				} else {
					mensaje += getString(R.string.compartir_sueco_1);						
				}
				// Swedish layout 1 puts a "." after distancia instead of the distance units.
				mensaje += getString(R.string.compartir_sueco_2) + pasos
						+ getString(R.string.compartir_sueco_3)
						+ distancia
						+ "."
						+ getString(R.string.compartir_sueco_4)
						+ tiempoRecorrido;
				break;
			case 2:
				if (provider.equals("twitter") && opcionPreview) {
					mensaje += getString(R.string.compartir_sueco_1_2);
				} else {
					mensaje	+= getString(R.string.compartir_sueco_1);
				}
				mensaje += getString(R.string.compartir_sueco_2) + pasos
						+ getString(R.string.compartir_sueco_3)
						+ calorias
						+ "." + getString(R.string.calorias) + "."
						+ getString(R.string.compartir_sueco_4)
						+ tiempoRecorrido;
				break;
			case 3:
				if (provider.equals("twitter") && opcionPreview) {
					mensaje += getString(R.string.compartir_sueco_1_2);
				} else {
					mensaje	+= getString(R.string.compartir_sueco_1);
				}
				mensaje += getString(R.string.compartir_sueco_2) + pasos + " "
						+ getString(R.string.pasos);
				break;
			}

		} else {

			// Layout 1 adds time and distance, layout 2 adds time and calories, and layout 3
			// carries only the step count.
			switch (opcionCompartir) {
			case 1:
				mensaje = getString(R.string.he_dado_) + pasos
						+ getString(R.string._pasos_en_) + tiempoRecorrido
						+ getString(R.string._recorriendo_una_distancia_de_)
						+ distancia + " " + unidadesDist;
				if (provider.equals("twitter") && opcionPreview) {					
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
				} else {
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
				}
				break;
			case 2:
				mensaje = getString(R.string.he_dado_) + pasos
						+ getString(R.string._pasos_en_) + tiempoRecorrido
						+ getString(R.string._quemando) + calorias + " "
						+ getString(R.string.calorias);
				
				if (provider.equals("twitter") && opcionPreview) {
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
				} else {
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
				}
				break;
			case 3:
				mensaje = getString(R.string.he_dado_) + pasos + " "
						+ getString(R.string.pasos);
				if (provider.equals("twitter") && opcionPreview) {
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
				} else {
					mensaje += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
				}
				break;
			}

		}

		// Returns an empty string when opcionCompartir is not 1, 2 or 3.
		return mensaje;

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface for this activity's window.
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

}
