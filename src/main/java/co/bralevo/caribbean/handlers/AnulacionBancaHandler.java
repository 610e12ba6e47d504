/*
 * Handles the buttons of a ticket screen: annulling a ticket by its series, querying a typed
 * ticket, querying the last ticket of the user's own series, and opening the barcode scanner. Each
 * server action reads the user code and session id from the JSON kept in preferences, builds a
 * delimited transaction string and sends it on an AsyncTask. The background step returns either
 * the server's reply or the exception it caught; onPostExecute passes that to
 * MessageError.validateTypeError, shows any message, and otherwise hands the text to a procesar
 * method. Query replies are split with Parser into dates, a list of plays and a product list,
 * which are shown in ConsultaBancaPopup.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.dialogs.ConsultaBancaPopup;
import co.bralevo.caribbean.fragments.AnulacionBancaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Banca;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the fragment's views; it reads and writes the fragment's etSerie
 * field and uses the fragment's context for every dialog.
 */
public class AnulacionBancaHandler implements View.OnClickListener {

    public static final String TAG = "AnulacionBanca.Handler";

    private Activity   activity;
    private AnulacionBancaFragment objFragment;
    /**
     * Set in the constructor and replaced by each query action; the tasks read CODIGO_USUARIO and
     * ID_SESSION from it on their background thread.
     */
    private JSONObject jsDataUser;                   // Los datos del usuario

