/*
 * Shows the printer configuration screen: onCreate inflates the layout and toolbar, then init
 * binds the views and hands clicks on the save button, search card, printer field and switch, plus
 * permission results, to one ConfiguracionHandler. Each onResume refills the printer field either
 * from the currently detected device or from the name and MAC saved in the default shared
 * preferences, chosen by the saved BLUE_OR_USB value.
 */
package co.bralevo.caribbean.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.ConfiguracionHandler;
import co.bralevo.caribbean.help.ScreenManager;
import co.bralevo.caribbean.help.Utilities;

public class ConfiguracionActivity extends AppCompatActivity {

    private ScreenManager screenManager = ScreenManager.getInstance();
    public Context context;

    public EditText etIp, etPuerto, etLicencia, etPrinter, etMac;
    public Switch switchP;
    public LinearLayout showSwitchPizarra;
    public Button btnGuardar;
    public CardView cvBuscar;

    /**
     * Built in init with this activity; it receives the clicks of four views and the forwarded
     * permission results.
     */
    ConfiguracionHandler objHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(co.bralevo.caribbean.R.layout.activity_configuracion);
        Toolbar toolbar = (Toolbar) findViewById(co.bralevo.caribbean.R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // init must run here, before onResume, because onResume writes into etPrinter and passes
        // context, and both are assigned in init.
        init();
    }


    private void init() {

        context = this;

        etIp = (EditText) findViewById(R.id.etIp);
        etPuerto = (EditText) findViewById(R.id.etPuerto);
        etLicencia = (EditText) findViewById(R.id.etLicencia);
        etPrinter = (EditText) findViewById(R.id.etPrinter);
        etMac = (EditText) findViewById(R.id.etMac);
        switchP = (Switch) findViewById(R.id.switchPizarra);
        showSwitchPizarra = (LinearLayout) findViewById(R.id.showSwitchPizarra);
        btnGuardar = (Button) findViewById(R.id.btnSaveConfig);
        cvBuscar = (CardView) findViewById(R.id.cvSearchDevice);

        objHandler = new ConfiguracionHandler(this);

        btnGuardar.setOnClickListener(objHandler);
        cvBuscar.setOnClickListener(objHandler);
        etPrinter.setOnClickListener(objHandler);
        switchP.setOnClickListener(objHandler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to the handler; super is not called.
        objHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onResume() {


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        String printer = prefs.getString("PRINTER", "");
        String printerMac = prefs.getString("MAC_PRINTER", "");
        String bluetoothOrUsb = prefs.getString("BLUE_OR_USB", "");
        String deviceName = Utilities.findDevice(this.context);

        // Spaces are stripped only for the comparisons below; both matching branches call
        // findDevice again, so the field shows the unstripped name.
        deviceName = deviceName.replace(" ", "");

        // Example: a detected "USB POS Printer" with BLUE_OR_USB "inicial" becomes
        // "USBPOSPrinter", takes the second branch and is shown as detected. Only the last branch
        // fills etMac.
        if (!deviceName.equals("") && bluetoothOrUsb.equals("false")  ){

            deviceName = Utilities.findDevice(this.context);
            etPrinter.setText(deviceName);

        }else if( bluetoothOrUsb.equals("inicial") && deviceName.equals("USBPOSPrinter")) {
            deviceName = Utilities.findDevice(this.context);
            etPrinter.setText(deviceName);
        }else{
            etPrinter.setText(printer);
            etMac.setText(printerMac);
        }


        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home-up arrow is handled like Back, yet the superclass result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
