package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import org.json.JSONObject;

public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //region FIELDS

    private CuadreCajaFragment objFragment;

    //Activity
    private Activity activity;

    //endregion

    //region GLOBAL VARIABLES

    //Alert Pop up
    AlertDialog alertPopUp;

    //Datos del usuario
    private JSONObject jsDataUser;

    //endregion

    //region GLOBAL OBJECTS

    TextView[] valoresFin; //Valores de los inputs
    EditText inputs[]; //Inputs

    /**
     * inputs, valoresFin, inputIds, valorIds and precios are parallel arrays indexed by
     * denomination row and must all have the same length. inputs and valoresFin must already be
     * allocated before the popup opens, because it fills them in place.
     */
    int[] valorIds;
    int [] inputIds;
    int[] precios;

    //endregion

    public void impresionEntregaCuadreCaja(String empresa, String fecha, String hora, String puntoVenta, String valor, String usuario, String imei, String faltantes){

        try {

            String result = BluetoothUtilPrinter.center(empresa) + "\n";
            result += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_pago)) + "\n";
            result += BluetoothUtilPrinter.left("Fecha: " + fecha) + "\n";
            result += BluetoothUtilPrinter.left("Hora: " + hora) + "\n";
            result += BluetoothUtilPrinter.left("Usuario: " + usuario) + "\n";
            result += BluetoothUtilPrinter.left("Recibe: " + puntoVenta) + "\n";
            result += BluetoothUtilPrinter.left("Valor: " + valor) + "\n";
            result += BluetoothUtilPrinter.left("Faltantes: " + faltantes) + "\n";
            // These blank lines leave room for the signature above the line.
            result += BluetoothUtilPrinter.center(" ") + "\n" + "\n" + "\n";
            result += BluetoothUtilPrinter.center("____________________") + "\n" ;
            result += BluetoothUtilPrinter.center("Firma") + "\n"  + "\n";

            new ImprimirEntregaCuadreCajaAsyncTask().execute(new String[]{result});

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Builds the disbursement receipt text and sends it to the printer in a background task. Any
     * error is shown as an alert.
     */
    public void impresionDesembolsoCuadreCaja(String empresa, String fecha, String hora, String usuario, String puntoVenta, String valor, String imei){

        try {

            String result = BluetoothUtilPrinter.center(empresa) + "\n";
            result += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_entrega)) + "\n";
            result += BluetoothUtilPrinter.left("Fecha: " + fecha) + "\n";
            result += BluetoothUtilPrinter.left("Hora: " + hora) + "\n";
            result += BluetoothUtilPrinter.left("Usuario: " + usuario) + "\n";
            result += BluetoothUtilPrinter.left("Recibe: " + puntoVenta) + "\n";
            result += BluetoothUtilPrinter.left("Valor: " + valor) + "\n";
            // These blank lines leave room for the signature above the line.
            result += BluetoothUtilPrinter.left("") + "\n" + "\n" + "\n";
            result += BluetoothUtilPrinter.left("____________________") + "\n" ;
            result += BluetoothUtilPrinter.left("Firma") + "\n"  + "\n";

            new ImprimirDesembolsoCuadreCajaAsyncTask().execute(new String[]{result});

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    //region INTERNAL METHODS

    public void refreshLayout() {
        // Hides the confirmation forms and clears every field. Which summary card is hidden
        // depends on the display type.
        try {
            //Ocultar form confirmar entrega
            objFragment.cvRecaudoCaja.setVisibility(View.GONE);
            objFragment.cvProvisionCaja.setVisibility(View.GONE);

            objFragment.edtValor.setText("");
            objFragment.edtToken.setText("");

            //Olvidar
            objFragment.txtSolicita.setText("");
            objFragment.txtEntrega.setText("");
            objFragment.txtRecibe.setText("");
            objFragment.txtValorEnvio.setText("");
            objFragment.txtValorEntrega.setText("");
            objFragment.txtFechaPerdida.setText("");
            objFragment.txtIdSolicitud.setText("");

            //Perdida
            objFragment.edtTokenPerdida.setText("");
            if (Constants.DISPLAY_MONITOR){
                objFragment.cvResumenPremio.setVisibility(View.GONE);
                objFragment.cvResumenTotalD2.setVisibility(View.GONE);
            }else {
                objFragment.cvResumenTotal.setVisibility(View.GONE);
            }

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_fail_refresh_form));
        }
    }

    public void showPopupArqueoCaja(final String sbNombre, final String dtAgencia, final String tiCajaTotal){
        System.out.println( "entro dbValorRecibir < dbValorTotal >>>> " );

        //ALERT DIALOG
        AlertDialog.Builder alertBuilder = null;
        alertBuilder = new AlertDialog.Builder(objFragment.context);

        //Custom Alert Dialog
        AlertDialog.Builder b;
        // The D2 display uses its own dialog theme; D3 uses the default builder.
        if (Constants.DISPLAY_MONITOR) {
            b = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemeD2);
        } else {
            //DISPLAY D3
            b = alertBuilder;
        }

        //Layout View to Alert Popup
        LayoutInflater li = objFragment.getLayoutInflater(null);
        final long time = System.currentTimeMillis();
        final View view = li.inflate(R.layout.popup_arqueo_caja, null);

        //FIELDS POPUP
        final Button btnCerrarArqueo = (Button) view.findViewById(R.id.btnCerrarArqueo);
        final TextView tvFechaArqueo = (TextView) view.findViewById(R.id.tvfechaArqueo);
        final TextView tvHoraArqueo = (TextView) view.findViewById(R.id.tvhoraArqueo);
        final TextView tvAgenciaArqueo = (TextView) view.findViewById(R.id.tvagenciaArqueo);
        final TextView tvVendedorArqueo = (TextView) view.findViewById(R.id.tvvendedorArqueo);
        final TextView tvTotalCaja= (TextView) view.findViewById(R.id.tvTotalCaja);
        final TextView tvDiferenciaArqueo = (TextView) view.findViewById(R.id.tvDiferenciaArqueo);
        final TextView tvTotalEfectivo = (TextView) view.findViewById(R.id.tvTotalEfectivo);
        final Button btnImprimir = (Button) view.findViewById(R.id.btnImprimirArqueo);

        EditText inputInicial = (EditText) view.findViewById(R.id.input1);
        inputInicial.requestFocus();

        tvFechaArqueo.setText(Utilities.getDate());
        tvHoraArqueo.setText(Utilities.getHora());
        tvAgenciaArqueo.setText(dtAgencia);
        tvVendedorArqueo.setText(sbNombre);
        tvTotalCaja.setText(Utilities.formatDoubleDosDecimales(Double.parseDouble(tiCajaTotal)));
        tvTotalEfectivo.setText("0.00");

        String totalEfectivo = tvTotalEfectivo.getText().toString();
        String diferencia = "0";

        if(!totalEfectivo.isEmpty()) {
            if (Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")) <= 0) {
                diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo.replace(",", "")) + Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")));
            } else {
                diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo.replace(",", "")) - Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")));
            }
        }
        else
        {
            diferencia = tiCajaTotal;
        }

        tvDiferenciaArqueo.setText(diferencia);

        if (!diferencia.equals("0")) {
            tvDiferenciaArqueo.setTextColor( ContextCompat.getColor( objFragment.getContext(), R.color.colorRed ) );
        }

        for (int i = 0; i < inputs.length; i++) {

            final int rowIndex = i;

            System.out.println("=estoy ingresan==========>");


            // The arrays are rebound to the views of this popup on every opening, so they always
            // point at the dialog most recently shown.
            inputs[i] = (EditText) view.findViewById(inputIds[i]);
            valoresFin[i] = (TextView) view.findViewById(valorIds[i]);

            //CADA VEZ QUE SE MODIFIQUE ALGO EN EL INPUT SE ACTUALIZA EL TEXTVIEW DE VALOR
            inputs[i].addTextChangedListener(new TextWatcher() {

                // Each row's watcher has its own total. It is written in onTextChanged and then
                // read in afterTextChanged of the same edit.
                Double totalCaja = 0.0;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){
                    // Marking the row "-" before every edit matters: if the new text is empty or
                    // "0", onTextChanged leaves it as "-", so the row is skipped in the sum and
                    // printed as a zero amount.
                    valoresFin[rowIndex].setText("-");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //VALIDACION DE CANTIDAD DE CHARS EL EDIT TEXT
                    if (s.length() >0 && !"0".equals( inputs[rowIndex].getText().toString())){

                        // The row value is the typed quantity times that row's price. For example,
                        // 3 notes at a price of 500 give 1500.00.
                        valoresFin[rowIndex].setText(
                                String.valueOf(
                                        Utilities.formatDoubleDosDecimales( Double.parseDouble( inputs[rowIndex].getText().toString()) * precios[rowIndex])
                                )
                        );
                    }

                    String num = s.toString();

                    //VALIDACION DE SI EL NUMERO EMPIEZA CON 0 PERO NO ES "0"
                    if ( !num.isEmpty() && num.startsWith("0") && num.length() >1) {

                        String resultado = num.substring(1);
                        inputs[rowIndex].setText(resultado);

                    }

                    // The total is rebuilt from every row, not only the edited one, so it stays
                    // right whichever input changed. Commas are stripped before parsing because
                    // the formatted values can carry them.
                    totalCaja = 0.0;
                    for (int j = 0; j<valoresFin.length;j++) {

                        String valorFinal = valoresFin[j].getText().toString();

                        if( !valorFinal.isEmpty() && !"-".equals( valorFinal ) ) {

                            valorFinal = valorFinal.replace(",","");

                            totalCaja += Double.parseDouble( valorFinal );


                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    tvTotalEfectivo.setText("");

                    tvTotalEfectivo.setText(String.valueOf(Utilities.formatDoubleDosDecimales(totalCaja)));

                    btnImprimir.setEnabled( true );
                    btnImprimir.setBackgroundColor(ContextCompat.getColor( objFragment.getContext(), R.color.colorPrimary ));

                    // Printing is allowed only while the counted cash is not zero.
                    if (totalCaja == 0)
                    {
                        btnImprimir.setEnabled( false );
                        btnImprimir.setBackgroundColor(ContextCompat.getColor( objFragment.getContext(), R.color.mdtp_done_text_color_dark_disabled ));
                    }

                    String totalEfectivo = tvTotalEfectivo.getText().toString();
                    String diferencia = tiCajaTotal;

                    if(!totalEfectivo.isEmpty())
                    {
                        if(Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")) <= 0){

                            totalEfectivo = totalEfectivo.replace(",","");
                            diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo) + Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")));
                        }else{

                            totalEfectivo = totalEfectivo.replace(",","");
                            diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo) - Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")));
                        }

                    }

                    tvDiferenciaArqueo.setText(diferencia);

                    // The difference is shown red unless its text is exactly "0.00".
                    tvDiferenciaArqueo.setTextColor( tvDiferenciaArqueo.getText().toString().equals("0.00") ? ContextCompat.getColor( objFragment.getContext(), R.color.mdtp_done_text_color_dark_disabled ) : ContextCompat.getColor( objFragment.getContext(), R.color.colorRed ) );
                }
            });

            //Evento cuando presionan ENTER en el input
            inputs[i].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {

                    // Enter on an empty input writes "0". That runs the watcher, which leaves the
                    // row at "-". Returning false lets the default key handling continue.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                        if(Utilities.isEmpty(inputs[rowIndex].getText().toString())){
                            inputs[rowIndex].setText("0");
                        }
                    }
                    return false;
                }
            });

        }



    b.setView(view);

            btnImprimir.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImpresionArqueo(tiCajaTotal, dtAgencia, sbNombre);
        }
    });

        btnCerrarArqueo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closing logs the count only when some cash was entered. The Back key at 373
                    // follows the same rule.
                    if (!tvTotalEfectivo.getText().toString().equals("0.00")){
                        logArqueoCaja execute = new logArqueoCaja();
                        execute.execute(sbNombre, dtAgencia, tiCajaTotal);
                    }

                    alertPopUp.dismiss();
                }
            });

        //SHOW ALERT
        alertPopUp = b.create();
        // Touching outside cannot close the dialog, so it closes only through the button or Back,
        // and both of those run the log check.
        alertPopUp.setCanceledOnTouchOutside(false);
        alertPopUp.show();

        if (Constants.DISPLAY_MONITOR) {

            //RESOLUCION del DISPALY D2
            int pgResolution = activity.getResources().getConfiguration().screenHeightDp;

            // On screens taller than 720 dp the window gets a fixed width of 500. Otherwise the
            // three column groups are reweighted 2 : 0.2 : 0.8.
            if (pgResolution > 720) {
                alertPopUp.getWindow().setLayout(500, pgResolution);
            } else {

                LinearLayout lnGroupTitlesArqueo = (LinearLayout) view.findViewById(R.id.lnGroupTitlesArqueo);
                LinearLayout lnGroupMoneyArqueo = (LinearLayout) view.findViewById(R.id.lnGroupMoneyArqueo);
                LinearLayout lnGroupValuesArqueo = (LinearLayout) view.findViewById(R.id.lnGroupValuesArqueo);

                lnGroupTitlesArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f ) );
                lnGroupMoneyArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f ) );
                lnGroupValuesArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f ) );
            }
        }



        alertPopUp.setOnKeyListener( new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!tvTotalEfectivo.getText().toString().equals("0.00")){
                    logArqueoCaja execute = new logArqueoCaja();
                    execute.execute(sbNombre, dtAgencia, tiCajaTotal);
                }

                alertPopUp.dismiss();
                Utilities.dismiss();
            }
            return false;
        }
    } );

        // The loading indicator is dismissed after a delay equal to the time spent building the
        // popup. Each long is cut to int before subtracting, but the difference is still correct
        // for short spans because int subtraction wraps.
        final long time2 = System.currentTimeMillis();
    cerrarCargando((int)time2 - (int)time);
}

