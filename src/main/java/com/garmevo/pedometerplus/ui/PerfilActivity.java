/*
 * Shows and edits the user's profile: sex, height, weight, the body mass index derived from them,
 * and step length, all kept in the default SharedPreferences. onCreate loads stored values into
 * the views and attaches listeners. Each edit of the height or weight boxes runs calculaIMC, which
 * validates the values, recomputes the index and commits it. The step-length dialog built by
 * createDialog offers an automatic value from height and sex, a manual value, or one measured by
 * GPS; the accept handler stores the choice under longPaso, and escribeTextoLongPaso then
 * refreshes its label. The units flag, read once in onCreate, picks centimetres and metres, or
 * feet for display and inches for stored step lengths.
 */
package com.garmevo.pedometerplus.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.ui.base.BaseActivity;
import com.garmevo.pedometerplus.util.PodometroAjustes;
import com.garmevo.pedometerplus.util.PreferenciasSocial;
import com.garmevo.pedometerplus.util.Utilidades;

import java.text.DecimalFormat;

public class PerfilActivity extends BaseActivity {

    /**
     * Last formatted index and its category text; both start null and are reloaded from the imc
     * and imcRes preferences in onCreate.
     */
    String imcValue, imcDescripcion;
    PodometroAjustes settings;
    TextView imcText, imcDescText;
    Button gpsBoton;
    Button botonAceptar;
    EditText cajaEditLongPaso;
    EditText cajaPeso;
    EditText cajaAltura;
    TextView unidadesText;
    /**
     * Height and weight in the current units (metres and kg, or feet and lb). onCreate first sets
     * unit-dependent averages, then stored values, and calculaIMC overwrites them from the text
     * boxes.
     */
    public float altura = 1.75F;
    public float peso = 70.0F;
    /**
     * Fallback step length when no longPaso is stored: 60 for metric, 23.5 otherwise, read as
     * inches where it stands in for a stored value. The manual branch of the accept handler also
     * reuses it to hold the parsed entry.
     */
    protected float defaultStepLength = 60.0F;
    /**
     * Set by calculaIMC; onCreate checks them to decide whether to show the stored index.
     */
    boolean alturaErronea = false, pesoErroneo = false;
    /**
     * Created anew on each createDialog call and dismissed by the accept handler.
     */
    Dialog dialogoLongitudPaso = null;
    private RadioButton rbManual, rbAutomatico, rbHombre, rbMujer;
    /**
     * Computed by createDialog in cm for metric units or in feet otherwise, and stored by the
     * automatic branch of the accept handler.
     */
    private float longPasoAutomatica;
    private boolean unidadesMetros;

    @Override
    protected int getSelectedItemId() {
        return R.id.nav_profile;
    }

    @Override
    public boolean providesActivityToolbar() {

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.navigation_profile);
        onAttachedToWindow();
        setupToolbar();

        // Cargar preferencias guardadas de la persona
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Single editor used by the sex listener below; each change is committed immediately.
        SharedPreferences.Editor editar = sp.edit();
        settings = new PodometroAjustes(sp);

        // Read only here, so a unit change made elsewhere takes effect the next time this activity
        // is created.
        unidadesMetros = settings.esUnidadesMetros();

        // Elegir sexo
        rbHombre = (RadioButton) findViewById(R.id.radioBtnHombre);
        rbMujer = (RadioButton) findViewById(R.id.radioBtnMujer);

        if (settings.esSexoHombre()) {
            rbHombre.setChecked(true);
        } else {
            rbMujer.setChecked(true);
        }

