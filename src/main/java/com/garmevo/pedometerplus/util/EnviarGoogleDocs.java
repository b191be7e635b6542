/*
 * Exports the step statistics stored in the local database to a Google Sheets spreadsheet and
 * closes once the export succeeds. onCreate reads the row count, builds the OAuth credential and
 * calls getResultsFromApi. That method checks, in order, for Play Services, a chosen account and
 * then runs MakeRequestTask. Each dialog, picker or permission it starts reports back through
 * onActivityResult or EasyPermissions, which call getResultsFromApi again until all three checks
 * pass. The task reuses the spreadsheet id kept in the activity's preferences, clearing its old
 * data, or creates a new sheet with a header. It then appends one row per database record.
 */
package com.garmevo.pedometerplus.util;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.SheetsScopes;
import com.google.api.services.sheets.v4.model.AppendValuesResponse;
import com.google.api.services.sheets.v4.model.ClearValuesRequest;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.SpreadsheetProperties;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.garmevo.pedometerplus.R;
import com.garmevo.pedometerplus.data.PodometroDBAdapter;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings("ALL")
public class EnviarGoogleDocs extends FragmentActivity
        implements EasyPermissions.PermissionCallbacks {
    /**
     * Request codes tell onActivityResult which flow is reporting back; 1003 is also the code that
     * ties the GET_ACCOUNTS request to the annotated chooseAccount.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * Both keys live in this activity's private preferences (getPreferences), so the chosen
     * account and the sheet id persist between exports.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    private static final String PREF_ID_SHEET = "spreadsheetId";
    private static final String[] SCOPES = {SheetsScopes.SPREADSHEETS};
	/**
	 * Row count read in onCreate and passed to obtieneEstadisticasPasos by the task. Being static,
	 * it is shared by every instance of the activity.
	 */
	private static int numFilasEnBD;
    private PodometroDBAdapter dbAdapter;
    private String nombreHoja;
    private String espera;
    private String exportando;
    /**
     * Built in onCreate; it must have an account name set before getResultsFromApi starts the
     * task, whose Sheets client is built from it.
     */
    GoogleAccountCredential credential;
    /**
     * Shown in onPreExecute and dismissed in showResult or onCancelled.
     */
    ProgressDialog progressDialog;
    private Cursor cursor;
	private Cursor cursorCoordenadas;

    /**
     * Shows the Play Services dialog only when the error can be resolved by the user; otherwise
     * nothing is shown and no export starts.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showErrorDialog(connectionStatusCode);
        }
    }

    /**
     * EasyPermissions calls this method again once the permission with this request code is
     * granted, so the flow resumes on its own.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                this, Manifest.permission.GET_ACCOUNTS)) {
            // Recover the email address of a Google account using
            // SharedPreferences.
            String accountName =
                    getPreferences(Context.MODE_PRIVATE)
                            .getString(PREF_ACCOUNT_NAME, null);
            // A stored name skips the picker on later runs. Setting it before getResultsFromApi
            // makes that method's null check pass, so control goes on to the task instead of
            // coming back here.
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Each resolution path ends by calling this again, so the three checks are repeated in the
     * same order until the task can run.
     */
    private void getResultsFromApi() {
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        } else {
            // A fresh task is created on each call because an AsyncTask instance can be executed
            // only once.
            new MakeRequestTask(credential).execute();
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts as available; any other status is handed to
        // acquireGooglePlayServices.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    void showErrorDialog(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The request code makes the user's action in this dialog come back through
        // onActivityResult.
        Dialog dialog = apiAvailability.getErrorDialog(EnviarGoogleDocs.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A failed Play Services resolution only shows a toast; the activity stays open
                // and no export is made.
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "This app requires Google Play Services. Please install " +
                            "Google Play Services on your device and relaunch this app.", Toast.LENGTH_SHORT).show();
                } else {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or a result without extras does nothing, so no export starts
                // and the activity stays open.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Persisted so that chooseAccount finds the account on the next run and
                        // skips the picker.
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        credential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                // When authorization is refused, the user is sent back to the account picker to
                // choose another account.
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                } else {
                    startActivityForResult(
                            credential.newChooseAccountIntent(),
                            REQUEST_ACCOUNT_PICKER);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		espera = getString(R.string.espera_por_favor);
        exportando = getString(R.string.exportando_dialog);
        nombreHoja=getString(R.string.nombre_hojacalculo);
        dbAdapter = new PodometroDBAdapter(EnviarGoogleDocs.this);
        dbAdapter.open();
		// The count is read before any network work; it later bounds the rows the task reads for
		// export.
		numFilasEnBD = dbAdapter.obtieneNumFilas();
        // The task opens the database again when it reads the rows.
        dbAdapter.close();
        //Añadimos una ventana de diálogo arrancar que indique que se están enviando los datos a Google Docs
        progressDialog = new ProgressDialog(EnviarGoogleDocs.this);
        progressDialog.setTitle(espera);
        progressDialog.setMessage(exportando);
        // Initialize credentials and service object.
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Starts the check chain that ends in MakeRequestTask.
        getResultsFromApi();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions run the method annotated with this request
        // code, or the callbacks below.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotation on chooseAccount already resumes the flow after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Without GET_ACCOUNTS no account can be chosen, so the activity closes without exporting.
        finish();
    }

    /**
     * Does the network work off the main thread. creaSpreadsheet produces the result, and the
     * outcome is shown by onPostExecute or, after an error, by onCancelled.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, Boolean> {
        private Sheets mService = null;
        /**
         * Set only by the generic catch in doRequestInBackground and read by onCancelled to choose
         * the follow-up.
         */
        private Exception mLastError = null;

        MakeRequestTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The root URL can be overridden with the system property sheets.rootUrl; otherwise
            // the library's default endpoint is used.
            mService = new Sheets.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(getString(R.string.app_name))
                    .setRootUrl(System.getProperty("sheets.rootUrl", Sheets.DEFAULT_ROOT_URL))
                    .build();
        }

        /**
         * Returns true only when the append reports more than zero updated rows. It reuses or
         * creates the sheet, builds rows from the database, then sends them in a single append.
         */
        private boolean creaSpreadsheet() throws IOException {
            boolean lResultado = false;
            boolean lHojaExistente=false;

            String lRangoDestino;

            // The header order must match the order in which each data row is filled below: ten
            // columns, A to J.
            String[] columnasExcel = {getString(R.string.fecha),
                                       getString(R.string.tipo_de_ejercicio),
                                       getString(R.string.n_pasos),
                                       getString(R.string.distancia_recorrida),
                                       getString(R.string.distancia_unidades),
                                       getString(R.string.tiempo),
                                       getString(R.string.calorias_quemadas),
                                       getString(R.string.velocidad_media),
                                       getString(R.string.velocidad_unidades),
                                       "Google Maps"};

            SharedPreferences settings =
                    getPreferences(Context.MODE_PRIVATE);
            // An empty default means no sheet has been created yet, so the fetch is skipped and a
            // new sheet is made.
            String lStrSpreadsheetId=settings.getString(PREF_ID_SHEET,"");
            if (!lStrSpreadsheetId.isEmpty()) {
                ArrayList<String> lRanges = new ArrayList<>();
                Sheets.Spreadsheets.Get lRequest = mService.spreadsheets().get(lStrSpreadsheetId);
                // No ranges and no grid data, so only the sheet's metadata is fetched, just enough
                // to confirm it still exists.
                lRequest.setRanges(lRanges);
                lRequest.setIncludeGridData(false);
                // Starts with an empty id so that, after a 404, the id check below fails and a new
                // sheet is created.
                Spreadsheet lSpreadsheet=new Spreadsheet().setSpreadsheetId("");
                try {
                    lSpreadsheet=lRequest.execute();
                } catch (GoogleJsonResponseException e) {
                    // 404: the user deleted the sheet, so a new one is created and stored below.
                    if (e.getStatusCode() != 404) throw e;
                }
                // The stored id is reused only when the fetched sheet reports the same id. A get
                // call that fails for any other reason throws out of this method.
                if (!lSpreadsheet.getSpreadsheetId().isEmpty() &&
                        lSpreadsheet.getSpreadsheetId().equals(lStrSpreadsheetId)) {
                    lHojaExistente=true;

                    // Clearing A2:J999 keeps the header in row 1 and removes the previous export
                    // before the new rows are appended.
                    ClearValuesRequest lRequestBody = new ClearValuesRequest();

                    Sheets.Spreadsheets.Values.Clear lRequestBorrado = mService.spreadsheets().values()
                            .clear(lStrSpreadsheetId, "A2:J999", lRequestBody);

                    lRequestBorrado.execute();

                }
            }

            if (!lHojaExistente) {
                // The new sheet is titled from the nombre_hojacalculo string, and its id is saved
                // so the next export reuses it.
                Spreadsheet lNuevaHoja = new Spreadsheet();
                SpreadsheetProperties lPropiedades = new SpreadsheetProperties();
                lPropiedades.setTitle(nombreHoja);
                lNuevaHoja.setProperties(lPropiedades);
                lNuevaHoja = mService.spreadsheets().create(lNuevaHoja).execute();
                lStrSpreadsheetId=lNuevaHoja.getSpreadsheetId();

                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PREF_ID_SHEET, lNuevaHoja.getSpreadsheetId());
                editor.apply();
            }

            if (!lStrSpreadsheetId.isEmpty()) {
                // An existing sheet is appended from row 2 under its kept header. A new sheet gets
                // the header as the first row and is appended from A1.
                lRangoDestino="A2:J2";
                ValueRange lRangoDestinoValores = new ValueRange();
                List<List<Object>> lFilasDestino = new ArrayList<>();
                if (!lHojaExistente) {
                    lFilasDestino.add(new ArrayList<>(Arrays.asList(columnasExcel)));
                    lRangoDestino="A1:J1";
                }
				// Reopened here because onCreate closed the adapter after counting rows.
				dbAdapter.open();
                // The do/while reads the current row before moving on, so this cursor must come
                // back already positioned on its first row, or be null.
                cursor = dbAdapter.obtieneEstadisticasPasos(numFilasEnBD);
                if (cursor != null) {
                    do {
                        int idTrackEnBD = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        cursorCoordenadas = dbAdapter.obtieneCoordenadas(idTrackEnBD);
                        String lCelda="";
                        // A track needs at least two points for a route link; otherwise the cell
                        // gets "--".
                        if (cursorCoordenadas.getCount() >= 2) {
                            JSONObject lDatosMapa=new JSONObject();
                            String coordenadas = "";
                            // The coordinates cursor starts before its first row, hence
                            // moveToNext. For example, points (40.1, -3.2) and (40.2, -3.3) build
                            // "40.1,-3.2,40.2,-3.3,", and the trailing comma is then cut.
                            while (cursorCoordenadas.moveToNext()) {
                                double lat = cursorCoordenadas.getDouble(cursorCoordenadas.getColumnIndexOrThrow("latitud"));
                                double lon = cursorCoordenadas.getDouble(cursorCoordenadas.getColumnIndexOrThrow("longitud"));
                                coordenadas = coordenadas + String.valueOf(lat) + "," + String.valueOf(lon) + ",";
                            }
                            coordenadas=coordenadas.substring(0,coordenadas.length()-1); //quitamos la coma final
                            try {
                                lDatosMapa.put("date",cursor.getString(cursor.getColumnIndexOrThrow("fecha")));
                                lDatosMapa.put("type",cursor.getString(cursor.getColumnIndexOrThrow("tipoEjercicio")));
                                // The distance is given two decimals followed by the full units
                                // string, while distanceunits keeps only the text before the first
                                // '-'. For example, a units value "a-b" gives "a".
                                lDatosMapa.put("distance",new DecimalFormat("0.00").format(cursor.getFloat(cursor.getColumnIndexOrThrow("distancia")))+cursor.getString(cursor.getColumnIndexOrThrow("unidadesDistancia")));
                                lDatosMapa.put("distanceunits",cursor.getString(cursor.getColumnIndexOrThrow("unidadesDistancia")).split("-")[0]);
                                lDatosMapa.put("steps",cursor.getString(cursor.getColumnIndexOrThrow("pasos")));
                                lDatosMapa.put("data",coordenadas);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // JSONObject.quote wraps the JSON text in quotes and escapes it as a
                            // string literal, and the result is URL-encoded in UTF-8 as parameter
                            // s.
                            String cadena="http://pedometer.example/android/pedometer-plus/map.php?s="+URLEncoder.encode(JSONObject.quote(lDatosMapa.toString()), "UTF-8");
                            // The HIPERLINK formula is taken as a formula, not plain text, only
                            // because the append uses USER_ENTERED.
                            lCelda="=HIPERLINK(\""+cadena+"\"; \"Google Maps\")"; //estamos formateando para poner el enlace con texto en una celda
                        } else {
                            lCelda=lCelda+"--";
                        }
                        // Closed on every iteration, since a new coordinates cursor is opened for
                        // each track.
                        cursorCoordenadas.close();
                        String lFechaCelda=cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                        // A type of "1" is shown as andar; any other value is shown as correr.
                        String lTipoEjerciciocelda = cursor.getString(cursor.getColumnIndexOrThrow("tipoEjercicio")).equals("1") ?
                                EnviarGoogleDocs.this.getString(R.string.andar) : EnviarGoogleDocs.this.getString(R.string.correr);
                        String lTotalPasoscelda = cursor.getString(cursor.getColumnIndexOrThrow("pasos"));
						String lDistanciaTotalcelda = new DecimalFormat("0.00").format(cursor.getFloat(cursor.getColumnIndexOrThrow("distancia")));
						String lUnidadesDistanciacelda = cursor.getString(cursor.getColumnIndexOrThrow("unidadesDistancia")).split("-")[0];
                        String lTiempocelda = cursor.getString(cursor.getColumnIndexOrThrow("tiempo"));
						// Calories use one decimal, e.g. 123.456 becomes "123.5"; distance and
						// speed use two.
						String lCalorias = new DecimalFormat("0.0").format(cursor.getFloat(cursor.getColumnIndexOrThrow("calorias")));
						String lVelocidad = new DecimalFormat("0.00").format(cursor.getFloat(cursor.getColumnIndexOrThrow("velocidadMedia")));
						String lUnidadesVelocidad = cursor.getString(cursor.getColumnIndexOrThrow("unidadesVelocidad"));

                        // The cell order must match columnasExcel so that each value falls under
                        // its header.
                        List<Object> lFilaDatos = new ArrayList<>();

                        lFilaDatos.add(lFechaCelda);
                        lFilaDatos.add(lTipoEjerciciocelda);
                        lFilaDatos.add(lTotalPasoscelda);
						lFilaDatos.add(lDistanciaTotalcelda);
						lFilaDatos.add(lUnidadesDistanciacelda);
                        lFilaDatos.add(lTiempocelda);
						lFilaDatos.add(lCalorias);
						lFilaDatos.add(lVelocidad);
						lFilaDatos.add(lUnidadesVelocidad);
                        lFilaDatos.add(lCelda);

                        lFilasDestino.add(lFilaDatos);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
                // Closed whether or not the statistics cursor was null.
                dbAdapter.close();

                lRangoDestinoValores.setValues(lFilasDestino);
                //Enviar los datos a la API v4 de Google hoja de cálculo. Son 2 líneas de código para enviar todo un array de valores
          		Sheets.Spreadsheets.Values.Append lRequest = mService.spreadsheets().values()
                        .append(lStrSpreadsheetId, lRangoDestino, lRangoDestinoValores);
                // USER_ENTERED makes the sheet parse cells as if typed, so the link formula and
                // numbers are evaluated.
                lRequest.setValueInputOption("USER_ENTERED"); //Leer el contenido como humano (permite usar formulas tipo =round())
                // INSERT_ROWS inserts new rows for the data rather than overwriting cells below
                // the table.
                lRequest.setInsertDataOption("INSERT_ROWS"); //Insertar una nueva fila en la posición

                AppendValuesResponse lRespuesta = lRequest.execute();

                // On a new sheet the header row counts as an updated row too.
                lResultado = lRespuesta.getUpdates().getUpdatedRows() > 0;

            }

            // Stays false when no spreadsheet id is available, so no append is attempted.
            return lResultado;
        }

        /**
         * Auth errors open the consent screen and return false. Any other error is stored, cancels
         * the task so that onCancelled runs instead of onPostExecute, and is shown in a toast.
         */
        protected Boolean doRequestInBackground(Void... params) {
            // Stays false when the consent screen is launched, so showResult shows the error toast
            // and the activity remains open for the authorization result.
            Boolean lResultado = false;
            try {
                lResultado = creaSpreadsheet();
            } catch (UserRecoverableAuthIOException e) {
                // The consent result comes back under REQUEST_AUTHORIZATION, which calls
                // getResultsFromApi again to retry the export.
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                // El Toast debe mostrarse desde el hilo principal
                EnviarGoogleDocs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.error_envio, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return lResultado;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return doRequestInBackground(params);
        }

        /**
         * Success shows a toast and closes the activity. Failure only shows a toast, leaving the
         * activity open.
         */
        protected void showResult(Boolean output) {
            progressDialog.dismiss();
            if (!output){
                Toast.makeText(getApplicationContext(), R.string.error_envio, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.datos_enviados, Toast.LENGTH_SHORT).show();
                finish();
            }
         }


        @Override
        protected void onPostExecute(Boolean output) {
            showResult(output);
		}

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole request.
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            cancel(true);
            // A Play Services error shows its resolution dialog and keeps the activity open. Any
            // other stored error closes the activity.
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showErrorDialog(((GooglePlayServicesAvailabilityIOException) mLastError).getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(((UserRecoverableAuthIOException) mLastError).getIntent(), EnviarGoogleDocs.REQUEST_AUTHORIZATION);
                } else {
                    // The error toast was already shown by doRequestInBackground.
                    finish();
                }
            } else {
                // A cancellation with no stored error simply closes the activity.
                finish();
            }
        }
    }
}
