/*
 * Builds the about screen. onCreateView only inflates the layout; every lookup, animation and
 * click listener is set in onResume, when getView() is available, and each listener sends an
 * ACTION_VIEW intent to an outside page or app. muestraBannerTraduccion picks a translation banner
 * and its target page from the device locale, and muestraBotonDona reveals a donation button that
 * opens a confirmation dialog. Two public listeners toggle collapsible panels held in the class
 * fields. An analytics session spans onCreate to onStop.
 */
package com.garmevo.pedometerplus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.util.DialogSiguenos;

/**
 * Información sobre el autor y otra información sobre la app.
 * 
 */
public class AboutFragment extends Fragment {

	/**
	 * Read by layoutAutorClick and layoutAgradecimientosClick, which compare the clicked view's id
	 * with layAutor or layAgrad and toggle panelAutor or panelAgrad. All four must hold views
	 * before either listener runs.
	 */
	LinearLayout layAutor, layAgrad;
	LinearLayout panelAutor, panelAgrad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with FlurryAgent.onEndSession in onStop.
		FlurryAgent.onStartSession(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself. Passing container still lets the root's layout parameters be resolved.
		return inflater.inflate(R.layout.acerca, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Views are looked up, animated and given listeners on every resume. The fade and slide
		// animations replay each time the screen returns to the foreground, and setOnClickListener
		// replaces the earlier listeners rather than adding more.
		ImageView imagenLogo = (ImageView) getView().findViewById(R.id.imagenLogo);
		// Each view gets its own Animation from loadAnimation, so the four start independently
		// rather than sharing one running instance.
		imagenLogo.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				android.R.anim.fade_in));
		imagenLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickLogo(v);
			}
		});
		TextView textoNombreApp = (TextView) getView().findViewById(R.id.textoNombreApp);
		textoNombreApp.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				android.R.anim.fade_in));
		TextView textoVersionApp = (TextView) getView().findViewById(R.id.textoVersionApp);
		textoVersionApp.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				android.R.anim.fade_in));
		// This second logo slides in from the left, while the first logo and the two texts fade
		// in.
		ImageView imagenLogoJcsm = (ImageView) getView().findViewById(R.id.logojcsmdroid);
		imagenLogoJcsm.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				android.R.anim.slide_in_left));

		ImageButton btnGoogle = (ImageButton) getView().findViewById(R.id.botonAppGoogle);
		btnGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// startActivity hands the URI to whichever installed app handles ACTION_VIEW for
				// it, usually a browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://social.example/profile/app"));

				startActivity(browserIntent);
			}
		});

		ImageButton btnFacebook = (ImageButton) getView().findViewById(R.id.botonAppFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// getPackageInfo throws NameNotFoundException when that package is absent,
					// which sends control to the catch and the web page. Because the catch takes
					// any Exception, a failure of the first startActivity also falls back to the
					// web link.
					getActivity().getPackageManager()
							.getPackageInfo("com.facebook.katana", 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("fb://profile/000000000000000")));
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://facebook.example/app-page")));
				}
			}
		});

		ImageButton btnTwitter = (ImageButton) getView().findViewById(R.id.botonAppTwitter);
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.example/app-account"));

				startActivity(browserIntent);
			}
		});

		// Both helpers only reveal or wire views, so their order does not matter. Each runs again
		// on every resume.
		muestraBannerTraduccion();
		// app_dona also stores the first-launch time if none is saved yet, so opening this screen
		// can start the two-day wait.
		muestraBotonDona(DialogSiguenos.app_dona(getActivity()));
	}

	/**
	 * When app_dona is false nothing is changed here, so layoutDona keeps the visibility given in
	 * the layout.
	 */
	private void muestraBotonDona(boolean app_dona) {
		// Example: when app_dona returns true, the row is made visible and the button gets a fresh
		// listener on this resume and on every later one.
		if (app_dona) {
			// Mostrar botón
			LinearLayout lay = (LinearLayout) getView().findViewById(R.id.layoutDona);
			// Visibility is only ever set to VISIBLE here, so once shown the row stays shown for
			// the life of this view.
			lay.setVisibility(View.VISIBLE);

			ImageButton btnDona = (ImageButton) getView().findViewById(R.id.buttonDona);
			btnDona.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The event is logged on every button press, before the user makes any choice
					// in the dialog.
					FlurryAgent.logEvent("Clic Donar");
					// Because of setCancelable(false), back presses and touches outside are
					// ignored, so only the two buttons close this dialog.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());

					// Configuración título del diálogo
					alertDialogBuilder.setTitle(R.string.es_util_esta_app);
					alertDialogBuilder.setIcon(R.drawable.payp);

					// Configurar el mensaje
					alertDialogBuilder
							.setMessage(R.string.dona_mensaje)
							.setCancelable(false)
							.setPositiveButton(R.string.donar,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											// An AlertDialog button dismisses the dialog after its
											// listener returns, so the dialog is gone when the
											// user comes back from the page.
											startActivity(new Intent(Intent.ACTION_VIEW,
													Uri.parse("https://donate.example/checkout?button=PLACEHOLDER")));
										}
									})
							.setNegativeButton(R.string.cancelar,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											// cancel() dismisses the dialog and would also fire an
											// OnCancelListener. None is set, so here it acts as a
											// plain close.
											dialog.cancel();
										}
									});

					// Crear el cuadro de diálogo y mostrarlo
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});

		}
	}

	private void muestraBannerTraduccion() {
		// The banner is always given a click listener below, even when no language matches and it
		// keeps its layout visibility.
		LinearLayout layTraducir = (LinearLayout) getView().findViewById(R.id.ayudaTraducirAcerca);

		Resources res = getActivity().getResources();
		Drawable drawable;
		// locale.toString() gives forms such as "pt_BR" or "de". The checks below are exact and
		// case-sensitive, so any other spelling or variant, such as "de_LU", gets no background
		// and is not made visible.
		final String idioma = getActivity().getResources().getConfiguration().locale.toString();

		// Example: a device set to Brazilian Portuguese reports "pt_BR", which matches here, so
		// the banner gets the Portuguese image and becomes visible. "es" matches no branch.
		if (idioma.equals("pt") || idioma.equals("pt_PT") || idioma.equals("pt_BR")) {
			drawable = res.getDrawable(R.drawable.traducir_portuges);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		} else if (idioma.equals("it") || idioma.equals("it_IT")) {
			drawable = res.getDrawable(R.drawable.traducir_italiano);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		} else if (idioma.equals("ru") || idioma.equals("ru_RU")) {
			drawable = res.getDrawable(R.drawable.traducir_ruso);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		} else if (idioma.equals("tr") || idioma.equals("tr_TR")) {
			drawable = res.getDrawable(R.drawable.traducir_turco);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		} else if (idioma.equals("sk") || idioma.equals("sk_SK")) {
			drawable = res.getDrawable(R.drawable.traducir_eslovaco);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		} else if (idioma.equals("de") || idioma.equals("de_DE") || idioma.equals("de_AT")
				|| idioma.equals("de_CH")) {
			drawable = res.getDrawable(R.drawable.traducir_aleman);
			layTraducir.setBackgroundDrawable(drawable);
			layTraducir.setVisibility(View.VISIBLE);
		}

		// The language tests in this listener mirror those above. Keep both lists in step so the
		// page that opens matches the banner shown.
		layTraducir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The event is logged before the language check, so it counts every click on the
				// banner.
				FlurryAgent.logEvent("Click Traducir");

				Intent i = new Intent(Intent.ACTION_VIEW);

				if (idioma.equals("pt") || idioma.equals("pt_PT") || idioma.equals("pt_BR")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..pt/strings"));
				} else if (idioma.equals("it") || idioma.equals("it_IT")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..it-IT/strings"));
				} else if (idioma.equals("ru") || idioma.equals("ru_RU")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..ru/strings"));
				} else if (idioma.equals("tr") || idioma.equals("tr_TR")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..tr-TR/strings"));
				} else if (idioma.equals("sk") || idioma.equals("sk_SK")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..sk-SK/strings"));
				} else if (idioma.equals("de") || idioma.equals("de_DE") || idioma.equals("de_AT")
						|| idioma.equals("de_CH")) {
					i.setData(Uri
							.parse("https://translate.example/projects/app/locales/en-GB..de/strings"));
				}
				startActivity(i);
			}
		});
	}

	/**
	 * Shows panelAutor when layAutor is clicked while the panel is GONE, and hides it when it is
	 * VISIBLE. An INVISIBLE panel, or a click on another view, leaves it unchanged. The clicked
	 * view must be a LinearLayout, or the cast throws ClassCastException.
	 */
	public View.OnClickListener layoutAutorClick = new View.OnClickListener() {
		public void onClick(View v) {
			LinearLayout layoutClicked = (LinearLayout) v;

			if (layoutClicked.getId() == layAutor.getId() && panelAutor.getVisibility() == View.GONE) {
				panelAutor.setVisibility(View.VISIBLE);
			} else if (layoutClicked.getId() == layAutor.getId()
					&& panelAutor.getVisibility() == View.VISIBLE) {
				panelAutor.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same toggle as layoutAutorClick, applied to layAgrad and panelAgrad.
	 */
	public View.OnClickListener layoutAgradecimientosClick = new View.OnClickListener() {
		public void onClick(View v) {
			LinearLayout layoutClicked = (LinearLayout) v;

			if (layoutClicked.getId() == layAgrad.getId() && panelAgrad.getVisibility() == View.GONE) {
				panelAgrad.setVisibility(View.VISIBLE);
			} else if (layoutClicked.getId() == layAgrad.getId()
					&& panelAgrad.getVisibility() == View.VISIBLE) {
				panelAgrad.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Called by the click listener that onResume sets on imagenLogo, since a layout's
	 * android:onClick does not reach a fragment.
	 */
	public void clickLogo(View v) {
		// Like the social buttons, this opens the page with a plain ACTION_VIEW intent and leaves
		// the choice of app to the system.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://developer.example/"));

		startActivity(browserIntent);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the analytics session begun in onCreate, after super.onStop and while getActivity()
		// still returns the host.
		FlurryAgent.onEndSession(getActivity());
	}
}