    /**
     * If reading or parsing the preferences fails, an alert is shown and jsDataUser stays null
     * until consultarBanca or consultarUltimaBanca reads it again.
     */
    public AnulacionBancaHandler(AnulacionBancaFragment objFragment){

        try{
            this.objFragment  = objFragment;
            this.activity     = objFragment.getActivity();
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            this.jsDataUser   = new JSONObject(sbDataUser);

        }catch( Exception e ){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {

        // Only these four view ids act; clicks from any other view fall through and do nothing.
        switch (view.getId()) {

            case R.id.btnAnularBanca:
                anularBanca();
                break;

            case R.id.btnConsultarBanca:
                consultarBanca();
                break;

            case R.id.btnConsultarUltimaBanca:
                consultarUltimaBanca();
                break;

            case R.id.ivScanCodeAnular:
                showCamDevice();
                break;
        }

    }

    private void anularBanca(){
        try {
            String sbSerie = objFragment.etSerie.getText().toString();

            // An empty series only marks the field with an error; nothing is sent.
            if( Utilities.isEmpty( sbSerie ) ){
                objFragment.etSerie.setError(objFragment.getString(R.string.msj_campo_requerido));
            }else{
                new AnularBancaAsyncTask().execute( sbSerie );
            }
        } catch( Exception e ) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * The series field is cleared only on success; on failure it keeps its text and the server's
     * description is shown.
     */
    private void procesarAnulacion(String sbResponse) throws AppException{
         try{
            MessageError messageError = new MessageError(sbResponse);

            if( messageError.esExitosa() ){
                objFragment.etSerie.setText(null);
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            }else{
                Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
            }

        }catch( Exception e ){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Reads the user data again before validating the typed code, so the query uses the session
     * currently saved in preferences.
     */
    public void consultarBanca(){

        try {

            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);

            String sbCodigo = objFragment.etSerie.getText().toString();

            verifyConsultarBanca(sbCodigo);

        } catch (Exception e) {
            Log.e(TAG, "Error en consultarBanca(), ERROR => " + e.toString());
        }
    }
    /**
     * Takes the code as a parameter rather than reading the field, so it can be called with any
     * value; an empty one only marks etSerie with an error.
     */
    public void verifyConsultarBanca(String sbCodigo ){

        try {

            if (Utilities.isEmpty(sbCodigo)) {
                objFragment.etSerie.setError(objFragment.getString(R.string.msj_campo_requerido));
            } else {

                new ConsultarBancaTask().execute( sbCodigo);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error en consultarBanca(), ERROR => " + e.toString());
        }
    }
    /**
     * Queries using the series stored under SERIE in the user data, not the typed one; a missing
     * key throws JSONException, which is only logged.
     */
    public void consultarUltimaBanca() {
        try{
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser   = new JSONObject(sbDataUser);
            String serie = jsDataUser.getString("SERIE");

            new ConsultarUltimaBancaTask().execute(serie);

        } catch (Exception e) {
            Log.e(TAG, "Error en consultarBanca(), ERROR => " + e.toString());
        }
    }
    /**
     * Expects the reply split by SEPARADOR_REGISTRO into a leading token, purchase date, payment
     * date, a play list and a product list. Each list is split by SEPARADOR_LINEA with its first
     * token skipped, and each play by SEPARADOR_CAMPO into number, value, play type and product.
     * Products are joined with ", ", e.g. tokens x, A, B, C give "A, B, C".
     */
    private void procesarConsulta(String sbResponse, String sbSerie) throws AppException{
        try {
            MessageError messageError  = new MessageError(sbResponse);

            if( messageError.esExitosa() ) {
                // The field shows the code that was queried, not a value taken from the reply.
                objFragment.etSerie.setText( sbSerie );
                Parser   prsRespuesta    = new Parser(sbResponse,Constants.SEPARADOR_REGISTRO);
                          prsRespuesta.nextString(); // Se  le debe agregar este, para que tome el 0, que es como viene en la posicion 0

                String   sbFechaCompra   = prsRespuesta.nextString();
                String   sbFechaPago     = prsRespuesta.nextString();

                Parser prsListaJugadas = new Parser( prsRespuesta.nextString(), Constants.SEPARADOR_LINEA);
                       // The first token of the play list is skipped before the plays are read.
                       prsListaJugadas.nextString();
                String sbNumero;
                String sbValor;
                String sbTipoJugada;
                String sbProducto;

                List<Banca> lsbanca    = new ArrayList<>();

                while(prsListaJugadas.hasMoreTokens()){

                    Parser prsJugada = new Parser( prsListaJugadas.nextString(), Constants.SEPARADOR_CAMPO);

                    sbNumero       = prsJugada.nextString();
                    sbValor        = prsJugada.nextString();
                    // The play type is read only to advance to the product field; each Banca gets
                    // number, value and product.
                    sbTipoJugada   = prsJugada.nextString();
                    sbProducto     = prsJugada.nextString();

                    Banca banca = new Banca();
                    banca.setNumero(sbNumero);
                    banca.setValor(sbValor);
                    banca.setProducto(sbProducto);

                    lsbanca.add(banca);
                }

                Parser prsProducto = new Parser( prsRespuesta.nextString(), Constants.SEPARADOR_LINEA);
                       prsProducto.nextString();
                // The first product is taken before the loop so the joined text has no leading
                // separator.
                String sbRegistro = prsProducto.nextString();

                String sbCadena;
                while( prsProducto.hasMoreTokens() ) {
                    sbCadena = prsProducto.nextString();
                    sbRegistro = sbRegistro + ", " + sbCadena;
                }
                //Mostrar el PopUp con el resultado de la consulta
                ConsultaBancaPopup customAlertDialog = new  ConsultaBancaPopup();
                customAlertDialog.setValues(sbSerie, sbFechaCompra, sbFechaPago, sbRegistro, lsbanca);
                customAlertDialog.show(objFragment.getFragmentManager(), "consultaBancaPopup");

            } else {
                Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
            }
        }catch(Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Same layout as procesarConsulta except that a series token follows the payment date; that
     * series from the reply, not the one requested, goes to the popup, and etSerie is left
     * unchanged.
     */
    private void procesarUltimaConsulta(String sbResponse, String sbSerie) throws AppException{
        try {
            MessageError messageError  = new MessageError(sbResponse);
            System.out.println("Respuesta >>>>");
            System.out.println(sbResponse);
            Log.e("RESPUESTA", sbResponse);

            if( messageError.esExitosa() ) {
                Parser   prsRespuesta    = new Parser(sbResponse,Constants.SEPARADOR_REGISTRO);
                prsRespuesta.nextString(); // Se  le debe agregar este, para que tome el 0, que es como viene en la posicion 0

                String sbFechaCompra   = prsRespuesta.nextString();
                String sbFechaPago     = prsRespuesta.nextString();
                String sbSerieRespuesta= prsRespuesta.nextString();
                Parser prsListaJugadas = new Parser( prsRespuesta.nextString(), Constants.SEPARADOR_LINEA);
                prsListaJugadas.nextString();
                String sbNumero;
                String sbValor;
                String sbTipoJugada;
                String sbProducto;

                List<Banca> lsbanca    = new ArrayList<>();

                while(prsListaJugadas.hasMoreTokens()){

                    Parser prsJugada = new Parser( prsListaJugadas.nextString(), Constants.SEPARADOR_CAMPO);

                    sbNumero       = prsJugada.nextString();
                    sbValor        = prsJugada.nextString();
                    sbTipoJugada   = prsJugada.nextString();
                    sbProducto     = prsJugada.nextString();

                    Banca banca = new Banca();
                    banca.setNumero(sbNumero);
                    banca.setValor(sbValor);
                    banca.setProducto(sbProducto);

                    lsbanca.add(banca);
                }

                Parser prsProducto = new Parser( prsRespuesta.nextString(), Constants.SEPARADOR_LINEA);
                prsProducto.nextString();
                String sbRegistro = prsProducto.nextString();

                String sbCadena;
                while( prsProducto.hasMoreTokens() ) {
                    sbCadena = prsProducto.nextString();
                    sbRegistro = sbRegistro + ", " + sbCadena;
                }
                //Mostrar el PopUp con el resultado de la consulta
                ConsultaBancaPopup customAlertDialog = new  ConsultaBancaPopup();
                customAlertDialog.setValues(sbSerieRespuesta, sbFechaCompra, sbFechaPago, sbRegistro, lsbanca);
                customAlertDialog.show(objFragment.getFragmentManager(), "consultaBancaPopup");

            } else {
                Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
            }
        }catch(Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }
    /**
     * Starts a ZXing scan accepting any barcode format, locked orientation and a beep, with
     * request code 2, so the scan result comes back to the activity's onActivityResult under that
     * code.
     */
    private void showCamDevice() {

        try {

            IntentIntegrator integrator = new IntentIntegrator( this.activity );
            integrator.setDesiredBarcodeFormats( IntentIntegrator.ALL_CODE_TYPES );
            integrator.setOrientationLocked( true );
            integrator.setBeepEnabled( true );
            integrator.setRequestCode( 2 );
            integrator.setPrompt("Ubique el c\u00f3digo QR dentro del recuadro");
            integrator.initiateScan();

        } catch (Exception ex) {
            Utilities.showAlertDialog(this.objFragment.context, ex.getMessage());
        }
    }
    /**
     * Sends transaction 340 to annul the series passed to execute.
     */
    private class AnularBancaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress( activity, activity.getString(R.string.load_autenticando) );
                }
            });
        }

        @Override
        protected Object doInBackground( String... params ) {

            Object              response    = null;

            try {
                Connection connection = new Connection( objFragment.context );

                String sbTransaction = "340";
                    sbTransaction += Constants.SEPARADOR_REGISTRO; // Separador Registro
                    sbTransaction += jsDataUser.getString( "CODIGO_USUARIO" );

                    sbTransaction += Constants.SEPARADOR_CAMPO; // Separador Campo
                    sbTransaction += jsDataUser.getString( "ID_SESSION" );

                    sbTransaction += Constants.SEPARADOR_CAMPO; // Separador Campo
                    sbTransaction += params[0];

                    sbTransaction += Constants.SEPARADOR_CAMPO; // Separador Campo
                    sbTransaction += jsDataUser.getString( "CODIGO_USUARIO" );

                response = connection.sendTransaction( sbTransaction );


            } catch( Exception e ){
                response = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute( Object response ) {
            try {

                // Closes the progress dialog opened in onPreExecute before any result is shown.
                Utilities.dismiss();

                // A non-empty message from validateTypeError is shown and the reply is not
                // processed.
                String sbMessage = MessageError.validateTypeError(response);

                if( !Utilities.isEmpty(sbMessage) ){
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                }else {
                    procesarAnulacion( response.toString() );
                }


            } catch( Exception e) {
                Utilities.showAlertDialog( objFragment.context, e.getMessage() );
            }
        }

    }

    /**
     * Queries one ticket with transaction 109059; sbCodigo is set in doInBackground and read in
     * onPostExecute, which AsyncTask runs after the background step has finished.
     */
    private class ConsultarBancaTask extends AsyncTask<String, Void, Object> {

        public String sbConsecutivo;
        public String sbCodigo;
        public String sbSerie;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress( activity, activity.getString(R.string.load_searching_ticket) );
                }
            });
        }

        @Override
        protected Object doInBackground( String... params ) {

            Object response = null;

            try {
                Connection connection = new Connection( objFragment.context );
                // Kept so the response step can show the queried code in etSerie.
                sbCodigo = params[0];

                String sbTransaction = "109059";
                       sbTransaction += Constants.SEPARADOR_REGISTRO;
                       sbTransaction += jsDataUser.getString( "CODIGO_USUARIO" );

                sbTransaction += Constants.SEPARADOR_CAMPO;
                sbTransaction += jsDataUser.getString( "ID_SESSION" );

                sbTransaction += Constants.SEPARADOR_CAMPO;
                sbTransaction += params[0];

                sbTransaction += Constants.SEPARADOR_CAMPO;
                // A fixed "A" is sent as the last field, after the code.
                sbTransaction += "A";

                response = connection.sendTransaction( sbTransaction );

            } catch( Exception e ){
                response = e;
            }

            return response;

        }

        @Override
        protected void onPostExecute( Object response ) {
            try {

                Utilities.dismiss();

                String sbMessage = MessageError.validateTypeError(response);

                if( !Utilities.isEmpty(sbMessage) ){
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                }else{
                    procesarConsulta( response.toString(), sbCodigo );
                }

            } catch( Exception e ) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }
    /**
     * Queries with transaction 109074, which has no trailing "A" field; sbSerie keeps the series
     * that was sent for the response step.
     */
    private class ConsultarUltimaBancaTask extends AsyncTask<String, Void, Object> {
        public String sbSerie;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress( activity, activity.getString(R.string.load_searching_ticket) );
                }
            });
        }

        @Override
        protected Object doInBackground( String... params ) {

            Object response = null;

            try {
                Connection connection = new Connection( objFragment.context );
                String sbTransaction = "109074";
                sbTransaction += Constants.SEPARADOR_REGISTRO;
                sbTransaction += jsDataUser.getString( "CODIGO_USUARIO" );

                sbTransaction += Constants.SEPARADOR_CAMPO;
                sbTransaction += jsDataUser.getString( "ID_SESSION" );

                sbTransaction += Constants.SEPARADOR_CAMPO;
                sbTransaction += params[0];
                // Stored during the background step; it is passed to procesarUltimaConsulta, which
                // displays the series from the reply instead.
                sbSerie = params[0];

                response = connection.sendTransaction( sbTransaction );

            } catch( Exception e ){
                response = e;
            }

            return response;

        }

        @Override
        protected void onPostExecute( Object response ) {
            try {

                Utilities.dismiss();

                // As in the other tasks, an exception or error reply produces a message and stops
                // here; only an empty message lets the reply be parsed.
                String sbMessage = MessageError.validateTypeError(response);

                if( !Utilities.isEmpty(sbMessage) ){
                    Utilities.showAlertDialog(objFragment.context, sbMessage);
                }else{
                   procesarUltimaConsulta( response.toString(), sbSerie );
                }

            } catch( Exception e ) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

}
