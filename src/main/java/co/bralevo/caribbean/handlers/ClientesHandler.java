/*
 * Runs a client registration form shown by a fragment: it fills the document-type and sex
 * spinners, looks up an existing client when the document field loses focus, derives the username
 * from the email, and on save validates every field and sends an update transaction. Each lookup
 * and save runs in an AsyncTask. Its doInBackground builds a separator-delimited request from the
 * stored user code and session id, and its onPostExecute either shows the reported error or passes
 * the reply to a procesar method that writes the form. The client id field links the two flows. A
 * lookup fills it, which makes a save skip the terms dialog. A successful save clears it, so the
 * next save counts as a new client again. The constructor parses the stored user JSON before init
 * wires the listeners, because both requests read it.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.ClientesFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Serves as the click listener for the save button, the birth date field and the terms link, and
 * as the date-set listener for the birth date picker.
 */
public class ClientesHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Tag passed to the birth date picker. onDateSet writes the field only when the returned tag
     * equals it.
     */
    private static final String TAG_CALENDAR = "date_resultados";
    /**
     * Parsed once in the constructor. Both background requests read CODIGO_USUARIO and ID_SESSION
     * from it, and a missing key throws inside doInBackground, which returns that exception as its
     * result.
     */
    private JSONObject jsDataUser;
    private ClientesFragment objFragment;
    private Activity activity;
    /**
     * These four views belong to the terms dialog and are reassigned each time verifyData builds
     * it, so showDataprocessing and the positive button always act on the most recently shown
     * dialog.
     */
    private CheckBox chkTratamientoDatos;
    private NestedScrollView nsvTratamientoDatos;
    private LinearLayout llVerTerminos;
    private TextView tvLeerTerminos;
    /**
     * Kept as fields so that both procesar methods can find spinner positions by label when they
     * reset or load the form.
     */
    ArrayAdapter<CharSequence> adapterSexo;
    ArrayAdapter<CharSequence> adapterTipoDocumento;

    /**
     * Throws if the stored preferences text is not valid JSON, so no handler exists without user
     * data.
     */
    public ClientesHandler(ClientesFragment clientesFragment) throws Exception {

        this.objFragment = clientesFragment;
        this.activity = clientesFragment.getActivity();
        String sDataUserPreferences = Utilities.getDataUserPreferences(clientesFragment.context);
        jsDataUser = new JSONObject(sDataUserPreferences);

        // Runs after jsDataUser is set, because the listeners it attaches can start requests that
        // read it.
        init();
    }

    private void init() {

        try {

            // The username cannot be typed. It is filled only by the email watcher, by a loaded
            // client, or by clearing after a save.
            objFragment.etClienteUsuarios.setFocusable(false);

            // Both branches load the same item arrays and use the same dropdown layout. Only the
            // layout of the closed spinner item differs.
            if (Constants.DISPLAY_MONITOR) {
                adapterTipoDocumento = ArrayAdapter.createFromResource(objFragment.context, R.array.tipo_Documento_array, R.layout.spinner_generic);
                adapterTipoDocumento.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnClienteTipoDocumento.setAdapter(adapterTipoDocumento);

                adapterSexo = ArrayAdapter.createFromResource(objFragment.context, R.array.sexo_array, R.layout.spinner_generic);
                adapterSexo.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnClienteSexo.setAdapter(adapterSexo);
            } else {
                adapterTipoDocumento = ArrayAdapter.createFromResource(objFragment.context, R.array.tipo_Documento_array, android.R.layout.simple_spinner_item);
                adapterTipoDocumento.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnClienteTipoDocumento.setAdapter(adapterTipoDocumento);

                adapterSexo = ArrayAdapter.createFromResource(objFragment.context, R.array.sexo_array, android.R.layout.simple_spinner_item);
                adapterSexo.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnClienteSexo.setAdapter(adapterSexo);

            }

            objFragment.etClienteDocumento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The lookup starts when focus leaves the document field (b is false) and the
                    // text is not blank. Every such focus loss sends a new request.
                    if (!b) {

                        String sbDocumentoCliente = objFragment.etClienteDocumento.getText().toString();

                        if (!sbDocumentoCliente.trim().equals("")) {
                            new ConsultClientAsyncTask().execute(new String[]{sbDocumentoCliente});
                        }
                    }
                }
            });

            objFragment.etClienteCorreo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The username is derived only while no client is loaded. Once a lookup has
                    // set the id, the username from the server is kept.
                    String sbIdCliente = objFragment.etClienteId.getText().toString();

                    if (sbIdCliente.equals("") || sbIdCliente == null) {
                        String sbCorreo = objFragment.etClienteCorreo.getText().toString();
                        String[] arCorreo = sbCorreo.split("@");
                        // Clears any earlier required-field error, since the username is being
                        // refilled.
                        objFragment.etClienteUsuarios.setError(null);
                        if (arCorreo.length > 0) {
                            objFragment.etClienteUsuarios.setText(arCorreo[0]);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        } catch (Exception ex) {
            // A failure during setup shows its message in an alert instead of escaping the
            // constructor.
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Views with other ids are ignored.
        switch (view.getId()) {
            case R.id.btnClienteGuardar:
                verifyData();
                break;

            case R.id.etClienteFechaNacimiento:
                showCalendar(TAG_CALENDAR);
                break;

            // This link sits inside the terms dialog. verifyData attaches this handler to it when
            // it builds the dialog.
            case R.id.tvLeerTerminos:
                showDataprocessing();
                break;
        }

    }

    /**
     * Reads every field and runs every check, marking each failing field with setError instead of
     * stopping at the first one. It sends the save only when all checks pass.
     */
    private void verifyData() {

        try {

            System.out.println("verifyTicket >> ");

            String sbIdCliente = objFragment.etClienteId.getText().toString();
            String sbTipoDocumentoSeleccionado = objFragment.spnClienteTipoDocumento.getSelectedItem().toString();
            // Only the label "Cédula" is sent as code "1". Any other label is sent as its own
            // text, and procesarConsultarCliente applies the reverse mapping.
            final String sbTipo_documento = sbTipoDocumentoSeleccionado.equals("Cédula") ? "1" : sbTipoDocumentoSeleccionado;
            String sbDocumento = objFragment.etClienteDocumento.getText().toString();
            String sbNombres = objFragment.etClienteNombres.getText().toString();
            String sbApellidos = objFragment.etClienteApellidos.getText().toString();
            String sbFechaNacimiento = objFragment.etClienteFechaNacimiento.getText().toString();
            // Any sex label other than "Masculino" is sent as "F".
            final String sbSexo = objFragment.spnClienteSexo.getSelectedItem().toString().equals("Masculino") ? "M" : "F";
            String sbDireccion = objFragment.etClienteDireccion.getText().toString();
            String sbTelefono = objFragment.etClienteTelefono.getText().toString();
            String sbCorreo = objFragment.etClienteCorreo.getText().toString();
            String sbUsuario = objFragment.etClienteUsuarios.getText().toString();

            // Every check only clears this flag and never returns early, so all invalid fields
            // show their errors together.
            Boolean execute = true;

            if (Utilities.isEmpty(sbDocumento)) {
                objFragment.etClienteDocumento.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbNombres)) {
                objFragment.etClienteNombres.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbApellidos)) {
                objFragment.etClienteApellidos.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbFechaNacimiento)) {
                objFragment.etClienteFechaNacimiento.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbDireccion)) {
                objFragment.etClienteDireccion.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbTelefono)) {
                objFragment.etClienteTelefono.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbCorreo)) {
                objFragment.etClienteCorreo.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            if (Utilities.isEmpty(sbUsuario)) {
                objFragment.etClienteUsuarios.setError(objFragment.getString(R.string.msj_campo_requerido));
                execute = false;
            }

            // The length is measured after trimming, so "  Al " counts as 2 characters and fails.
            // An empty name also fails here, and this later setError replaces the required-field
            // message on that field.
            if (sbNombres.trim().length() < 3) {
                objFragment.etClienteNombres.setError(objFragment.getString(R.string.msj_caracteres_minimo));
                execute = false;
            }

            if (sbApellidos.trim().length() < 3) {
                objFragment.etClienteApellidos.setError(objFragment.getString(R.string.msj_caracteres_minimo));
                execute = false;
            }

            // The age check runs even when the date is empty, so its error replaces the
            // required-field message on the date field.
            if (!Utilities.validateDateMore18Year(sbFechaNacimiento)) {
                objFragment.etClienteFechaNacimiento.setError(objFragment.getString(R.string.msj_edad_menor));
                execute = false;
            }

            if (!sbCorreo.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+")) {
                objFragment.etClienteCorreo.setError(objFragment.getString(R.string.msj_correo_invalido));
                execute = false;
            }

            // A fixed country value, sent as the last field of every save request.
            final String sbPais = "CR";

            if (execute) {

                // An empty id means no lookup has loaded a client, so the terms must be accepted
                // in a dialog first. A loaded client is saved directly.
                if (sbIdCliente.trim().equals("")) {
                    AlertDialog.Builder builder;

                    if (Constants.DISPLAY_MONITOR) {
                        builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                    } else {
                        builder = new AlertDialog.Builder(objFragment.context);
                    }
                    LayoutInflater inflater = objFragment.getLayoutInflater(null);

                    View dialogView = inflater.inflate(R.layout.popup_tratamiento_datos, null);

                    chkTratamientoDatos = (CheckBox) dialogView.findViewById(R.id.chkTratamientoDatos);
                    nsvTratamientoDatos = (NestedScrollView) dialogView.findViewById(R.id.nsvTratamientoDatos);
                    llVerTerminos = (LinearLayout) dialogView.findViewById(R.id.llVerTerminos);
                    tvLeerTerminos = (TextView) dialogView.findViewById(R.id.tvLeerTerminos);
                    // Clicking the link goes through onClick to showDataprocessing, which shows
                    // the terms text.
                    tvLeerTerminos.setOnClickListener(this);

                    builder.setView(dialogView)
                            .setCancelable(true)
                            .setPositiveButton(R.string.btn_continuar, new DialogInterface.OnClickListener() {
                                // Left empty because a View listener replaces this button's
                                // behaviour once the dialog is shown.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setNegativeButton(objFragment.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    // show must come before getButton, since the dialog creates its buttons only
                    // when it is shown.
                    final AlertDialog alert = builder.create();
                    alert.show();

                    // Replaces the default listener so the dialog stays open until the terms are accepted
                    alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // While the box is unchecked the dialog stays open and the checkbox
                            // shows the required-field error.
                            if (chkTratamientoDatos.isChecked()) {
                                alert.dismiss();
                                // The order of this array must match the positional reads
                                // params[0] to params[11] in VerifyDataAsyncTask.doInBackground.
                                new VerifyDataAsyncTask().execute(new String[]{sbIdCliente, sbTipo_documento, sbDocumento, sbUsuario, sbSexo, sbNombres, sbApellidos, sbDireccion, sbTelefono, sbCorreo, sbFechaNacimiento, sbPais});
                            } else {
                                chkTratamientoDatos.setError(objFragment.getString(R.string.msj_campo_requerido));
                            }
                        }
                    });

                } else {
                    new VerifyDataAsyncTask().execute(new String[]{sbIdCliente, sbTipo_documento, sbDocumento, sbUsuario, sbSexo, sbNombres, sbApellidos, sbDireccion, sbTelefono, sbCorreo, sbFechaNacimiento, sbPais});
                }
            }

        } catch (Exception ex) {
            // Any exception while validating or building the dialog shows a fixed message, not the
            // exception's own text.
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_user_invalid));
        }

    }

    /**
     * Called on the UI thread from VerifyDataAsyncTask.onPostExecute once no transport error was
     * reported. On success it clears the form so the next client can be entered.
     */
    private void procesarActualizarClienteFidelizacion(String sResult) throws AppException {

        MessageError objMessageError = new MessageError(sResult);

        if (objMessageError.esExitosa()) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            // The id is cleared before the email, so clearing the email triggers the watcher with
            // an empty id. The watcher derives an empty username, and the next lines leave it
            // empty too.
            objFragment.etClienteId.setText("");
            objFragment.etClienteDocumento.setText("");
            objFragment.etClienteNombres.setText("");
            objFragment.etClienteApellidos.setText("");
            objFragment.etClienteFechaNacimiento.setText("");
            objFragment.etClienteDireccion.setText("");
            objFragment.etClienteTelefono.setText("");
            objFragment.etClienteCorreo.setText("");
            objFragment.etClienteUsuarios.setText("");
            // Resets the spinners to "Cédula" and "Femenino", the same labels the load path maps
            // to.
            objFragment.spnClienteTipoDocumento.setSelection(adapterTipoDocumento.getPosition("Cédula"));
            objFragment.spnClienteSexo.setSelection(adapterSexo.getPosition("Femenino"));

            // Restores the phone and document fields locked by procesarConsultarCliente. Both
            // flags are set, because setFocusable(false) also clears focusability in touch mode.
            // Focus moves to the document field, whose next focus loss starts a lookup.
            objFragment.etClienteTelefono.setFocusable(true);
            objFragment.etClienteTelefono.setFocusableInTouchMode(true);
            objFragment.etClienteDocumento.setFocusable(true);
            objFragment.etClienteDocumento.setFocusableInTouchMode(true);
            objFragment.etClienteDocumento.requestFocus();

        } else {
            Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
        }

    }

    /**
     * Called on the UI thread from ConsultClientAsyncTask.onPostExecute. On success it fills the
     * form from the reply and locks the phone and document fields.
     */
    private void procesarConsultarCliente(String sResult) throws AppException {

        MessageError objMessageError = new MessageError(sResult);

        if (objMessageError.esExitosa()) {

            // The first record is skipped and the client fields come from the second one, in fixed
            // positional order. Reordering these reads misplaces every later value.
            Parser objParseRecords = new Parser(sResult, Constants.SEPARADOR_REGISTRO);
            objParseRecords.nextString();
            Parser objParseFields = new Parser(objParseRecords.nextString(), Constants.SEPARADOR_CAMPO);
            // The fields arrive in a different order from the form. For example, the second field
            // is the username and the ninth is the document number.
            String sbIdCliente = objParseFields.nextString();
            String sbDocusuario = objParseFields.nextString();
            String sbTelefono = objParseFields.nextString();
            String sbNombre = objParseFields.nextString();
            String sbApellido = objParseFields.nextString();
            String sbGenero = objParseFields.nextString();
            String sbFecha = objParseFields.nextString();
            String sbTipoDocumento = objParseFields.nextString();
            String sbNumeroDocumento = objParseFields.nextString();
            String sbDireccion = objParseFields.nextString();
            String sbCorreo = objParseFields.nextString();

            // The id is set before the email. When the email's setText fires the watcher, it sees
            // a loaded client and leaves the username alone, so the server value set below stays.
            objFragment.etClienteId.setText(sbIdCliente);
            objFragment.etClienteDocumento.setText(sbNumeroDocumento);
            objFragment.etClienteNombres.setText(sbNombre);
            objFragment.etClienteApellidos.setText(sbApellido);
            objFragment.etClienteFechaNacimiento.setText(sbFecha);
            objFragment.etClienteDireccion.setText(sbDireccion);
            objFragment.etClienteTelefono.setText(sbTelefono);
            objFragment.etClienteCorreo.setText(sbCorreo);
            objFragment.etClienteUsuarios.setText(sbDocusuario);
            // The document type is stored as saved: "1" for "Cédula", otherwise its label.
            objFragment.spnClienteTipoDocumento.setSelection(adapterTipoDocumento.getPosition("1".equals(sbTipoDocumento) ? "Cédula" : sbTipoDocumento));
            // Only "M" maps to "Masculino". Any other gender value shows "Femenino".
            objFragment.spnClienteSexo.setSelection(adapterSexo.getPosition(sbGenero.equals("M") ? "Masculino" : "Femenino"));


            // Locks the phone and document while a client is loaded. Only a successful save makes
            // them focusable again.
            objFragment.etClienteTelefono.setFocusable(false);
            objFragment.etClienteDocumento.setFocusable(false);

        } else {
            Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
        }
    }

    /**
     * Sends the save transaction using the twelve values verifyData passes in order.
     */
    private class VerifyDataAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a progress message. onPostExecute removes it through Utilities.dismiss before
            // it handles the result.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.save_client));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);

                // The request is the service code, a record separator, then field-separated
                // values: user code, session id, client id, two empty fields, then the form
                // values. The country is last and has no trailing separator.
                String sbHeaders = Services.ACTUALIZAR_CLIENTE_FIDELIZACION + Constants.SEPARADOR_REGISTRO;
                sbHeaders += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbHeaders += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbHeaders += params[0] + Constants.SEPARADOR_CAMPO; //clienteId
                // These two lines append only separators, which makes the fourth and fifth fields
                // empty.
                sbHeaders += Constants.SEPARADOR_CAMPO; //campo vacío
                sbHeaders += Constants.SEPARADOR_CAMPO; //campo vacío
                sbHeaders += params[1] + Constants.SEPARADOR_CAMPO; //TipoDocumento
                sbHeaders += params[2] + Constants.SEPARADOR_CAMPO; //NumeroDocumento
                sbHeaders += params[3] + Constants.SEPARADOR_CAMPO; //Usuario
                sbHeaders += params[4] + Constants.SEPARADOR_CAMPO; //genero
                sbHeaders += params[5] + Constants.SEPARADOR_CAMPO; //nombre
                sbHeaders += params[6] + Constants.SEPARADOR_CAMPO; //apellido
                sbHeaders += params[7] + Constants.SEPARADOR_CAMPO; //direccion
                sbHeaders += params[8] + Constants.SEPARADOR_CAMPO; //telefono
                sbHeaders += params[9] + Constants.SEPARADOR_CAMPO; //email
                sbHeaders += params[10] + Constants.SEPARADOR_CAMPO; //fecnacimiento
                sbHeaders += params[11]; //pais

                Log.e("Actualizar_cliente", "Peticion >> enviada");

                // Returns the reply, or any exception thrown while building or sending the
                // request, so onPostExecute handles both on the UI thread.
                return objConnection.sendTransaction(sbHeaders);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();

                // Receives either the reply or an exception. Non-empty text means an error to
                // show, and the reply is then not processed.
                String sTyperError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sTyperError)) {
                    Utilities.showAlertDialog(objFragment.context, sTyperError);
                } else {
                    // With no error reported, the result's text is the reply to parse.
                    procesarActualizarClienteFidelizacion(result.toString());
                }
            } catch (Exception e) {
                // Exceptions from processing, such as an AppException from the procesar method,
                // are shown by their message.
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }

        }
    }

    /**
     * Looks up a client by the document number passed as params[0], started from the document
     * field's focus listener.
     */
    private class ConsultClientAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_client));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                System.out.println("---- doinbackground  ConsultClientAsyncTask ---");
                Connection objConnection = new Connection(objFragment.context);

                // The request is the service code, a record separator, then user code, session id
                // and document number, joined by field separators.
                String sbHeaders = Services.CONSULTAR_CLIENTES_FIDELIZACION_BY_CEDULA + Constants.SEPARADOR_REGISTRO;
                sbHeaders += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbHeaders += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbHeaders += params[0]; //documento cliente

                Log.e("Consultar_cliente", "Peticion >> enviada");

                return objConnection.sendTransaction(sbHeaders);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                // Removes the progress message shown in onPreExecute before any result handling.
                Utilities.dismiss();

                String sTyperError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sTyperError)) {
                    Utilities.showAlertDialog(objFragment.context, sTyperError);
                } else {
                    procesarConsultarCliente(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }

        }
    }


    /**
     * Shows the terms text and hides the link row in the dialog last built by verifyData.
     */
    private void showDataprocessing() {

        nsvTratamientoDatos.setVisibility(View.VISIBLE);
        llVerTerminos.setVisibility(View.GONE);

    }

    /**
     * Opens the picker on today's month and day in the year 18 years back, and uses that date as
     * the latest one allowed.
     */
    private void showCalendar(String sbTag) {

        // Clears any earlier required-field or age error before a new date is picked.
        objFragment.etClienteFechaNacimiento.setError(null);

        Calendar mensaje = Calendar.getInstance();
        mensaje.set(Calendar.YEAR, mensaje.get(Calendar.YEAR) - 18);

        DatePickerDialog objDatePickerDialog = DatePickerDialog.newInstance(this, mensaje.get(Calendar.YEAR), mensaje.get(Calendar.MONTH), mensaje.get(Calendar.DAY_OF_MONTH));
        objDatePickerDialog.show(objFragment.fragment, sbTag);
        objDatePickerDialog.setMaxDate(mensaje);

    }

    /**
     * Writes the picked date as year-month-day. The picker's month starts at zero, so one is
     * added. The day is zero-padded below 10 but the month is not: month index 0 with day 5 in
     * year Y gives "Y-1-05".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        String sbTag = view.getTag();
        monthOfYear = monthOfYear + 1;
        String sbDayOfMonth = String.valueOf(dayOfMonth);

        if (dayOfMonth <= 9) {
            sbDayOfMonth = "0" + String.valueOf(dayOfMonth);
        }

        // Only the picker opened with TAG_CALENDAR writes the birth date field.
        if (sbTag.equals(TAG_CALENDAR)) {
            objFragment.etClienteFechaNacimiento.setText(year + "-" + monthOfYear + "-" + sbDayOfMonth);
        }
    }
}