        ((RadioGroup) findViewById(R.id.radioGroupSexo)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtnHombre:
                        editar.putBoolean("sexoHombre", true).commit();
                        break;
                    case R.id.radioBtnMujer:
                        editar.putBoolean("sexoHombre", false).commit();
                        break;
                }
            }
        });

        altura = unidadesMetros ? 1.75F : 5.74F;  // medio, para cuando no introduzca datos
        peso = unidadesMetros ? 70.0F : 155.0F;  // medio, para cuando no introduzca datos
        defaultStepLength = (float) (unidadesMetros ? 60.0 : 23.5);

        // Boton IMC
        ((ImageButton) findViewById(R.id.imagenAyudaIMC)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PerfilActivity.this);
                builder.setTitle(R.string.imc_title);
                builder.setMessage(R.string.imc_mensaje);
                builder.setPositiveButton(R.string.imc_masInfo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abrir la URL con más información sobre el IMC
                        String url = getString(R.string.urlIMC);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                builder.setNeutralButton(R.string.aboutOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        cajaPeso = (EditText) findViewById(R.id.cajaPeso);
        cajaAltura = (EditText) findViewById(R.id.cajaAltura);
        imcText = (TextView) findViewById(R.id.textoIMC);
        imcDescText = (TextView) findViewById(R.id.textoIMC2);
        // Stored values take precedence; the unit-dependent averages set above apply only when
        // nothing is stored yet.
        peso = sp.getFloat("peso", peso);
        altura = sp.getFloat("altura", altura);
        // Stays null until an index has been computed and saved at least once.
        imcValue = sp.getString("imc", imcValue);
        imcDescripcion = sp.getString("imcRes", imcDescripcion);

        // Escribir en las cajas de texto lo guardado, si existe
        cajaPeso.setText(String.valueOf(peso));
        // These texts are set before the watcher is attached, so they do not trigger calculaIMC;
        // the explicit call below does.
        cajaAltura.setText(String.valueOf(altura));

        calculaIMC();

        // Runs after calculaIMC and replaces the labels it set; with valid inputs, imcValue was
        // just refreshed by it. Labels for invalid inputs are kept.
        if (imcValue == null) {
            imcText.setText(R.string.tuIMC);
            imcDescText.setText(R.string.introducePesoAltura);
        } else if (!pesoErroneo && !alturaErronea) {
            imcText.setText(getString(R.string.tuIMC2) + " " + imcValue);
            imcDescText.setText(imcDescripcion);
        }

        // Cambiar si es necesario, Altura y Peso:
        ((TextView) findViewById(R.id.tvAltura)).setText(unidadesMetros ? getString(R.string.altura) + " (" + getString(R.string.metro) + ")" : getString(R.string.altura) + " (" + getString(R.string.pies) + ")");
        ((TextView) findViewById(R.id.tvPeso)).setText(unidadesMetros ? getString(R.string.peso) + " (" + getString(R.string.kg) + ")" : getString(R.string.peso) + " (" + getString(R.string.lb) + ")");

        // El IMC se recalcula cuando se modifica altura o peso
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change in either box, so each partial edit is validated and
                // committed; text that is not a number is ignored by calculaIMC.
                calculaIMC();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        cajaAltura.addTextChangedListener(textWatcher);
        cajaPeso.addTextChangedListener(textWatcher);

        // Escribir longitud de paso
        escribeTextoLongPaso();

        findViewById(R.id.editarZancada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, using the altura value from the latest
                // successful calculaIMC.
                createDialog();
            }
        });

        findViewById(R.id.editarRedesSociales).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PreferenciasSocial.class);
                startActivity(i);
            }
        });
    }

    /**
     * Accept button of the step-length dialog. It stores longPaso for the checked mode, in cm for
     * metric units and in inches otherwise, then refreshes the profile label.
     */
    private View.OnClickListener botonAceptarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editar = sp.edit();

            // longPasoAutomatica is already in feet for non-metric units, so only the
            // feet-to-inches conversion remains.
            if (rbAutomatico.isChecked()) {
                if (unidadesMetros) {
                    editar.putFloat("longPaso", longPasoAutomatica);
                } else {
                    editar.putFloat("longPaso", Utilidades.pies2pulgadas(longPasoAutomatica));
                }
                editar.commit();
                dialogoLongitudPaso.dismiss();
                FlurryAgent.logEvent("Long. Paso Automatica");

            } else if (rbManual.isChecked()) {
                // Empty text, or text that is not a number, shows the toast and keeps the dialog
                // open.
                String sl = cajaEditLongPaso.getText().toString();
                try {
                    // Parsed once only to test the text; on failure sl is cleared so the branch
                    // below treats it like empty input.
                    Float.parseFloat(sl);
                } catch (NumberFormatException e) {
                    sl = "";
                }
                if (!sl.equals("")) {
                    defaultStepLength = Float.parseFloat(sl);
                    if (unidadesMetros) {
                        // Accepted metric range is 10 to 140 cm inclusive: for example, 70 is
                        // stored as is and the dialog closes, while 150 shows the toast and leaves
                        // it open.
                        if (defaultStepLength < 10 || defaultStepLength > 140) {
                            Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, Toast.LENGTH_SHORT).show();
                        } else {
                            editar.putFloat("longPaso", defaultStepLength);
                            editar.commit();
                            dialogoLongitudPaso.dismiss();
                        }
                    } else {
                        // Feet are checked against 0.32 to 5 inclusive; a valid entry such as 2.5
                        // is converted with Utilidades.pies2pulgadas before storage.
                        if (defaultStepLength < 0.32 || defaultStepLength > 5) {
                            Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, Toast.LENGTH_SHORT).show();
                        } else {
                            editar.putFloat("longPaso", Utilidades.pies2pulgadas(defaultStepLength));
                            editar.commit();
                            dialogoLongitudPaso.dismiss();
                        }
                    }
                    // Logged after any numeric entry, rejected ones included.
                    FlurryAgent.logEvent("Long. Paso Manual");
                } else {
                    Toast.makeText(getApplicationContext(), R.string.longitud_no_valida, Toast.LENGTH_SHORT).show();

                }

            } else {
                // Neither automatic nor manual is checked, so the GPS option applies; the dialog
                // closes whether or not a value is stored.
                int iValor;
                float cmPaso = sp.getFloat("longPasoGPS", defaultStepLength);
                iValor = (int) cmPaso;
                // A stored GPS value equal to the default is treated as absent, and nothing is
                // written.
                if (cmPaso != defaultStepLength) {
                    // Only integer parts from 20 to 99 are used, with 6 subtracted: for example,
                    // 75.9 truncates to 75 and stores 69 for metric units.
                    if (!(iValor < 20) && !(iValor >= 100)) {
                        iValor = iValor - 6;
                        // The GPS measure is in cm; non-metric lengths are stored in inches.
                        editar.putFloat("longPaso", unidadesMetros ? iValor : Utilidades.pies2pulgadas(Utilidades.metros2pies(iValor / 100f)));
                        editar.commit();
                        FlurryAgent.logEvent("Long. Paso GPS");
                    }
                }
                dialogoLongitudPaso.dismiss();
            }

            // Escribir Texto Longitud de Paso
            escribeTextoLongPaso();
            // Asks for the soft keyboard to stay hidden when the profile window regains focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    };
    private View.OnClickListener botonGPSOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This activity only reads longPasoGPS, in the GPS branch of the accept handler.
            Intent intent = new Intent(getApplicationContext(), CalculoLongPaso.class);
            startActivity(intent);
        }
    };

    /**
     * Reads both boxes, flags out-of-range values, and then either shows the invalid-input labels
     * or computes the index and its category, saving both. Height and weight are saved in either
     * case. Text that is not a number, including empty text, throws NumberFormatException before
     * any flag, label or preference changes.
     */
    private void calculaIMC() {
        try {
            // Calcular IMC
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editar = sp.edit();

            altura = Float.parseFloat(cajaAltura.getText().toString());
            peso = Float.parseFloat(cajaPeso.getText().toString());

            if (unidadesMetros) {
                // Metric limits are exclusive: height must lie strictly between 0.2 and 2.3 m, and
                // weight strictly between 25 and 200 kg.
                if (altura <= 0.2 || altura >= 2.3 || cajaAltura.getText().toString().equals("")) {
                    alturaErronea = true;
                    cajaAltura.setError(getString(R.string.alturaNoValida));
                } else
                    alturaErronea = false;

                if (peso <= 25 || peso >= 200 || cajaPeso.getText().toString().equals("")) {
                    pesoErroneo = true;
                    cajaPeso.setError(getString(R.string.pesoNoValido));
                } else
                    pesoErroneo = false;
            } else {
                // Non-metric limits, also exclusive: height between 0.65 and 7.5 ft, weight
                // between 55 and 440 lb.
                if (altura <= 0.65 || altura >= 7.5 || cajaAltura.getText().toString().equals("")) {
                    alturaErronea = true;
                    cajaAltura.setError(getString(R.string.alturaNoValida));
                } else
                    alturaErronea = false;

                if (peso <= 55 || peso >= 440 || cajaPeso.getText().toString().equals("")) {
                    pesoErroneo = true;
                    cajaPeso.setError(getString(R.string.pesoNoValido));
                } else
                    pesoErroneo = false;
            }
            // Stored even when flagged invalid, and committed together with the index below.
            editar.putFloat("peso", peso);
            editar.putFloat("altura", altura);
            Log.d("MiPodometro", "Perfil | altura: " + altura);
            Log.d("MiPodometro", "Perfil | peso: " + peso);
            if (pesoErroneo || alturaErronea) {
                imcText.setText(R.string.tuIMC);
                imcDescText.setText(R.string.alturaPesoNoValidos);
            } else {
                double imc;
                if (unidadesMetros) {
                    // For example, 70 kg and 1.75 m give 70 / 3.0625 = 22.857...
                    imc = peso / (altura * altura);
                } else {
                    // Feet are turned into inches, and lb/in² is scaled by the usual factor of
                    // about 703 so the result matches the metric index.
                    imc = peso / (Utilidades.pies2pulgadas(altura) * Utilidades.pies2pulgadas(altura)) * 703.06957964;
                }

                // The pattern @@## keeps two to four significant digits in the default locale's
                // format, so 22.857 becomes 22.86 and 9.1234 becomes 9.123.
                DecimalFormat df = new DecimalFormat("@@##");
                String format = df.format(imc);
                imcText.setText(getString(R.string.tuIMC2) + " " + format);
                editar.putString("imc", format);
                imcValue = format;

                // Bands are tested from highest down, so a boundary value takes the upper band:
                // 35.0 gets imcDesc2, 25.0 imcDesc4 and 18.5 imcDesc5. Anything below 16 falls to
                // imcDesc7, and 22.86 lands in imcDesc5.
                if (imc > 40.0) {
                    imcDescText.setText(R.string.imcDesc1);
                    editar.putString("imcRes", getString(R.string.imcDesc1));
                } else if (imc >= 35.0 && imc <= 40.0) {
                    imcDescText.setText(R.string.imcDesc2);
                    editar.putString("imcRes", getString(R.string.imcDesc2));
                } else if (imc >= 30.0 && imc <= 35.0) {
                    imcDescText.setText(R.string.imcDesc3);
                    editar.putString("imcRes", getString(R.string.imcDesc3));
                } else if (imc >= 25.0 && imc <= 30.0) {
                    imcDescText.setText(R.string.imcDesc4);
                    editar.putString("imcRes", getString(R.string.imcDesc4));
                } else if (imc >= 18.5 && imc <= 25.0) {
                    imcDescText.setText(R.string.imcDesc5);
                    editar.putString("imcRes", getString(R.string.imcDesc5));
                } else if (imc >= 16.0 && imc < 18.5) {
                    imcDescText.setText(R.string.imcDesc6);
                    editar.putString("imcRes", getString(R.string.imcDesc6));
                } else {
                    imcDescText.setText(R.string.imcDesc7);
                    editar.putString("imcRes", getString(R.string.imcDesc7));
                }
                // Cached so onCreate can show the category text directly from preferences on the
                // next start.
                imcDescripcion = imcDescText.getText().toString();
            }
            editar.commit();
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Builds the step-length dialog. It finds the controls, enables the box or the GPS button for
     * whichever mode its layout has checked, computes the automatic length from altura and the sex
     * radio, and prefills the manual box from the stored longPaso.
     */
    private void createDialog() {
        dialogoLongitudPaso = new Dialog(PerfilActivity.this);

        dialogoLongitudPaso.setContentView(R.layout.dialog_longitud_paso);
        dialogoLongitudPaso.setTitle(R.string.longitudPaso);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        rbManual = (RadioButton) dialogoLongitudPaso.findViewById(R.id.radioBtnManual);
        rbAutomatico = (RadioButton) dialogoLongitudPaso.findViewById(R.id.radioBtnAutomatico);
        cajaEditLongPaso = (EditText) dialogoLongitudPaso.findViewById(R.id.editTextManual);
        unidadesText = (TextView) dialogoLongitudPaso.findViewById(R.id.unidadesTexto);
        gpsBoton = (Button) dialogoLongitudPaso.findViewById(R.id.buttonGPS);
        if (rbAutomatico.isChecked()) {
            gpsBoton.setEnabled(false);
            cajaEditLongPaso.setEnabled(false);
        } else if (rbManual.isChecked()) {
            gpsBoton.setEnabled(false);
            cajaEditLongPaso.setEnabled(true);
        } else {
            gpsBoton.setEnabled(true);
            cajaEditLongPaso.setEnabled(false);
        }

        float longitud;
        float alturaM;
        if (settings.esUnidadesMetros()) {
            alturaM = altura; // m
            longitud = alturaM * 100; // cm
        } else {
            // Height in feet is converted to metres so that both branches continue in cm.
            alturaM = Utilidades.pies2metros(altura); // m
            longitud = alturaM * 100; // cm
        }

        // Heights outside 20 to 230 cm fall back to 175 cm.
        if (longitud <= 20 || longitud >= 230) {
            longitud = 175;
        }

        if (rbHombre.isChecked()) {
            // Fixed stride factors of height: for 175 cm, a man gets 71.4 cm and a woman 68.425
            // cm.
            longPasoAutomatica = (float) (longitud * 0.408);
        } else {
            longPasoAutomatica = (float) (longitud * 0.391);
        }


        // For non-metric units the value goes from cm to metres, then to feet, matching the unit
        // shown on the radio label.
        longPasoAutomatica = unidadesMetros ? longPasoAutomatica : Utilidades.metros2pies(longPasoAutomatica / 100);
        rbAutomatico.setText(getString(R.string.long_automatico) + ": " + Float.toString(longPasoAutomatica) + " " + (unidadesMetros ? getString(R.string.cm) : getString(R.string.pies)));


        gpsBoton.setOnClickListener(botonGPSOnClickListener);
        unidadesText.setText(unidadesMetros ? getString(R.string.cm) : getString(R.string.pies));

        botonAceptar = (Button) dialogoLongitudPaso.findViewById(R.id.botonAceptarLongPaso);
        botonAceptar.setOnClickListener(botonAceptarOnClickListener);
        // The prefill shows the stored value in cm, or the stored inches converted back to feet;
        // with nothing stored, the default is used.
        if (unidadesMetros)
            cajaEditLongPaso.setText(Float.toString(sp.getFloat("longPaso", defaultStepLength)));
        else
            cajaEditLongPaso.setText(Float.toString(Utilidades.pulgadas2pies(sp.getFloat("longPaso", defaultStepLength))));
        dialogoLongitudPaso.show();
    }

    /**
     * Shows the stored longPaso with one decimal, either in cm directly or converted from inches
     * to feet with a ' mark; for example, 71.4 shows as 71.4 cm.
     */
    private void escribeTextoLongPaso() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        TextView textoLongPaso = (TextView) findViewById(R.id.textViewLongPaso);
        float longPaso = sp.getFloat("longPaso", defaultStepLength);
        if (unidadesMetros) {
            textoLongPaso.setText(getString(R.string.longitud_de_paso_textView) + " " + String.format("%.1f", longPaso) + " cm");
        } else {
            float pasoPies = Utilidades.pulgadas2pies(longPaso);
            textoLongPaso.setText(getString(R.string.longitud_de_paso_textView) + " " + String.format("%.1f", pasoPies) + " '");
        }
    }

    /**
     * Enables the manual box only for manual and the GPS button only for GPS. It uses the fields
     * that createDialog assigned, so it acts on the dialog most recently built.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radioBtnAutomatico:
                if (checked) {
                    cajaEditLongPaso.setEnabled(false);
                }
                gpsBoton.setEnabled(false);
                break;
            case R.id.radioBtnManual:
                if (checked) {
                    cajaEditLongPaso.setEnabled(true);
                }
                gpsBoton.setEnabled(false);
                break;
            case R.id.radioBtnGPS:
                if (checked) {
                    cajaEditLongPaso.setEnabled(false);
                }
                gpsBoton.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * ACTION BAR
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The home button shows the menu icon set in setupToolbar and opens the navigation
            // drawer.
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
}
