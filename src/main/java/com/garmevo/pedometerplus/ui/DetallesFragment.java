/*
 * Shows the details of one recorded route taken from the fragment's argument Bundle and lets the
 * user share them. onCreateView reads the share preferences, wires the four share buttons to
 * onClick, then calls rellenaDatosRuta. That method fills the views and stores steps, distance,
 * calories, unit and the split time in fields. In onClick, a tap on the main share button swaps it
 * for the Facebook, Twitter and other buttons. A tap on one of those captures the screen with
 * generaImagen when images are enabled, builds text with getMensajeCompartir, hands both to the
 * Facebook ShareDialog or the Shareable builder, and logs a Flurry event. getMensajeCompartir
 * relies on the fields set by rellenaDatosRuta, so it is only valid after onCreateView has run.
 */
package com.garmevo.pedometerplus.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.util.Utilidades;
import com.robertsimoes.shareable.Shareable;

import info.hoang8f.widget.FButton;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DetallesFragment extends Fragment implements View.OnClickListener {

    View layoutView;
    FButton shareButton;
    FButton shareTwitterButton;
    FButton shareFacebookButton;
    FButton shareOthersButton;
    SharedPreferences preferences;
    Animation fadeOutAnimation;
    Animation fadeInAnimation;
    /**
     * Parsed from the pref_opcion_compartir preference; in getMensajeCompartir, 1, 2 and 3 pick
     * the distance, calorie and step messages, and any other value yields an empty message.
     */
    private int opcionCompartir;
    /**
     * When true, onClick captures the screen into a PNG and attaches it to the share.
     */
    private boolean opcionConImagen;
    /**
     * Unit text kept from before the first '-' of the unidadesDistancia argument; the generic
     * messages append it after the distance.
     */
    private String unidadesDist;
    /**
     * These defaults only last until rellenaDatosRuta overwrites them; pasos must stay a plain
     * integer string because the goal percentage parses it with Integer.valueOf.
     */
    private String pasos = "0";
    private String distancia = "0";
    private String calorias = "0";
    private String tiempo = "00:00:00";
    /**
     * Set by parsing the tiempo argument; if parsing fails they keep their earlier values, which
     * are zero on a new instance.
     */
    private int horas, min, seg;

    public DetallesFragment() {

    }

    /**
     * Builds the share text from the stored route fields. The device language picks the string set
     * ("sv" or the generic one), and opcionCompartir picks the statistic. tipoRed only matters
     * when it equals "twitter", which selects the alternate opening or closing string; any other
     * value, such as "facebook", gets the default wording.
     */
    private String getMensajeCompartir(String tipoRed) {
        String mensajeCompartido = "";
        String lenguajeDispositivo = Locale.getDefault().getLanguage();

        String tiempoStr = "";
        // Hours are left out when zero. For example, horas 0, min 5, seg 7 gives "5" + _minutos +
        // "7" + _segundos, while horas 1 puts "1" + _horas in front.
        if (horas > 0) {
            tiempoStr = horas + getString(R.string._horas) + min + getString(R.string._minutos) + seg + getString(R.string._segundos);
        } else {
            tiempoStr = min + getString(R.string._minutos) + seg + getString(R.string._segundos);
        }

        // getLanguage returns the bare language code, so every Swedish locale takes this branch
        // regardless of country.
        if (lenguajeDispositivo.equals("sv")) {
            switch (opcionCompartir) {
                case 1:
                    // Compartir distancia
                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string.compartir_sueco_1_2);
                    } else {
                        mensajeCompartido += getString(R.string.compartir_sueco_1);
                    }
                    mensajeCompartido += getString(R.string.compartir_sueco_2) + pasos + getString(R.string.compartir_sueco_3)
                            + distancia + "." + getString(R.string.compartir_sueco_4) +
                            tiempoStr;


                    break;
                case 2:
                    // Compartir calorías
                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string.compartir_sueco_1_2);
                    } else {
                        mensajeCompartido += getString(R.string.compartir_sueco_1);
                    }
                    mensajeCompartido += getString(R.string.compartir_sueco_2) + pasos + getString(R.string.compartir_sueco_3)
                            + calorias + "." + getString(R.string.calorias) + "." + getString(R.string.compartir_sueco_4) +
                            tiempoStr;
                    break;
                case 3:
                    // Compartir pasos
                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string.compartir_sueco_1_2);
                    } else {
                        mensajeCompartido += getString(R.string.compartir_sueco_1);
                    }
                    mensajeCompartido += getString(R.string.compartir_sueco_2) + pasos + " " + getString(R.string.pasos);
                    break;
                default:
                    break;
            }


        } else {
            // Idioma español o de propósito general
            switch (opcionCompartir) {
                // In the generic wording the statistic sentence comes first and the Twitter/other
                // suffix is appended last, the reverse of the Swedish branch where the variant
                // string opens the message.
                case 1:
                    // Compartir distancia
                    mensajeCompartido += getString(R.string.he_dado_) + pasos + getString(R.string._pasos_en_) +
                            tiempoStr + getString(R.string._recorriendo_una_distancia_de_) + distancia + " " + unidadesDist;

                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
                    } else {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
                    }

                    break;
                case 2:
                    // Compartir calorías
                    mensajeCompartido += getString(R.string.he_dado_) + pasos + getString(R.string._pasos_en_) +
                            tiempoStr + getString(R.string._quemando) + calorias + " " + getString(R.string.calorias);

                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
                    } else {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
                    }

                    break;
                case 3:
                    // Compartir pasos
                    mensajeCompartido += getString(R.string.he_dado_) + pasos + " " + getString(R.string.pasos);

                    if (tipoRed.equals("twitter")) {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod2);
                    } else {
                        mensajeCompartido += getString(R.string._con_podometroplus_para_android_bit_ly_rdsjod);
                    }

                    break;
                default:
                    break;
            }
        }
        return mensajeCompartido;
    }

    /**
     * Reads every value from getArguments(), so the fragment must be created with tipoEjercicio,
     * fecha, numeroPasos, unidadesDistancia, distancia, tiempo, calorias, velocidadMedia and
     * unidadesVelocidad set. A missing string key makes the matching call throw. It also needs
     * preferences and shareButton to be assigned first, which onCreateView does before calling it.
     */
    private void rellenaDatosRuta() {
        // Rellenamos los datos de la ruta pasados como parámetro
        // Tipo de actividad
        TextView tipoActividad = (TextView) layoutView.findViewById(R.id.tipoEjercicio);
        ImageView ivTipoActividad = (ImageView) layoutView.findViewById(R.id.categoriaImagen);
        // Only the exact string "1" shows walking; every other value, including "2", shows
        // running.
        if (this.getArguments().getString("tipoEjercicio").equals("1")) {
            ivTipoActividad.setImageResource(R.drawable.walk_history);
            tipoActividad.setText(getString(R.string.andar));
        } else {
            ivTipoActividad.setImageResource(R.drawable.run_history);
            tipoActividad.setText(getString(R.string.correr));
        }

        // Fecha
        TextView fechaRuta = (TextView) layoutView.findViewById(R.id.fechaRuta);
        fechaRuta.setText(this.getArguments().getString("fecha"));

        // Pasos dados
        TextView numeroPasos = (TextView) layoutView.findViewById(R.id.pasos);
        numeroPasos.setText(this.getArguments().getString("numeroPasos"));
        pasos = this.getArguments().getString("numeroPasos");

        // Distancia recorrida
        TextView distanciaRecorridaTextView = (TextView) layoutView.findViewById(R.id.distancia);
        // Forces exactly three decimals with the default locale's separators, so 2.5f becomes
        // "2.500" in an English locale; the same formatted text is reused for the share message.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setMinimumFractionDigits(3);
        final String DELIMITER_UNIDADES_DISTANCIA = "-";
        // Only the part before the first '-' is kept; a value with no '-' is used whole.
        String[] unidades = this.getArguments().getString("unidadesDistancia").split(DELIMITER_UNIDADES_DISTANCIA);
        unidadesDist = unidades[0];
        String texto = numberFormat.format(this.getArguments().getFloat("distancia")) + unidadesDist;
        SpannableString spannableDistancia = new SpannableString(texto);
        // Shrinks only the unit suffix to 40% size: the span starts at the length of the whole
        // text minus the unit length, so with a unit of "km" just the last two characters shrink.
        spannableDistancia.setSpan(new RelativeSizeSpan(0.4f), texto.length() - unidadesDist.length(), texto.length(), 0);
        distanciaRecorridaTextView.setText(spannableDistancia);
        distancia = numberFormat.format(this.getArguments().getFloat("distancia"));

        // Tiempo empleado
        TextView temporizadorTextView = (TextView) layoutView.findViewById(R.id.temporizadorTextView);
        temporizadorTextView.setText(this.getArguments().getString("tiempo"));

        tiempo = this.getArguments().getString("tiempo");
        // Splits "HH:mm:ss" into fields through a Date in the default time zone; "01:05:07" yields
        // horas 1, min 5, seg 7.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(tiempo);
            horas = d.getHours();
            min = d.getMinutes();
            seg = d.getSeconds();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Calorías
        TextView caloriasQuemadas = (TextView) layoutView.findViewById(R.id.calorias);
        // String.valueOf(float) prints the value in Java's own format, for example 123.5f gives
        // "123.5", and the "cal" suffix is added to it.
        texto = String.valueOf(this.getArguments().getFloat("calorias")) + "cal";
        SpannableString spannableCalorias = new SpannableString(texto);
        // The suffix "cal" is always three characters, so the last three characters are the ones
        // shrunk.
        spannableCalorias.setSpan(new RelativeSizeSpan(0.4f), texto.length() - 3, texto.length(), 0);
        caloriasQuemadas.setText(spannableCalorias);
        calorias = String.valueOf(this.getArguments().getFloat("calorias"));

        // Velocidad media
        TextView velocidadMedia = (TextView) layoutView.findViewById(R.id.velocidad);
        texto = String.valueOf(this.getArguments().getFloat("velocidadMedia")) + this.getArguments().getString("unidadesVelocidad");

        SpannableString spannableVelocidadMedia = new SpannableString(texto);
        // Same suffix-shrinking rule as distance, with the span length taken from the speed unit
        // string itself.
        spannableVelocidadMedia.setSpan(new RelativeSizeSpan(0.4f), texto.length() - this.getArguments().getString("unidadesVelocidad").length(), texto.length(), 0);
        velocidadMedia.setText(spannableVelocidadMedia);

        // Comprobamos si la fecha seleccionada es diferente a hoy y en este caso no mostramos el botón de compartir
        String fechaDetalles = this.getArguments().getString("fecha");
        // Today's date is formatted as yyyy-MM-dd before going through the same helper as the
        // route date, so both values are compared in one form.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String fechaActual = sdfDate.format(c.getTime());

        if (!Utilidades.obtieneTiempoFecha(fechaDetalles).equals(Utilidades.obtieneTiempoFecha(fechaActual))) {
            // INVISIBLE rather than GONE keeps the button's space in the layout for past routes.
            shareButton.setVisibility(View.INVISIBLE);
        }

        TextView completadoTextView = (TextView) layoutView.findViewById(R.id.completado);
        TextView metaTextView = (TextView) layoutView.findViewById(R.id.meta);
        RoundCornerProgressBar progresoBar = (RoundCornerProgressBar) layoutView.findViewById(R.id.barraProgreso);
        // The goal is stored as a string preference and defaults to 10000 steps; a non-numeric
        // value makes parseLong throw.
        Long meta = Long.parseLong(preferences.getString("pref_meta", "10000"));
        metaTextView.setText(getString(R.string.goal_bar) + ": " + meta);

        // The step count is multiplied by 100 before dividing, so integer division still gives a
        // whole percentage. 7500 steps against 10000 gives 75, and 12000 steps gives 120, which is
        // clamped to 100 below.
        int completado = (int) ((Integer.valueOf(pasos) * 100) / meta);
        if (completado >= 100) {
            completado = 100;
        }
        completadoTextView.setText(getString(R.string.completed_bar) + ": " + completado + "%");
        progresoBar.setProgress(completado);
    }

    /**
     * Renders the current window into a PNG in the app cache directory, named after the fecha
     * argument, so sharing the same date again overwrites the earlier file. Returns null if the
     * failure happens before the File is created.
     */
    public File generaImagen() {
        // The share buttons are hidden during the capture so they do not appear in the image, and
        // they are shown again once the file is written.
        layoutView.findViewById(R.id.layoutShareButtons).setVisibility(View.GONE);
        // Crea el bitmap de la vista
        View v = layoutView.getRootView();
        v.setDrawingCacheEnabled(true);
        // The drawing cache is copied with createBitmap so the bitmap stays usable after the cache
        // is disabled on the next line.
        final Bitmap screenBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        // Lo guarda en un fichero temporal
        FileOutputStream out = null;
        File fich = null;
        try {
            // Crea el nuevo fichero en el directorio de caché de la aplicación
            fich = new File(getContext().getCacheDir(), getArguments().getString("fecha") + ".png");
            out = new FileOutputStream(fich);
            // Compresión del bit map y escritura en el fichero
            screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // Escribe todos los bytes pendientes
            out.flush();

            // Establece el fichero como accesible desde todos lados
            fich.setReadable(true, false);
        } catch (Exception e) {
            // Siempre se capturan todas las excepciones
            e.printStackTrace();
        } finally {
            // Closing is attempted even after a failed write, and any error from close is ignored
            // so the buttons are still restored.
            try { if (out != null) out.close(); } catch (Exception e) { }
        }
        layoutView.findViewById(R.id.layoutShareButtons).setVisibility(View.VISIBLE);

        return fich;
    }

    /**
     * Swaps the single share button for the three network buttons. One fadeIn and one fadeOut
     * Animation instance are shared by all buttons.
     */
    public void muestraBotonesSociales() {
        shareButton.setAnimation(fadeOutAnimation);
        shareButton.setVisibility(View.GONE);

        shareFacebookButton.setAnimation(fadeInAnimation);
        shareFacebookButton.setVisibility(View.VISIBLE);

        shareTwitterButton.setAnimation(fadeInAnimation);
        shareTwitterButton.setVisibility(View.VISIBLE);

        shareOthersButton.setAnimation(fadeInAnimation);
        shareOthersButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses muestraBotonesSociales; every network branch of onClick calls it, so after each
     * share the view returns to the single share button.
     */
    public void ocultaBotonesSociales() {
        shareFacebookButton.setAnimation(fadeOutAnimation);
        shareFacebookButton.setVisibility(View.GONE);

        shareTwitterButton.setAnimation(fadeOutAnimation);
        shareTwitterButton.setVisibility(View.GONE);

        shareOthersButton.setAnimation(fadeOutAnimation);
        shareOthersButton.setVisibility(View.GONE);

        shareButton.setAnimation(fadeInAnimation);
        shareButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The first tap only reveals the network buttons; a share happens on the second tap, on
        // one of them.
        if (view == shareButton) {
            // Muestra las diferentes redes sociales para poder elegir
            muestraBotonesSociales();
        } else {
            // Compartir en función de la red social
            File file = null;
            if (opcionConImagen) {
                // Captura de imagen para compartir
                file = generaImagen();
            }

            // Crea URI a partir de fichero
            Uri imageUri = Uri.EMPTY;
                // imageUri stays Uri.EMPTY rather than null when no image was captured, so the
                // builders below always receive a Uri.
                if (file != null) {
                    imageUri = Uri.fromFile(file);
                }

            if (view == shareFacebookButton) {
                ocultaBotonesSociales();
                String mensaje = getMensajeCompartir("facebook");
                // With an image enabled, only the photo is shared; without one, a link share is
                // sent with the message as its quote.
                if (opcionConImagen) {
                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    ShareDialog.show(getActivity(), content);
                } else {
                    // Compartir mensaje
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(mensaje)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.garmevo.pedometerplus"))
                            .build();
                    ShareDialog.show(getActivity(), content);
                }
                FlurryAgent.logEvent("Compartido en Facebook");
            } else if (view == shareTwitterButton) {
                ocultaBotonesSociales();
                String mensaje = getMensajeCompartir("twitter");
                // The Twitter share always passes the image Uri, which is empty when images are
                // disabled.
                Shareable shareable = new Shareable.Builder(getContext())
                        .message(mensaje)
                        .image(imageUri)
                        .url("") // Necesario para twitter aunque no se use
                        .socialChannel(2)
                        .build();
                shareable.share();
                FlurryAgent.logEvent("Compartido en Twitter");
            } else if (view == shareOthersButton) {
                ocultaBotonesSociales();
                // Asks for the non-Twitter wording; "facebook" works here only because
                // getMensajeCompartir checks for "twitter" alone.
                String mensaje = getMensajeCompartir("facebook");
                if (opcionConImagen) {
                    Shareable shareable = new Shareable.Builder(getContext())
                            .message(mensaje)
                            .image(imageUri)
                            .url("") // Necesario aunque no se use
                            .socialChannel(0)
                            .build();
                    shareable.share();
                } else {
                    Shareable shareable = new Shareable.Builder(getContext())
                            .message(mensaje)
                            .url("") // Necesario aunque no se use
                            .socialChannel(0)
                            .build();
                    shareable.share();
                }
                FlurryAgent.logEvent("Compartido en Otros");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layoutView = inflater.inflate(R.layout.fragment_detalles, container, false);

        // Obtiene las preferencias del usuario
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
                .getApplicationContext());
        // The share option is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException while the view is being created.
        opcionCompartir = Integer.parseInt(preferences.getString("pref_opcion_compartir", "1"));
        opcionConImagen = preferences.getBoolean("pref_opcion_compartir_imagen", true);

        shareButton = (FButton) layoutView.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);

        shareFacebookButton = (FButton) layoutView.findViewById(R.id.btn_share_facebook);
        shareFacebookButton.setOnClickListener(this);

        shareOthersButton = (FButton) layoutView.findViewById(R.id.btn_share_others);
        shareOthersButton.setOnClickListener(this);

        shareTwitterButton = (FButton) layoutView.findViewById(R.id.btn_share_twitter);
        shareTwitterButton.setOnClickListener(this);

        // Runs only after preferences and shareButton are assigned, since it reads the goal
        // preference and may hide the button.
        rellenaDatosRuta();

        // Load the animations
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        // Animations are loaded after the views are filled but before any click can reach
        // muestraBotonesSociales or ocultaBotonesSociales, which use them.
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

        return layoutView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
