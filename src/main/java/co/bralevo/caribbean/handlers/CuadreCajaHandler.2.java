package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.general.DefaultItemADT;
import co.bralevo.caribbean.general.DefaultItemAdapter;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import java.util.Calendar;

// Handler of the cash-register closing screen: reading the daily figures, building the
// collector list, and confirming payments and disbursements.
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //Token en el dialog
    private EditText txtToken;
    private EditText txtValorPerdida;
    private TextView txtTitulo;
    private TextView tvNombreRecaudador;

    //Componentes display
    private Button btnCerrar;
    private Button dlgBtnValidar;
    private Button dlgBtnGenerar;
    private Button dlgBtnClose;


    //Lista de objetos
    private ArrayList<DefaultItemADT> objItemsPromotores;


    //Variables globales
    private String sbFecha, sbFechaInicial, sbCaja;
    private float dbValorPagar, dbCarteraTotal, dbFaltantesTotal, dbPremiosTotal, dbDevPremiosAntTotal;
    private Dialog dialog;
    AlertDialog alert;

    private CuadreCajaFragment objFragment;
    public String sbNombreBanca, sbNombre;
    private Activity activity;

    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem2;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem3;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem4;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem5;


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDateFinal:
            case R.id.cardfechafinal:
            case R.id.llFechaFinalPda:
                System.out.println("click ivDateFinal");
                showCalendar("date_final");
                break;
            case R.id.ivDateInicial:
            case R.id.cardfechainicial:
            case R.id.llFechaInicialPda:
                System.out.println("click ivDateInicial");
                showCalendar("date_inicial");
                break;
            case R.id.btnConsultar:
                objFragment.btnEntregar.setEnabled(true);
                System.out.println("click consultar");

                // The dates are read back from the labels in the format that onDateSet writes.
                sbFecha = objFragment.tvDateFinal.getText().toString();
                sbFechaInicial = objFragment.tvDateInicial.getText().toString();

                // The five lists are replaced on every query, so results from an earlier query
                // never pile up.
                lstCuadrecajaItem1 = new ArrayList<>();
                lstCuadrecajaItem2 = new ArrayList<>();
                lstCuadrecajaItem3 = new ArrayList<>();
                lstCuadrecajaItem4 = new ArrayList<>();
                lstCuadrecajaItem5 = new ArrayList<>();

                // Both requests are started from the same click, one for the final date and one
                // for the whole range. Their results are handled separately.
                new getCarteraDiaAsyncTask().execute(sbFecha);
                new getConsultaRecargasPremiosAsyncTask().execute(sbFechaInicial, sbFecha);
                break;
            case R.id.btnCerrar:
                alert.dismiss();
                break;

            // These two cases match literal view ids rather than R.id constants, so the print
            // buttons must be created with exactly these ids. The third argument of
            // imprimirCuadreCaja is true for the full print and false for the summary.
            case 1594097670:
                System.out.println("click boton imprimir >>>> ");
                imprimirCuadreCaja(sbFechaInicial,sbFecha,true);
                break;
            case 1594097671:
                System.out.println("click boton imprimir resumen >>>> ");
                imprimirCuadreCaja(sbFechaInicial,sbFecha,false);
                break;
            case R.id.btnEntregar:
                System.out.println("click entregar");
                new getRecaudadoresPuntoVentaAsyncTask().execute();
                break;
            case R.id.btnEntregarCartera:
                System.out.println("click entregar cartera");
                // Commas are removed as thousands separators before parsing, so "1,250.50" becomes
                // 1250.5. A blank or non-numeric entry makes parseDouble throw
                // NumberFormatException here.
                final double dbValorRecibir = Double.parseDouble(objFragment.edtValor.getText().toString().replaceAll(",",""));
                double dbValorTotal = dbValorPagar;
                final String sbToken = objFragment.edtToken.getText().toString();
                final String sbFechaPago = objFragment.tvDateFinal.getText().toString();
                final String sbCodigoRecaudador = String.valueOf(objFragment.edtRecaudador.getSelectedItemId());


                // Only an amount above the total is refused. An amount equal to the total goes on
                // to confirmation.
                if(dbValorRecibir>dbValorTotal){
                    System.out.println("entro dbValorRecibir > dbValorTotal >>>> ");
                    Toast.makeText(objFragment.context,objFragment.context.getResources().getString(R.string.mayorAlTotal),Toast.LENGTH_LONG).show();
                }else{

                    String sbConfirmationMessage      = objFragment.context.getString(R.string.msj_confirmacion_recaudar);
                    String sbConfirmationRecaudar     = objFragment.edtValor.getText().toString();
                    // With a comma, the thousands separators are removed and the decimals dropped,
                    // so "1,250.75" becomes "1250". Without a comma, the text is used as typed, so
                    // "1250.75" keeps its decimals.
                    String sbNumberNoDecimal          =  objFragment.edtValor.getText().toString().contains(",") ?  objFragment.edtValor.getText().toString().replaceAll(",","").split("\\.")[0]: sbConfirmationRecaudar;
                    // The message resource holds the {agencia}, {valor} and {nombreVendedor}
                    // placeholders. String.replace throws on a null replacement, so sbNombreBanca
                    // and sbNombre must be set before this runs.
                    String sbMessage                  = sbConfirmationMessage.replace("{agencia}", sbNombreBanca).replace("{valor}", "$" + Utilities.formatDoubleDosDecimales(Double.parseDouble(sbNumberNoDecimal))).replace("{nombreVendedor}",sbNombre);

                    AlertDialog.Builder       dlgAlert;
                    TextView mensaje = new TextView(objFragment.context);
                    mensaje.setText(sbMessage);

                    // The monitor display uses its own dialog theme and larger message text.
                    if (Constants.DISPLAY_MONITOR) {
                        dlgAlert = new AlertDialog.Builder(activity, R.style.CustomDialogThemeD2);
                        mensaje.setTextSize(25);
                        mensaje.setPadding(5, 2, 2, 2);

                    } else {
                        dlgAlert = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemePDA);

                    }
                    dlgAlert.setView(mensaje).
                            setTitle("¿Desea confirmar el recaudo?").
                            setIcon(R.mipmap.icon_caribbean).
                            setCancelable(false).
                            setPositiveButton(objFragment.context.getString(R.string.btn_recaudar_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    // The amount, collector, token and date were read into final
                                    // locals when the button was pressed. Editing the fields while
                                    // the dialog is open does not change what is sent.
                                    new registrarPagoCarteraAsyncTask().execute(String.valueOf(dbValorRecibir), sbCodigoRecaudador, sbToken, sbFechaPago);
                                    di.dismiss();

                                }

                            }).setNegativeButton(objFragment.context.getString(R.string.btn_cancelar_min_confirm), new DialogInterface.OnClickListener() {
                                // AlertDialog buttons dismiss the dialog on their own, so
                                // cancelling needs no code here.
                                public void onClick(DialogInterface di, int i) {
                                }
                            });
                    dlgAlert.create();
                    dlgAlert.show();
                }




                break;
            // Both buttons open the same token dialog.
            case R.id.btnDesembolso:
            case R.id.btnGenerarPerdida:
                System.out.println("btnGenerarPerdida click >>>");
                dialog = new Dialog(objFragment.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.dialog_validacion_token);

                txtToken = (EditText) dialog.findViewById(R.id.txtToken);
                txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                tvNombreRecaudador = (TextView) dialog.findViewById(R.id.tvNombreRecaudador);
                txtTitulo.setText(R.string.lblValidarToken);
                txtValorPerdida = (EditText) dialog.findViewById(R.id.txtValorPerdida);

                dlgBtnValidar = (Button) dialog.findViewById(R.id.btnDialogOk);
                dlgBtnValidar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sbToken = txtToken.getText().toString();
                        // The token is only checked here. The result is handled when the task
                        // finishes, not in this listener.
                        new validarTokenAsyncTask().execute(sbToken);
                    }
                });

                dlgBtnGenerar = (Button) dialog.findViewById(R.id.btnDialogGenerar);
                dlgBtnClose = (Button) dialog.findViewById(R.id.btnDialogclose);

                dlgBtnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            case R.id.btnEntregarDesembolso:
                System.out.println("click recibir perdida");
                String sbIdSolicitud = objFragment.txtIdSolicitud.getText().toString();
                String sbDesembolso = objFragment.txtValorEntrega.getText().toString();
                String sbTokenDesembolso = objFragment.edtTokenPerdida.getText().toString();
                System.out.println("sbIdSolicitud >> " +sbIdSolicitud + ", sbDesembolso >>" + sbDesembolso+ ",sbTokenDesembolso >> " + sbTokenDesembolso);

                // The three values are sent as raw text, with no parsing on this side.
                new registrarDesembolsoCarteraAsyncTask().execute(sbIdSolicitud, sbDesembolso, sbTokenDesembolso);
                break;
                case R.id.btnArqueo:
                    new cajaDiaAnteriorCuadrecaja().execute();
                break;
            default:
                break;
        }

    }

    private void showCalendar(String tipo){

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(objFragment.fragment, tipo);
        //set max data to current date
        dpd.setMaxDate(now);


    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String sbTipo = view.getTag();
        // The picker gives a zero-based month, as Calendar does, so 1 is added. March arrives as 2
        // and is written as 3.
        monthOfYear = monthOfYear + 1;

        System.out.println("onDataSet >>> " + sbTipo);
        System.out.println("year >> " + year);
        System.out.println("monthOfYear >>" + monthOfYear);
        System.out.println("dayOfMonth >> " + dayOfMonth);

        String sbDay = String.valueOf(dayOfMonth);

        // Only the day is zero-padded, not the month. Month 3, day 5 is written as "<year>-3-05".
        if(dayOfMonth<=9){
            System.out.println("day menor o igual a 9");
            sbDay = "0" + String.valueOf(dayOfMonth);
            System.out.println("sbDay >> " + sbDay);
        }


            // The tag is the tipo string passed to dpd.show in showCalendar, so it is always
            // "date_inicial" or "date_final".
            if(sbTipo.equals("date_inicial")){
                objFragment.tvDateInicial.setText(year + "-" + monthOfYear + "-" + sbDay);
            }

        if(sbTipo.equals("date_final")){

            objFragment.tvDateFinal.setText(year + "-" + monthOfYear + "-" + sbDay);
        }




    }




    //Metodos
    private void getCarteraDia(String respuesta) throws AppException {
        try {
            System.out.println(">>> getCarteraDia >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                Parser objRegistros = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                // The first record is skipped, and the figures are read from the second.
                objRegistros.nextString();
                String sbInfo = objRegistros.nextString();
                System.out.println("sbInfo >>> " + sbInfo);
                Parser objCampos = new Parser(sbInfo, Constants.SEPARADOR_CAMPO);
                // The fields go into locals first and are copied to the fields only after all of
                // them parse. A bad value therefore leaves the earlier totals in place, except
                // sbCaja, which is set before the copy.
                float dbCarteraTotal = Float.parseFloat(objCampos.nextString());
                float dbPremiosTotal = Float.parseFloat(objCampos.nextString());
                float dbDevPremiosAntTotal = Float.parseFloat(objCampos.nextString());
                // The fourth, fifth and sixth fields are skipped. The seventh holds the shortfalls
                // and the eighth the register.
                objCampos.nextString();
                objCampos.nextString();
                objCampos.nextString();
                float dbFaltantesTotal = Float.parseFloat(objCampos.nextString());
                sbCaja = objCampos.nextString();

                //Asignamos los valores a las variables globales
                this.dbCarteraTotal = dbCarteraTotal;
                this.dbFaltantesTotal = dbFaltantesTotal;
                this.dbPremiosTotal = dbPremiosTotal;
                this.dbDevPremiosAntTotal = dbDevPremiosAntTotal;

            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());

        }
    }

    private void getRecaudadores(String respuesta) throws AppException {
        try {
            System.out.println(">>> getRecaudadores >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // The first two characters are dropped before the text is split into collector
                // records.
                respuesta = respuesta.substring(2);
                Parser lstRegistros = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                System.out.println(lstRegistros);
                // A fresh list is built on each call. If any code is not an integer, parseInt
                // throws, the adapter is not replaced and the error message is shown.
                objItemsPromotores = new ArrayList<DefaultItemADT>();
                while (lstRegistros.hasMoreTokens()) {
                    String sbRegistro = lstRegistros.nextString();
                    Parser objCampos = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);
                    String sbCodigo = objCampos.nextString();
                    String sbNombre = objCampos.nextString();
                    objItemsPromotores.add(new DefaultItemADT(Integer.parseInt(sbCodigo), sbNombre, false));
                }
                objFragment.edtRecaudador.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), objItemsPromotores));

                //Desactivamos los modals
                closeModals(false);
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvResumenPremio.setVisibility(View.GONE);
                    objFragment.cvResumenTotalD2.setVisibility(View.GONE);

                } else {
                    objFragment.cvResumenTotal.setVisibility(View.GONE);
                }
                objFragment.cvRecaudoCaja.setVisibility(View.VISIBLE);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    private void getProvisionesDesembolso(String respuesta) throws AppException {
        try {
            System.out.println(">>> getProvisionesDesembolso >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // The first two characters are dropped. The remaining fields are, in order: id,
                // skipped, requester, skipped, deliverer, skipped, receiver, value and date.
                respuesta = respuesta.substring(2);
                Parser objProvision = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                System.out.println(objProvision);
                String sbIdSolicitud = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioSolicita = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioEntrega = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioRecibe = objProvision.nextString();
                String sbValor = objProvision.nextString();
                String sbFecha = objProvision.nextString();

                // An empty user name is shown as " - ".
                if (!sbUsuarioSolicita.isEmpty()) {
                    objFragment.txtSolicita.setText(sbUsuarioSolicita);
                } else {
                    objFragment.txtSolicita.setText(" - ");
                }
                if (!sbUsuarioEntrega.isEmpty()) {
                    objFragment.txtEntrega.setText(sbUsuarioEntrega);
                } else {
                    objFragment.txtEntrega.setText(" - ");
                }
                if (!sbUsuarioRecibe.isEmpty()) {
                    objFragment.txtRecibe.setText(sbUsuarioRecibe);
                } else {
                    objFragment.txtRecibe.setText(" - ");
                }

                objFragment.txtValorEnvio.setText(sbValor);
                // The amount to deliver starts out equal to the amount sent.
                objFragment.txtValorEntrega.setText(sbValor);
                objFragment.txtFechaPerdida.setText(sbFecha);
                objFragment.txtIdSolicitud.setText(sbIdSolicitud);

                //Desactivamos los modals
                closeModals(false);
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvResumenPremio.setVisibility(View.GONE);
                    objFragment.cvResumenTotalD2.setVisibility(View.GONE);

                } else {
                    objFragment.cvResumenTotal.setVisibility(View.GONE);
                }

                objFragment.cvProvisionCaja.setVisibility(View.VISIBLE);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    private void registrarPago(String respuesta) throws AppException {
        try {
            System.out.println(">>> registrarPago >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // The first two characters are dropped. Eight fields follow, in the order they are
                // passed to impresionEntregaCuadreCaja.
                respuesta = respuesta.substring(2);
                Parser objPago = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                System.out.println(objPago);
                String sbFecha = objPago.nextString();
                String sbHora = objPago.nextString();
                String sbRecaudador = objPago.nextString();
                String sbFirmaRecaudador = objPago.nextString();
                String sbFirmaVendedor = objPago.nextString();
                String sbVendedor = objPago.nextString();
                String sbValor = objPago.nextString();
                String sbSucursal = objPago.nextString();


                //Mostramos un mensaje
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

                // The layout refresh is posted to run 1.5 seconds later, so printing below starts
                // before the screen is refreshed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                }, 1500);

                //Imprimimos la entrega
                impresionEntregaCuadreCaja(sbFecha, sbHora, sbRecaudador, sbFirmaRecaudador, sbFirmaVendedor, sbVendedor, sbValor, sbSucursal);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    /**
     * With bEntregar true the info card is hidden as well, together with llInfoCaja2 on the
     * monitor display. The recaudo and provision cards are always hidden.
     */
    private void closeModals(Boolean bEntregar) {
        if (bEntregar) {
            objFragment.cvInfoCaja.setVisibility(View.GONE);
            if (Constants.DISPLAY_MONITOR) {
                objFragment.llInfoCaja2.setVisibility(View.GONE);
            }
        }
        objFragment.cvRecaudoCaja.setVisibility(View.GONE);
        objFragment.cvProvisionCaja.setVisibility(View.GONE);
    }

    private void registrarDesembolso(String respuesta) throws AppException {
        try {
            System.out.println(">>> registrarDesembolso >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            if (objError.esExitosa()) {
                // The first two characters are dropped. The fields are requester, deliverer,
                // receiver, send date, delivery date, value and loss value.
                respuesta = respuesta.substring(2);
                Parser objProvision = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                String sbUsuarioSolicita = objProvision.nextString();
                String sbUsuarioEntrega = objProvision.nextString();
                String sbUsuarioRecibe = objProvision.nextString();
                String sbFechaEnvio = objProvision.nextString();
                String sbFechaEntrega = objProvision.nextString();
                String sbValor = objProvision.nextString();
                String sbValorPerdida = objProvision.nextString();

                //Mostramos un mensaje
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

                // As in registrarPago, the refresh runs 1.5 seconds after printing starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                }, 1500);

                //Imprimimos el desembolso
                impresionDesembolsoCuadreCaja(sbUsuarioSolicita, sbUsuarioEntrega, sbUsuarioRecibe, sbFechaEnvio, sbValor, sbFechaEntrega, sbValorPerdida);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }

        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }
}