/*
* Metodo que controla para que tiempo se debe cerar dialog cargando
* PARAMS:
* @param time milisegundos
* */
    public void cerrarCargando (int time){
    // A Handler built with no arguments uses the current thread's Looper, so this must be called
    // from a thread that has one, such as the UI thread.
    Handler handlerCargando = new Handler();

        handlerCargando.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utilities.dismiss();
                }
            }
            ,time);
}

/**
 * Prints the cash count receipt from the values currently in the popup, so the popup must have
 * been opened first. Any failure, including a missing header key, ends in an alert that shows the
 * exception message.
 */
public void ImpresionArqueo(String tiCajaTotal, String dtAgencia, String sbNombre){
    try {

        String resultado = new String();
        String empresa = new String();
        String imei = new String();

        // ENCABEZADO_2 is printed as the company line and ENCABEZADO_1 is printed first, above it.
        empresa = jsDataUser.getString("ENCABEZADO_2");
        imei = jsDataUser.getString("ENCABEZADO_1");

        DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        // This is 12-hour time with an AM/PM marker.
        DateFormat tmFormat = new SimpleDateFormat("hh:mm a");

        String dtFecha = dtFormat.format(System.currentTimeMillis());
        String tmHora = tmFormat.format(System.currentTimeMillis());

        System.out.println("dtFecha");
        System.out.println(dtFecha);

        resultado = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(imei)) + "\n";
        resultado += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(empresa)) + "\n"  + "\n";

        resultado += BluetoothUtilPrinter.left("Fecha:          " + dtFecha)  + "\n";
        resultado += BluetoothUtilPrinter.left("Hora:           " + tmHora)  + "\n";
        resultado += BluetoothUtilPrinter.left("Agencia:        " + dtAgencia) + "\n";
        resultado += BluetoothUtilPrinter.left("Vendedor:       " + sbNombre)   + "\n" + "\n";

        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Arqueo caja")) + "\n";


        resultado += BluetoothUtilPrinter.left("Denominacion  Cant     Valor") + "\n" ;


        String precio;
        String valorFinalString;
        String cantidadImprimir;
        String valorImprimir;
        Double totalEfectivo = 0.0;


        // The loop is bounded by precios, so inputs and valoresFin must have at least as many
        // entries.
        for (int i=0; i < precios.length; i++) {
            valorFinalString = valoresFin[i].getText().toString();
            cantidadImprimir = inputs[i].getText().toString();
            precio = String.valueOf(precios[i]);


            // A row still showing "-" counts as 0 in the sum and prints "-" in the value column.
            // An empty quantity prints as "0".
            valorFinalString = "-".equals(valorFinalString) ? "0" : valorFinalString ;
            valorImprimir = "0".equals(valorFinalString) ? "-" : valorFinalString ;

            cantidadImprimir = cantidadImprimir.isEmpty() ? "0" : cantidadImprimir;


            // The column widths of 8, 3 and 10 line up under the header at 436.
            resultado += BluetoothUtilPrinter.left("$   " + Utilities.padString(Utilities.formatDoubleDosDecimales(Double.parseDouble(precio)) , 8, " ", "L")+ "  " +Utilities.padString(cantidadImprimir, 3, " ", "L") + "   $ "  + Utilities.padString(valorImprimir , 10, " ", "L"))   + "\n";

            valorFinalString = valorFinalString.replace(",","");
            totalEfectivo += Double.parseDouble(valorFinalString);

            System.out.println("valor");
            System.out.println(valorFinalString);

            System.out.println("valorImprimir");
            System.out.println(valorImprimir);


        }

        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("--------------------------------")) + "\n" ;

        String diferenciaImprimir = "0";

        if (Double.parseDouble(tiCajaTotal) <= 0){
            diferenciaImprimir =  Utilities.formatDoubleDosDecimales(totalEfectivo + Double.parseDouble(tiCajaTotal));
        }else{
            diferenciaImprimir =   Utilities.formatDoubleDosDecimales(totalEfectivo - Double.parseDouble(tiCajaTotal));
        }

        // Commas are removed so the value can be parsed again at 487.
        diferenciaImprimir = diferenciaImprimir.replaceAll(",", "");


        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Total efectivo...   $") + Utilities.padString(Utilities.formatDoubleDosDecimales(totalEfectivo) , 11, " ", "L"))   + "\n";
        resultado += BluetoothUtilPrinter.left("Total caja ......   $") +Utilities.padString(Utilities.formatDoubleDosDecimales(Double.parseDouble(tiCajaTotal)) , 11, " ", "L") + "\n";
        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Diferencia ......   $") + Utilities.padString( Utilities.formatDoubleDosDecimales(Double.parseDouble(diferenciaImprimir)) , 11, " ", "L"))   + "\n" ;
        resultado += BluetoothUtilPrinter.center(" \n");
        resultado += BluetoothUtilPrinter.center(" \n");
        resultado += BluetoothUtilPrinter.center(" \n");
        System.out.println(resultado);

        new ImprimirCuadreCajaAsyncTask().execute(new String[]{resultado, ""});

    } catch (Exception e) {
        Utilities.showAlertDialog(objFragment.context, e.getMessage());
    }
}

}
