/*
 * Runs the winning-ticket screen: it checks a bet ticket with the server, shows the prizes it won,
 * collects loyalty-customer data when needed, pays the prize and prints a receipt on the printer.
 * Clicks on the fragment's views arrive at onClick, which starts one of the AsyncTask inner
 * classes. Each task sends a request through Connection on a background thread and passes the
 * reply to a procesar method on the UI thread. Those methods update the fragment or chain into the
 * next step. Verification must come before payment, because the payment request reuses the ticket
 * code, prize total and client id that verification stores in fields.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.PremiosAdapter;
import co.bralevo.caribbean.fragments.VerificacionTiqueteFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Premio;

import com.google.zxing.integration.android.IntentIntegrator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click listener for the fragment's buttons and as the date-picker
 * callback, so all screen events pass through its two callback methods.
 */
public class VerificacionTiqueteHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static String TAG = "TAG.MainActivity";
    /**
     * The verification dialog's positive button is given this id in showTicketValid, so that
     * onClick can tell that button apart from the layout's R.id values.
     */
    private final int BUTTON_ID_CONSULT = 1326580996;
    /**
     * Tag passed to the date picker and checked again in onDateSet; the literal compared there
     * must stay equal to this value.
     */
    private static final String TAG_CALENDAR = "date_inicial";
    private VerificacionTiqueteFragment objFragment;
    private JSONObject jsDataUser;
    /**
     * Built in init and later used by showPremio and verifyData to turn the server's document-type
     * and sex codes into spinner positions and back, so init must run before either of them.
     */
    ArrayAdapter<CharSequence> adapterTipoDocumento, adapterSexo;
    private Activity activity;
    // Datos Impresion
    private Bitmap bImagenLogo;
    /**
     * sbCodigoTiquete is written by VerificarTiqueteAsyncTask.doInBackground and read later by the
     * payment request. sbSerie and sbConsecutivo hold the last code split by showTicketValid.
     */
    private String sbMacPrinter, sbCodigoTiquete, sbSerie, sbConsecutivo;
    /**
     * nuValorPremio is the sum of the amounts to pay from the last parsed prize list. nuIdCliente
     * is 0 when the ticket has no linked customer, and any other value selects the
     * confirmation-code path in payPrize.
     */
    private int nuValorPremio, nuIdCliente;
    private Premio objPremio;
    private ArrayList<Premio> objListaPremios;
    /**
     * Holds the verification dialog so that the BUTTON_ID_CONSULT branch of onClick can cancel it
     * before it starts the query.
     */
    private AlertDialog alert;
    public EditText etVerificacionCliente;

    /**
     * Takes its activity and context from the fragment, so the fragment must already be attached.
     * A JSONException from invalid stored user data escapes the constructor, and the handler is
     * then not created.
     */
    public VerificacionTiqueteHandler(VerificacionTiqueteFragment mainActivity) throws JSONException {
        objFragment = mainActivity;
        activity = objFragment.getActivity();
        // Sets a static shared by the whole app, so every screen sees this value once the handler
        // has been built.
        Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
        bImagenLogo = BitmapFactory.decodeResource(activity.getResources(), 0);
        // The stored user JSON provides CODIGO_USUARIO and ID_SESSION, which every request built
        // in the AsyncTasks below reads.
        String sbData = Utilities.getDataUserPreferences(objFragment.context);
        jsDataUser = new JSONObject(sbData);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        // Falls back to an empty string when no printer address has been saved.
        this.sbMacPrinter = prefs.getString("MAC_PRINTER", "");
        this.init();
    }

    /**
     * Fills the document-type and sex spinners from string arrays. Any failure is reported in a
     * dialog and the adapters stay null.
     */
    private void init() {
        try {
            if (Constants.DISPLAY_MONITOR) {
                // In monitor mode the closed spinner uses the app's own spinner_generic layout. In
                // the else branch it uses the platform's simple_spinner_item. Both branches use
                // spinner_generic for the drop-down rows.
                adapterTipoDocumento = ArrayAdapter.createFromResource(objFragment.context, R.array.tipo_Documento_array, R.layout.spinner_generic);
                adapterTipoDocumento.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnTipoDocumento.setAdapter(adapterTipoDocumento);
                adapterSexo = ArrayAdapter.createFromResource(objFragment.context, R.array.sexo_array, R.layout.spinner_generic);
                adapterSexo.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnSexo.setAdapter(adapterSexo);
            } else {
                adapterTipoDocumento = ArrayAdapter.createFromResource(objFragment.context, R.array.tipo_Documento_array, android.R.layout.simple_spinner_item);
                adapterTipoDocumento.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnTipoDocumento.setAdapter(adapterTipoDocumento);
                adapterSexo = ArrayAdapter.createFromResource(objFragment.context, R.array.sexo_array, android.R.layout.simple_spinner_item);
                adapterSexo.setDropDownViewResource(R.layout.spinner_generic);
                objFragment.spnSexo.setAdapter(adapterSexo);
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each click to its flow by view id. Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.ivScanCode:
                showCamDevice();
                break;
            case R.id.btnVerificarTiquete:
                verifyTicket();
                break;
            case R.id.btnConfirmarDatos:
                verifyData();
                break;
            // Cancels the stored verification dialog before it starts a new verification task, so
            // the dialog does not stay over the progress message.
            case BUTTON_ID_CONSULT:
                if (alert != null) {
                    alert.cancel();
                }
                new VerificarTiqueteAsyncTask().execute();
                break;
            case R.id.btnPagarTicket:
                payPrize();
                break;
            case R.id.etFechaNacimiento:
                showCalendar(TAG_CALENDAR);
                break;
        }
    }

    /**********
     * *
     * INICIO BLOQUE VERIFICACION DE TIQUETE DE APUESTAS GANADOR
     * *
     */
    private void verifyTicket() {
        try {
            System.out.println("verifyTicket >> ");
            String sbCode = objFragment.etCodigoVerificacion.getText().toString();
            System.out.println("sbCodigo >> " + sbCode);
            // An empty code marks the field with an error and sends nothing. A code without "+" is
            // rejected in the same way. For example, "123" fails, while "123+456" passes and is
            // sent as it is.
            if (Utilities.isEmpty(sbCode)) {
                objFragment.etCodigoVerificacion.setError(objFragment.getString(R.string.msj_campo_requerido));
            } else {
                if (!sbCode.contains("+")) {
                    objFragment.etCodigoVerificacion.setError(objFragment.getString(R.string.msj_ticket_invalid));
                } else {
                    // The raw code typed by the user is what reaches the server, and
                    // VerificarTiqueteAsyncTask also stores it for the later payment.
                    new VerificarTiqueteAsyncTask().execute(sbCode);
                }
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid));
        }
    }


    /**
     * Metodo para validar codigo con dispositivo camara
     */
    private void showCamDevice() {
        try {
            System.out.println("Metodo camara");
            // The scanner is started on the activity with request code 1, so the scan result is
            // returned to the activity. A scanned code can then be sent in through verrifyTicket.
            IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            scanIntegrator.setOrientationLocked(true);
            scanIntegrator.setBeepEnabled(true);
            scanIntegrator.setPrompt("Ubique el código QR dentro del recuadro");
            scanIntegrator.setRequestCode(1);
            scanIntegrator.initiateScan();
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    /**
     * Public entry point for a code obtained outside this class. Unlike verifyTicket, it does no
     * empty or "+" check before it starts the request.
     */
    public void verrifyTicket(String code){
        try{
            System.out.println("code >>> "+ code);
            new VerificarTiqueteAsyncTask().execute(code);
        } catch(Exception ex){
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid));
        }
    }

    /**
     * Turns a "serie+consecutivo" code into the form "T" + serie + SEPARADOR_GUION + consecutivo,
     * after each number has been passed through Utilities.desencriptar. Any parsing failure, such
     * as a missing "+" or a part that is not a number, is wrapped by AppException.getException and
     * thrown.
     */
    public static String Desencriptar(String code)
            throws AppException {

        String sbCode;
        try {
            System.out.println("Desencriptar");
            String[] sbData = code.split(" ");
            System.out.println("sbData >> " + sbData[0]);

            // The "+" is written as the class [+] because split takes a regular expression, in
            // which a bare "+" is a quantifier. For example, "123+456" gives the parts "123" and
            // "456".
            String[] sbCodeCabeceras = code.split("[+]");
            String sbSerie = sbCodeCabeceras[0];
            String sbConsecutivo = sbCodeCabeceras[1];
            // Both parts must parse as int. Extra text such as spaces or a third "+" part is
            // either rejected here or ignored: a third part is simply never read.
            int nuSerie = Integer.parseInt(sbSerie);
            int nuConcecutivo = Integer.parseInt(sbConsecutivo);
            nuSerie = Utilities.desencriptar(nuSerie);
            nuConcecutivo = Utilities.desencriptar(nuConcecutivo);
            sbCode = "T" + nuSerie + Constants.SEPARADOR_GUION + nuConcecutivo;

        } catch (Exception e) {
            throw AppException.getException(e);
        }
        return sbCode;
    }


    /**
     * Metodo para confirmar si el codigo ingresado es valido o invalido
     *
     * @param code Codigo para verificar
     */
    private void showTicketValid(String code) {
        try {
            // Expects a code split by SEPARADOR_GUION into serie and consecutivo, as Desencriptar
            // produces. The two values are kept in fields and shown in the popup.
            Parser objParser = new Parser(code, Constants.SEPARADOR_GUION);
            sbSerie = objParser.nextString();
            sbConsecutivo = objParser.nextString();

            AlertDialog.Builder dialogBuilder;
            if (Constants.DISPLAY_MONITOR) {
                dialogBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            } else {
                dialogBuilder = new AlertDialog.Builder(objFragment.context);
            }
            LayoutInflater inflater = objFragment.getLayoutInflater(null);
            View layout = inflater.inflate(R.layout.popup_tiquete_verificado, null);

            TextView tvSerie = (TextView) layout.findViewById(R.id.tvSerieValida);
            TextView tvConsecutivo = (TextView) layout.findViewById(R.id.tvConsecutivoValido);
            tvSerie.setText(sbSerie);
            tvConsecutivo.setText(sbConsecutivo);

            // The listener given here does nothing because it is replaced after show(), once the
            // real Button exists.
            dialogBuilder.setView(layout)
                    .setTitle(objFragment.getString(R.string.lblTitleTicketValid))
                    .setPositiveButton(objFragment.getString(R.string.btn_consultar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alert = dialogBuilder.create();
            alert.show();

            // getButton only returns the button after show(). Giving it BUTTON_ID_CONSULT and this
            // listener makes its click go through onClick instead of the dialog's automatic
            // dismissal.
            Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setId(BUTTON_ID_CONSULT);
            b.setOnClickListener(this);
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid));
        }
    }

    /**
     * Metodo para procesar respuesta de verificacion de tiquete
     *
     * @param trama Trma de respuesta
     */
    private void procesarVerificacion(String trama)
            throws AppException {
        // A reply that MessageError reports as successful has its first two characters dropped,
        // and the rest is handed to showPremio. Otherwise the server's description is shown and
        // the screen is left unchanged.
        MessageError objError = new MessageError(trama);
        if (objError.esExitosa()) {
            showPremio(trama.substring(2));
        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
    }

    /**
     * Metodo para visualizar el premio ganado
     */
    private void showPremio(String data) {
        // Reads the prize records and the optional customer record from the reply. It fills
        // nuValorPremio and nuIdCliente and decides which card the fragment shows. Any parse error
        // ends the method and shows the exception message.
        String sbNumero = "", sbLoteria = "", sbModalidad = "", sbVrJugado = "", sbVrPagar = "";
        try {
            objListaPremios = new ArrayList<Premio>();
            // The values read from this parser are thrown away. The actual lists are read again
            // below from the text after the first 20 characters.
            Parser objParser = new Parser(data, Constants.SEPARADOR_REGISTRO); // separa por registro
            objParser.nextString(); // Codigo Premios
            objParser.nextString(); // Total Premio

            // Reset before the loop so that a new verification never adds to the total of an
            // earlier ticket.
            nuValorPremio = 0;
            nuIdCliente = 0;

            // The remaining text splits into two lines: the first holds the prize records and the
            // second holds the customer fields.
            Parser objParserInfo = new Parser(data.substring(20), Constants.SEPARADOR_LINEA);
            String sbPremios = objParserInfo.nextString(); //Obtiene la trama de premios
            String sbCliente = objParserInfo.nextString(); //Obtiene la trama de datos de Usuario

            Parser objParserPremios = new Parser(sbPremios, Constants.SEPARADOR_REGISTRO);
            int i = 0;
            // Each record has five fields in this order: number, lottery, mode, amount played and
            // amount to pay. Only the last one is read as an int and added to the total. For
            // example, records paying 3000 and 1500 leave nuValorPremio at 4500.
            while (objParserPremios.hasMoreTokens()) {
                objPremio = new Premio();
                Parser objParserDetallePremios = new Parser(objParserPremios.nextString(), Constants.SEPARADOR_CAMPO);
                // Monitor mode builds one Premio per record for the RecyclerView, with both
                // amounts formatted without decimals and prefixed with "RD$". In this branch the
                // local strings keep only the last record's values.
                if (Constants.DISPLAY_MONITOR) {
                    sbNumero = objParserDetallePremios.nextString();
                    sbLoteria = objParserDetallePremios.nextString();
                    sbModalidad = objParserDetallePremios.nextString();
                    sbVrJugado = objParserDetallePremios.nextString();
                    int nuPagar = objParserDetallePremios.nextInt();
                    sbVrPagar = "" + nuPagar;
                    nuValorPremio += nuPagar;
                    objPremio.setsbNumero(sbNumero);
                    objPremio.setSbLoteria(sbLoteria);
                    objPremio.setNuValor("RD$" + Utilities.formatDoubleStringSinDecimales(Integer.parseInt(sbVrJugado)));
                    objPremio.setNuPremio("RD$" + Utilities.formatDoubleStringSinDecimales(Integer.parseInt(sbVrPagar)));
                    objPremio.setSbModalidad(sbModalidad);
                    objListaPremios.add(objPremio);
                } else {
                    // Without monitor mode, the fields are joined across records with ", ". For
                    // example, numbers 12 and 34 become "12, 34" in a single TextView.
                    if (i > 0) {
                        sbNumero += ", ";
                        sbLoteria += ", ";
                        sbModalidad += ", ";
                        sbVrJugado += ", ";
                    }
                    sbNumero += objParserDetallePremios.nextString();
                    sbLoteria += objParserDetallePremios.nextString();
                    sbModalidad += objParserDetallePremios.nextString();
                    sbVrJugado += objParserDetallePremios.nextString();
                    int nuPagar = objParserDetallePremios.nextInt();
                    nuValorPremio += nuPagar;
                }
                i++;

            }

            // Datos del cliente asociado al premio
            Parser objParserCliente = new Parser(sbCliente, Constants.SEPARADOR_CAMPO); //datos_usuario
            String sbNombrePer = "";
            String sbNumDocumento = "";
            String sbNombres = "";
            String sbApellidos = "";
            String sbDireccion = "";
            String sbTelefono = "";
            String sbFechaNacimiento = "";
            String sbSexo = "";
            String sbTipoDocumento = "";
            nuIdCliente = 0;
            // Each pass reads ten customer fields in a fixed order, and the literal text "null" is
            // turned into an empty string. sbTipoDocumento is the exception and is kept as sent.
            // If several records were present, the last one wins.
            while (objParserCliente.hasMoreTokens() && sbCliente != null) {
                nuIdCliente = objParserCliente.nextInt(); //id_cliente_per
                sbNombrePer = objParserCliente.nextString(); //nombre_per
                if (sbNombrePer.equals("null")) {
                    sbNombrePer = "";
                }
                sbTelefono = objParserCliente.nextString(); //telefono_per
                if (sbTelefono.equals("null")) {
                    sbTelefono = "";
                }
                sbNombres = objParserCliente.nextString(); //nombres
                if (sbNombres.equals("null")) {
                    sbNombres = "";
                }
                sbApellidos = objParserCliente.nextString(); //apellidos
                if (sbApellidos.equals("null")) {
                    sbApellidos = "";
                }
                sbSexo = objParserCliente.nextString(); //sexo
                if (sbSexo.equals("null")) {
                    sbSexo = "";
                }
                sbFechaNacimiento = objParserCliente.nextString(); //fecha de nacimiento
                if (sbFechaNacimiento.equals("null")) {
                    sbFechaNacimiento = "";
                }
                sbTipoDocumento = objParserCliente.nextString(); //tipo_documento_per
                sbNumDocumento = objParserCliente.nextString(); //numero de documento
                if (sbNumDocumento.equals("null")) {
                    sbNumDocumento = "";
                }
                sbDireccion = objParserCliente.nextString(); //direccion
                if (sbDireccion.equals("null")) {
                    sbDireccion = "";
                }
            }

            // The whole sbLoteria string is compared. In monitor mode that is the last record's
            // lottery. Otherwise it is the joined list, so this matches only when every joined
            // value together reads exactly "JPM", for example a single JPM record. When it
            // matches, both cards are hidden.
            if (sbLoteria.equals("JPM")) {
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid_juega_mas));
                objFragment.cvInfoPremio.setVisibility(View.GONE);
                objFragment.cvInfoFidelizacion.setVisibility(View.GONE);
            } else {
                if (Constants.DISPLAY_MONITOR) {
                    // Seteamos la informacion.
                    PremiosAdapter objAdapter = new PremiosAdapter(activity, objListaPremios);
                    objFragment.rvPremiosXPagar.setAdapter(objAdapter);
                    RecyclerView.LayoutManager objLayoutMngr = new LinearLayoutManager(activity);
                    objFragment.rvPremiosXPagar.setLayoutManager(objLayoutMngr);
                    objFragment.tvVrPremio.setText("RD$" + Utilities.formatDoubleStringSinDecimales(nuValorPremio));
                } else {
                    objFragment.tvNumber.setText(sbNumero);
                    objFragment.tvLoterias.setText(sbLoteria);
                    objFragment.tvModalidad.setText(sbModalidad);
                    objFragment.tvValor.setText(sbVrJugado);
                    objFragment.tvVrPremio.setText("RD$" + Utilities.formatDoubleStringSinDecimales(nuValorPremio));
                }

                // A linked customer fills the loyalty form and shows that card. The user and phone
                // fields are made non-focusable so the values from the server cannot be edited.
                // Without a customer, the prize card is shown directly.
                if (nuIdCliente != 0) {
                    objFragment.etUsuarios.setText(sbNombrePer);
                    objFragment.etUsuarios.setFocusable(false);
                    objFragment.etDocumento.setText(sbNumDocumento);
                    objFragment.etNombres.setText(sbNombres);
                    objFragment.etApellidos.setText(sbApellidos);
                    objFragment.etDireccion.setText(sbDireccion);
                    objFragment.etTelefono.setText(sbTelefono);
                    objFragment.etTelefono.setFocusable(false);
                    objFragment.etFechaNacimiento.setText(sbFechaNacimiento);
                    // The document type is stored as sent: "1" for "Cédula", otherwise its label.
                    objFragment.spnTipoDocumento.setSelection(adapterTipoDocumento.getPosition("1".equals(sbTipoDocumento) ? "Cédula" : sbTipoDocumento));
                    // Only "M" selects Masculino. Any other value, including an empty one, selects
                    // Femenino.
                    objFragment.spnSexo.setSelection(sbSexo.equals("M") ? adapterSexo.getPosition("Masculino") : adapterSexo.getPosition("Femenino"));
                    objFragment.cvInfoFidelizacion.setVisibility(View.VISIBLE);
                    objFragment.cvInfoPremio.setVisibility(View.GONE);
                } else {
                    objFragment.cvInfoPremio.setVisibility(View.VISIBLE);
                    objFragment.cvInfoFidelizacion.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Metodo para imprimir datos de verificacion
     *
     * @param data Trama con datos
     */
    private void imprimirVerificacion(String data) {
        // Builds a report text from a reply whose first two fields are the time and the date,
        // followed by five-field prize records. It adds the prizes into nuValorPremio again before
        // it hands the text to ImprimirAsyncTask.
        try {
            Parser objParserPremios = new Parser(data, Constants.SEPARADOR_REGISTRO);
            String sbHora = objParserPremios.nextString();
            String sbFecha = objParserPremios.nextString();

            String sbPrint = "     " + objFragment.getString(R.string.print_titulo_reporte_ganador) + "\n\n";
            sbPrint += objFragment.getString(R.string.print_fecha) + sbHora + " " + sbFecha + "\n\n";
            sbPrint += objFragment.getString(R.string.print_cabecera_ganadores) + "\n\n";

            Parser objParserDetallePremios;
            nuValorPremio = 0;
            // Integer.parseInt on the fifth field throws for text that is not a number, and the
            // catch below then shows the message without printing anything.
            while (objParserPremios.hasMoreTokens()) {
                objParserDetallePremios = new Parser(objParserPremios.nextString(), Constants.SEPARADOR_CAMPO);
                String sbNumero = objParserDetallePremios.nextString();
                String sbLoteria = objParserDetallePremios.nextString();
                String sbModalidad = objParserDetallePremios.nextString();
                String sbValor = objParserDetallePremios.nextString();
                String sbPremio = objParserDetallePremios.nextString();

                int nuPagar = Integer.parseInt(sbPremio);
                nuValorPremio += nuPagar;
                sbPrint += sbNumero + " " + sbLoteria + " " + sbModalidad + " " + sbValor + " " + sbPremio + "\n";
            }

            // ImprimirAsyncTask calls payPrize once it finishes, so printing this report leads
            // straight into the payment step.
            new ImprimirAsyncTask().execute(sbPrint);
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }
    /***** **********
     * FIN BLOQUE VERIFICACION DE TIQUETE DE APUESTAS GANADOR
     ************************************************************************************/


    /***** **********
     * INICIO BLOQUE PAGAR PREMIO DE APUESTAS GANADOR
     **********************************************************************************************/
    private void payPrize() {
        try {
            // A known customer must enter a confirmation code first. Otherwise a yes/no dialog
            // sends the payment with an empty string in place of the code.
            if (nuIdCliente != 0) {
                showConfirmCodeClientApp();
            } else {
                // The user JSON is read again so the payment request uses the session currently
                // stored in preferences.
                String sbData = Utilities.getDataUserPreferences(objFragment.context);
                jsDataUser = new JSONObject(sbData);
                AlertDialog.Builder builder;
                if (Constants.DISPLAY_MONITOR) {
                    builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(objFragment.context);
                }
                builder.setMessage(objFragment.context.getString(R.string.msj_pay_prize)).setTitle(objFragment.context.getString(R.string.app_name)).setCancelable(true).setPositiveButton(objFragment.context.getString(R.string.btn_aceptar),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The empty string takes the place of the customer's confirmation
                                // code as the last field of the payment request.
                                new PagarPremioGanadorAsyncTask().execute("");
                            }
                        }).create().show();
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Metodo para procesar la trama de pago de premio.
     *
     * @param data Trama
     */
    private void procesarPagoPremioGanador(String data)
            throws AppException {
        try {
            // On success, the client id is cleared so the next ticket starts without a customer.
            // The payload after the first two characters is then printed.
            MessageError objError = new MessageError(data);
            if (objError.esExitosa()) {
                nuIdCliente = 0;
                String sbData = data.substring(2);
                AlertDialog.Builder builder;
                if (Constants.DISPLAY_MONITOR) {
                    builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(objFragment.context);
                }
                printPayPrize(sbData);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    /**
     * Metodo para imprimir datos asociados al pago de premio
     *
     * @param data Trama con datos
     */
    private void printPayPrize(String data) {
        try {
            // Reads the payment reply by position: field 1 is a date, field 2 a time, field 3 the
            // folio, field 7 the amount played and field 9 the approval code. Fields 0, 4, 5, 6
            // and 8 are skipped.
            Parser objParserDetallePremios = new Parser(data, Constants.SEPARADOR_CAMPO);
            /**
             * Se imprime el comprobante de pago del premio.
             */
            DateFormat dfHora = new SimpleDateFormat("hh:mm a");
            DateFormat dfFecha = new SimpleDateFormat("dd-MM-yyyy");
            objParserDetallePremios.nextString();
            // Date.valueOf needs the yyyy-[m]m-[d]d form and Time.valueOf needs hh:mm:ss. Any
            // other text throws IllegalArgumentException, which is caught below and shown as an
            // alert.
            Date datDate = Date.valueOf(objParserDetallePremios.nextString());
            Time timHora = Time.valueOf(objParserDetallePremios.nextString());
            String sbFecha = dfFecha.format(datDate);
            // The 12-hour pattern with an AM/PM marker makes, for example, "14:05:00" print as
            // "02:05" followed by the locale's PM marker.
            String sbHora = dfHora.format(timHora);
            String sbFolio = objParserDetallePremios.nextString();
            objParserDetallePremios.nextString();
            objParserDetallePremios.nextString();
            objParserDetallePremios.nextString();
            String sbPremioJugado = objParserDetallePremios.nextString();
            objParserDetallePremios.nextString();
            String sbAprobacion = objParserDetallePremios.nextString();

            //Obtiene Datos de preferences para armar la impresion.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            // The receipt headers come from the JSON_USER preference. A missing key makes
            // getString throw, and the catch reports it.
            String sbJsonUser = prefs.getString("JSON_USER", "");
            JSONObject objJson = new JSONObject(sbJsonUser);
            String sbEncabezado2 = objJson.getString("ENCABEZADO_2");
            String sbEncabezado1 = objJson.getString("ENCABEZADO_1");
            String sbNombreBanca = objJson.getString("NOMBRE_BANCA");
            String sbPrint = BluetoothUtilPrinter.bold("" + Utilities.centrarCadena(objFragment.getString(R.string.print_titulo_reporte_pago_premio)) + "\n");
            sbPrint += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbEncabezado1) + "\n");
            sbPrint += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbEncabezado2) + "\n");
            sbPrint += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbNombreBanca) + "\n");
            sbPrint += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbFecha + "   " + sbHora) + "\n\n");
            // Solo el mensaje de pago lleva los marcadores {1} y {2}
            String sbMensaje = "  " + objFragment.getString(R.string.msj_pay_prize_success1) + " \n";
            sbMensaje += "   " + objFragment.getString(R.string.msj_pay_prize_success2) + " \n";
            sbMensaje += Constants.DISPLAY_MONITOR ? " " + objFragment.getString(R.string.msj_pay_prize_success3) + "\n" : " " + objFragment.getString(R.string.msj_pay_prize_success3);
            // The replace is done on the message alone, before it is appended, so {1} takes the
            // amount played and {2} takes the folio.
            sbPrint += sbMensaje.replace("{1}", sbPremioJugado).replace("{2}", sbFolio);
            sbPrint += Utilities.centrarCadena(objFragment.getString(R.string.print_aprobacion) + sbAprobacion) + "\n\n\n\n";
            // The card is hidden and the code field is cleared as soon as printing starts, without
            // waiting for the print result, so the same ticket cannot simply be paid again from
            // the screen.
            new PrintPrayPrizeAsyncTask().execute(sbPrint);
            objFragment.cvInfoPremio.setVisibility(View.GONE);
            objFragment.etCodigoVerificacion.setText("");
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    /**
     * Clase asyncTask para imprimir el comprobante de pago del premio
     */
    private class PrintPrayPrizeAsyncTask extends AsyncTask<String, Void, Object> {


        /**
         * Each task shows a progress message before it starts, and onPostExecute must call
         * Utilities.dismiss to remove it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        /**
         * Any exception is returned rather than thrown, so it reaches onPostExecute on the UI
         * thread. A null result means the printing succeeded.
         */
        protected Object doInBackground(String... data) {
            try {
                Utilities.ImpresionGeneral(objFragment.context, data[0], "",true);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }


        /**
         * Only an Exception result produces an alert. Errors while showing that alert are caught
         * and not reported.
         */
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                }
            } catch (Exception ex) {
            }
        }
    }

    /**********
     * *
     * FIN BLOQUE PAGAR PREMIO DE APUESTAS GANADOR
     ***********************************************************************************************/

    /**********
     * *
     ***************************************************
     * Inicio bloque VERIFICACION DE DATOS FIDELIZACION *
     */

    private void verifyData() {
        try {
            System.out.println("verifyTicket >> ");
            // Collects the loyalty form, checks every rule, and sends the request only if all
            // checks pass. Every failing field gets its own error at the same time rather than
            // stopping at the first one.
            String sbUsuario = objFragment.etUsuarios.getText().toString();
            String sbTelefono = objFragment.etTelefono.getText().toString();
            String sbNombres = objFragment.etNombres.getText().toString();
            String sbApellidos = objFragment.etApellidos.getText().toString();
            // Converts the spinner labels to the codes the server uses: "Masculino" becomes "M"
            // and anything else becomes "F". "Cédula" becomes "1", and other document types are
            // sent by their label.
            String sbSexo = objFragment.spnSexo.getSelectedItem().toString().equals("Masculino") ? "M" : "F";
            String sbFechaNacimiento = objFragment.etFechaNacimiento.getText().toString();
            String sbTipoDocumento = objFragment.spnTipoDocumento.getSelectedItem().toString();
            sbTipoDocumento = sbTipoDocumento.equals("Cédula") ? "1" : sbTipoDocumento;
            String sbDocumento = objFragment.etDocumento.getText().toString();
            String sbDireccion = objFragment.etDireccion.getText().toString();

            Boolean bolValido = true;

            if (Utilities.isEmpty(sbUsuario)) {
                objFragment.etUsuarios.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbTelefono)) {
                objFragment.etTelefono.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbNombres)) {
                objFragment.etNombres.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbApellidos)) {
                objFragment.etApellidos.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbFechaNacimiento)) {
                objFragment.etFechaNacimiento.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbDocumento)) {
                objFragment.etDocumento.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            if (Utilities.isEmpty(sbDireccion)) {
                objFragment.etDireccion.setError(objFragment.getString(R.string.msj_campo_requerido));
                bolValido = false;
            }
            // Names and surnames need at least three characters after trimming. An empty field
            // fails both checks, and since this error is set later it replaces the required-field
            // message.
            if (sbNombres.trim().length() < 3) {
                objFragment.etNombres.setError(objFragment.getString(R.string.msj_caracteres_minimo));
                bolValido = false;
            }
            if (sbApellidos.trim().length() < 3) {
                objFragment.etApellidos.setError(objFragment.getString(R.string.msj_caracteres_minimo));
                bolValido = false;
            }
            // The birth date must pass Utilities.validateDateMore18Year. The calendar in
            // showCalendar already limits choices to dates at least 18 years back.
            if (!Utilities.validateDateMore18Year(sbFechaNacimiento)) {
                objFragment.etFechaNacimiento.setError(objFragment.getString(R.string.msj_edad_menor));
                bolValido = false;
            }
            if (bolValido) {
                // The order of these nine arguments is the order in which VerifyDataAsyncTask
                // appends data[0] to data[8] to the request.
                new VerifyDataAsyncTask().execute(sbTipoDocumento, sbDocumento, sbSexo, sbNombres, sbApellidos, sbDireccion, sbTelefono, sbUsuario, sbFechaNacimiento);
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid));
        }
    }

    /**
     * ! alerta flotante para colocar codigo al cobrar premio
     */
    private void showConfirmCodeClientApp() {
        // Asks a known customer for a confirmation code before the payment. The code is checked in
        // the positive button's listener so the dialog stays open while the input is invalid.
        AlertDialog.Builder dialogBuilder;
        if (Constants.DISPLAY_MONITOR) {
            dialogBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        } else {
            dialogBuilder = new AlertDialog.Builder(objFragment.context);
        }
        LayoutInflater inflater = objFragment.getLayoutInflater(null);
        View layout = inflater.inflate(R.layout.popup_confirm_code_client, null);

        etVerificacionCliente = (EditText) layout.findViewById(R.id.etVerificacionCodigoCliente);
        dialogBuilder.setView(layout)
                .setCancelable(true)
                .setPositiveButton(R.string.btn_continuar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(objFragment.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // This local dialog is separate from the alert field, so canceling through onClick does
        // not affect it.
        final AlertDialog alert = dialogBuilder.create();
        alert.show();

        // Setting the listener on the Button after show() takes the place of the builder's
        // listener, which would close the dialog on every press. The dialog now closes only when
        // the code is valid.
        alert.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String sbCodigoVerificacion = etVerificacionCliente.getText().toString().trim();
                        if (Utilities.isEmpty(sbCodigoVerificacion.trim())) {
                            etVerificacionCliente.setError(objFragment.getString(R.string.msj_campo_requerido));
                        } else if(sbCodigoVerificacion.trim().length() != 6){
                            etVerificacionCliente.setError(objFragment.getString(R.string.msj_caracteres_seis));
                        }else{
                            alert.dismiss();
                            new PagarPremioGanadorAsyncTask().execute(sbCodigoVerificacion);
                        }
                    }
                });
    }


    /**
     * Metodo para procesar la trama de verificacion de datos
     *
     * @param trama Trama de respuesta
     */
    private void procesarVerificacionDatosFidelizacion(String trama)
            throws AppException {
        // On success, the loyalty card is hidden and the prize card is shown, which returns the
        // user to the payment view. A failure leaves the form in place with the server's
        // description.
        MessageError objError = new MessageError(trama);
        if (objError.esExitosa()) {
            String sbMessage = trama.substring(2);
            objFragment.cvInfoFidelizacion.setVisibility(View.GONE);
            objFragment.cvInfoPremio.setVisibility(View.VISIBLE);

        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
    }
    /**********
     * *
     *************************************************
     * Fin bloque VERIFICACION DE DATOS FIDELIZACION *
     ***********************************************************************************************/



    /**
     * ! Mostrar el calendario
     *
     * @param tag : Tipo de datePicker que se visualiza (menor a mayor rango)
     */
    private void showCalendar(String tag) {
        // Opens the picker on today's day and month, 18 years back, and uses the same day as the
        // latest date that can be chosen. For example, on day D of month M in year Y, the picker
        // opens on D/M/(Y-18) and later days are disabled.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);

        // ! aumentando el calendario dependiendo de la edad legal para jugar
        now.set(Calendar.YEAR, year - 18);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(objFragment.fragment, tag);
        // The maximum date is set after show(). It is the same Calendar that was moved back 18
        // years above.
        dpd.setMaxDate(now);
    }

    /**
     * ! Capturar la fecha seleccionada
     *
     * @param view       Dialogo del calendario
     * @param year       Año
     * @param monthOfYear Mes
     * @param dayOfMonth  Dia
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Almacena el tag
        String sbTag = view.getTag();
        // dar formato a la fecha seleccionada
        monthOfYear += 1;
        // The month is shifted from the picker's 0-based value to 1-12, and only the day is
        // zero-padded. Month 0, day 5 of year 1990 gives "1990-1-05".
        String sbDay = String.valueOf(dayOfMonth);
        if (dayOfMonth <= 9) {
            sbDay = "0" + String.valueOf(dayOfMonth);
        }
        // Only the birth-date picker's tag writes to the field. Pickers with other tags are
        // ignored.
        if (sbTag.equals("date_inicial")) {
            objFragment.etFechaNacimiento.setText(year + "-" + monthOfYear + "-" + sbDay);

        }
    }



    /**
     * Clase asyncTask para verificar el tiquete
     */
    private class VerificarTiqueteAsyncTask extends AsyncTask<String, Void, Object> {


        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_ticket_win));
                }
            });
        }

        protected Object doInBackground(String... data) {
            try {
                // The code is stored here so the payment request can send the same ticket later.
                // This field is written on the background thread.
                sbCodigoTiquete = data[0];
                System.out.println("---- doinbackground  VerificarTiqueteAsyncTask ---");
                Connection mConexion = new Connection(objFragment.context);
                // The request is the service code, a record separator, and then user code, session
                // id and ticket code separated by SEPARADOR_CAMPO.
                String sbPeticion = Services.VERIFICAR_TIQUETE_GANADOR + Constants.SEPARADOR_REGISTRO;
                sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("ID_SESSION");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[0];

                // Whatever sendTransaction returns, or any exception caught below, becomes the
                // result handed to onPostExecute.
                return mConexion.sendTransaction(sbPeticion);

            } catch (Exception ex) {
                return ex;
            }
        }


        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // validateTypeError turns an exception or error result into a message. An empty
                // message means the reply can be parsed as a ticket result.
                String sbTypeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbTypeError);
                } else {
                    procesarVerificacion(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }



    /**
     * Clase asyncTask para pagar el pago del premio
     */
    private class PagarPremioGanadorAsyncTask extends AsyncTask<String, Void, Object> {


        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_pay_prize));
                }
            });
        }

        /**
         * Builds the payment request from state left by an earlier verification: nuValorPremio,
         * the stored ticket code and the fixed values between them. The customer's confirmation
         * code, or an empty string, goes last.
         */
        protected Object doInBackground(String... data) {
            try {
                Connection mConexion = new Connection(objFragment.context);
                String sbPeticion = Services.PAGAR_PREMIO + Constants.SEPARADOR_REGISTRO;
                sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("ID_SESSION");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                // The total comes from the last prize list parsed, so paying without a new
                // verification sends the previous ticket's amount.
                sbPeticion += nuValorPremio;
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += "0";
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += sbCodigoTiquete;
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += "123";
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += "false";
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += "0";
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[0];

                return mConexion.sendTransaction(sbPeticion);

            } catch (Exception ex) {
                return ex;
            }
        }


        /**
         * A usable reply goes to procesarPagoPremioGanador, which clears the client id and prints
         * the receipt.
         */
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbTypeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbTypeError);
                } else {
                    procesarPagoPremioGanador(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Clase asyncTask para verificacion de datos
     */
    private class VerifyDataAsyncTask extends AsyncTask<String, Void, Object> {


        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_ticket_win));
                }
            });
        }

        /**
         * Sends the customer's data tied to the ticket. nuIdCliente comes first, followed by the
         * nine values from verifyData in the order they were passed.
         */
        protected Object doInBackground(String... data) {
            try {
                System.out.println("---- doinbackground  VerifyDataAsyncTask ---");
                Connection mConexion = new Connection(objFragment.context);
                String sbPeticion = Services.ACTUALIZAR_FIDELIZACION + Constants.SEPARADOR_REGISTRO;
                sbPeticion += jsDataUser.getString("CODIGO_USUARIO");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += jsDataUser.getString("ID_SESSION");
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += nuIdCliente;
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[0];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[1];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[2];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[3];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[4];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[5];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[6];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[7];
                sbPeticion += Constants.SEPARADOR_CAMPO;
                sbPeticion += data[8];

                return mConexion.sendTransaction(sbPeticion);

            } catch (Exception ex) {
                return ex;
            }
        }


        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbTypeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbTypeError);
                } else {
                    // Only a reply without an error goes to procesarVerificacionDatosFidelizacion,
                    // which switches the visible card.
                    procesarVerificacionDatosFidelizacion(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Clase asyncTask para mostrar la impresión
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {


        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        /**
         * Sends the report text to the printer. As in the receipt task, an exception is returned
         * and not thrown.
         */
        protected Object doInBackground(String... data) {
            try {
                Utilities.ImpresionGeneral(objFragment.context, data[0], "",true);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }


        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // payPrize runs even when printing failed, because this method never looks at the
                // result.
                payPrize();
            } catch (Exception ex) {
            }
        }
    }


}
