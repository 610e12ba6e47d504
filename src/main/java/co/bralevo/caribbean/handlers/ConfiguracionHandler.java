/*
 * Runs a settings screen that moves the server address, port, licence, printer and second-display
 * switch between the default shared preferences and the activity's fields, and handles Bluetooth
 * printer pairing. Clicks arrive through onClick. The printer path either opens BTDeviceList once
 * location permissions are granted, or, through abrirBluetooth, lets mReceiver collect discovered
 * devices that showPopupDevices lists for pairing. sbMacPrinter and sbNombrePrinter are shared by
 * pairing, mPairReceiver and validateSaveConfig. The constructor writes into the activity's views,
 * so those views must exist before the handler is built.
 */
package co.bralevo.caribbean.handlers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.ConfiguracionActivity;
import co.bralevo.caribbean.adapters.DevicesBluetoothAdapter;
import co.bralevo.caribbean.help.BTDeviceList;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.ScreenManager;
import co.bralevo.caribbean.help.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ConfiguracionHandler implements DevicesBluetoothAdapter.OnItemClickListener, View.OnClickListener{

    private ConfiguracionActivity objActivity;
    /**
     * MAC of the chosen printer, taken from preferences, set by pairDevice, cleared by
     * unpairDevice and overwritten from etMac when saving; an empty string means no printer.
     */
    public String sbMacPrinter;
    /**
     * Popup listing discovered devices; it is cancelled after an item click and after a bond-state
     * broadcast.
     */
    private AlertDialog alertDevices;
    public String sbNombrePrinter;
    /**
     * Validation result in validateSaveConfig; it starts true and becomes false when a required
     * field is empty.
     */
    private boolean blState;
    /**
     * Devices found in the current discovery run; mReceiver builds it, and the same object is
     * handed to the list adapter, so adapter positions index into it in onItemClick.
     */
    private ArrayList<BluetoothDevice> objListaDispositvos;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Singleton that loadData initialises and then asks for the number of attached displays.
     */
    private ScreenManager screenManager = ScreenManager.getInstance();

    /**
     * Loading here means the fields already show the stored values as soon as the handler exists.
     */
    public ConfiguracionHandler(ConfiguracionActivity objActivity) {
        this.objActivity = objActivity;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the search card and the printer field share one branch.
        switch (v.getId()){
            case R.id.btnSaveConfig:
                validateSaveConfig();
                break;
            case R.id.cvSearchDevice:
            case R.id.etPrinter:
                // When DISPLAY_MONITOR is set, a chooser between USB and Bluetooth appears first;
                // otherwise the code goes straight to Bluetooth pairing.
                if(Constants.DISPLAY_MONITOR)
                    showPopupBluetooth();
                else
                    pairPrinter();
                break;
            case R.id.switchPizarra:
                activarPizarra();
                break;
        }
    }

    /**
     * Asks for confirmation only when the switch has just been turned on; turning it off needs
     * none. The choice is persisted only later, by validateSaveConfig.
     */
    public void activarPizarra(){

        if (objActivity.switchP.isChecked()) {

            AlertDialog.Builder dialogo;
            if (Constants.DISPLAY_MONITOR) {
                // When DISPLAY_MONITOR is set, dialogs use a dedicated style; the same choice
                // appears in every dialog builder in this class.
                dialogo = new AlertDialog.Builder(this.objActivity.context, R.style.DialogSwitchPizarra);
            } else {
                dialogo = new AlertDialog.Builder(this.objActivity.context);
            }
            TextView textView = new TextView(objActivity.context);
            textView.setText(this.objActivity.context.getString(R.string.msj_activar_pizarra));
            textView.setTextSize(25);
            textView.setPadding(30,10,30,10);

            dialogo.setView(textView)
                    .setTitle(this.objActivity.context.getString(R.string.app_name))
                    .setIcon(R.mipmap.icon_caribbean)
                    .setCancelable(false)
                    .setNegativeButton(this.objActivity.context.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel undoes the toggle, so the switch stays on only after an
                            // explicit accept.
                            objActivity.switchP.setChecked(false);
                        }
                    }).setPositiveButton(this.objActivity.context.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            objActivity.switchP.setChecked(true);
                    }
                    });

            AlertDialog alertDialog = dialogo.create();
            // Together with setCancelable(false), this forces a button press, so one of the two
            // listeners always settles the switch state.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Chooser dialog: the positive button hands off to Utilities.findDevice for a USB printer, and
     * the negative one starts Bluetooth pairing.
     */
    private void showPopupBluetooth() {
        AlertDialog.Builder dialogobuilder;
        if (Constants.DISPLAY_MONITOR) {
            dialogobuilder = new AlertDialog.Builder(this.objActivity.context, R.style.CustomDialogTheme);
        } else {
            dialogobuilder = new AlertDialog.Builder(this.objActivity.context);
        }
        View view = this.objActivity.getLayoutInflater().inflate(R.layout.popup_bluetooth, null);
        dialogobuilder.setView(view).setPositiveButton(this.objActivity.getString(R.string.lbl_usb_pair), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Utilities.findDevice(objActivity.context);
            }
        }).setNegativeButton(this.objActivity.getString(R.string.lbl_bluetooth_pair), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              pairPrinter();
            }
        });

        AlertDialog alert = dialogobuilder.create();
        alert.show();

    }

    /**
     * Reads each key with a fallback: IP falls back to a fixed host, PORT to "20102", and the rest
     * to an empty string.
     */
    private void loadData() {
        SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(objActivity.context);
        String sbIp = objShared.getString("IP", "pos-server.example");
        String sbPuerto = objShared.getString("PORT", "20102");
        String sbLiencia = objShared.getString("LICENCIA", "");
        // The second-display setting is stored as the text "true" or "false" under the key
        // "false", the same key validateSaveConfig writes.
        String sbActivarPizarra = objShared.getString("false", "");
        sbMacPrinter = objShared.getString("MAC_PRINTER", "");
        sbNombrePrinter = objShared.getString("PRINTER", "");
        System.out.println("objShared.getString(Constants.BL_PIZARRA, ");
        System.out.println(objShared.getString("false", ""));


        objActivity.etIp.setText(sbIp);
        objActivity.etPuerto.setText(sbPuerto);
        objActivity.etLicencia.setText(sbLiencia);
        objActivity.etPrinter.setText(sbNombrePrinter);

        // The switch is shown only when more than one display is reported. For example, a phone
        // plus a customer screen gives 2, so the switch becomes visible and is checked if the
        // stored text is exactly "true"; with a single display it stays hidden.
        screenManager.init(objActivity.getApplicationContext());
        if (screenManager.getDisplays().length > 1) {
            objActivity.showSwitchPizarra.setVisibility(View.VISIBLE);
            objActivity.switchP.setChecked(sbActivarPizarra.equals("true")?true:false);
        }

    }

    /**
     * IP and port are required. Both are checked before giving up, so each empty one shows its own
     * field error at the same time. The licence may be empty.
     */
    private void validateSaveConfig() {
        String msg = objActivity.getString(R.string.msj_proceso_exitoso);
        blState = true;
        String sbIp = objActivity.etIp.getText().toString();
        String sbPuerto = objActivity.etPuerto.getText().toString();
        String sbLicencia = objActivity.etLicencia.getText().toString();
        sbNombrePrinter = objActivity.etPrinter.getText().toString();
        sbMacPrinter = objActivity.etMac.getText().toString();
        AlertDialog.Builder dialog;
        if (Constants.DISPLAY_MONITOR) {
            dialog = new AlertDialog.Builder(objActivity.context, R.style.CustomDialogTheme);
        } else {
            dialog = new AlertDialog.Builder(objActivity.context);
        }

        if (Utilities.isEmpty(sbIp)) {
            objActivity.etIp.setError(objActivity.getString(R.string.msj_campo_requerido));
            blState = false;
        }
        if (Utilities.isEmpty(sbPuerto)) {
            objActivity.etPuerto.setError(objActivity.getString(R.string.msj_campo_requerido));
            blState = false;
        }

        // A missing MAC does not block saving. It clears the printer name too, so a name is never
        // stored without a MAC, and it swaps the success text for a no-printer notice.
        if (Utilities.isEmpty(sbMacPrinter)) {
            msg = objActivity.getString(R.string.msj_no_printer);
            sbMacPrinter = "";
            sbNombrePrinter = "";
        }

        // Everything is written in one editor; commit() stores it synchronously before the
        // activity is closed.
        if (blState) {
            SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(objActivity.context);
            SharedPreferences.Editor objEditor = objShared.edit();
            objEditor.putString("IP", sbIp);
            objEditor.putString("PORT", sbPuerto);
            objEditor.putString("LICENCIA", sbLicencia);
            objEditor.putString("PRINTER", sbNombrePrinter);
            objEditor.putString("MAC_PRINTER", sbMacPrinter);
            // Saves the switch as "true" or "false" under the key "false", matching how loadData
            // reads it back.
            objEditor.putString("false", String.valueOf(objActivity.switchP.isChecked()));
            objEditor.commit();

            dialog.setMessage(msg)
                    .setTitle(objActivity.context.getString(R.string.app_name))
                    .setIcon(R.mipmap.icon_caribbean)
                    .setCancelable(false);
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
            // The message view is looked up after show(), once the dialog's content exists.
            if (Constants.DISPLAY_MONITOR)
                ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(26);

            // Closes the settings screen 1500 ms after the non-cancelable confirmation appears, so
            // the message stays up for 1.5 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    objActivity.finish();
                }
            }, 1500);
        }
    }

    /**
     * Both location permissions must already be granted to go on; if either is missing, both are
     * requested together.
     */
    private void pairPrinter() {
        // Opens the device list only when the location permissions are granted
        if(ContextCompat.checkSelfPermission(objActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission( objActivity, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED){
            // The actual device choice then happens in the BTDeviceList activity, not in this
            // handler's popup.
            Intent intent = new Intent(objActivity.context, BTDeviceList.class);
            objActivity.startActivity(intent);
        } else {
            // A single request with code 100 asks for both permissions, so the answer arrives in
            // onRequestPermissionsResult under that code.
            ActivityCompat.requestPermissions(objActivity, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 100);
        }
    }



    /**
     * Alternative discovery path: with no adapter it shows an error and stops; otherwise it
     * switches Bluetooth on if needed and scans with mReceiver.
     */
    private void abrirBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Utilities.showAlertDialog(objActivity.context, "Error bluetooth");
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            //Enciende el bluetooth
            mBluetoothAdapter.enable();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before startDiscovery so the discovery-started broadcast
        // creates the list before any found broadcast arrives.
        objActivity.registerReceiver(mReceiver, filter);
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Request code 100 matches pairPrinter; the request there carries both location permissions,
     * so a granted result is expected to have length 2 with both granted.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 100) {
            // Grant succeeds only if exactly two results came back and both were granted, matching
            // the two permissions requested in pairPrinter.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(objActivity.context, BTDeviceList.class);
                objActivity.context.startActivity(intent);
            } else {
                // shouldShowRequestPermissionRationale is false when the user has chosen not to be
                // asked again, so that branch shows a toast instead of only logging.
                if (ActivityCompat.shouldShowRequestPermissionRationale(objActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {   //verfiicar si muestra preguntar permisi9o.
                    System.out.println("PREGUNTAR DE NUEVO");
                } else {
                    Toast.makeText(objActivity, "Habilite permiso de camara en la configuracion", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Create a BroadcastReceiver for ACTION_FOUND
    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // Each discovery start replaces the list, dropping devices from earlier runs, and
                // shows a progress message until the run ends.
                objListaDispositvos = new ArrayList<>();
                Utilities.showMessageProgress(objActivity.context, objActivity.getString(R.string.load_search_devices));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {  //Si termino la busqueda muestra la lista
                // The end of a run closes the progress message and opens the device popup, once
                // per run.
                Utilities.dismiss();
                showPopupDevices();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {  //Cuando encuentra un dispositivo
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);  //  el dispositivo
                objListaDispositvos.add(bluetoothDevice);  //Lo añadimos a la lista
                // Shows the device name, or the MAC when the name is null or blank; for example, a
                // name of "  " shows the address instead.
                Toast.makeText( objActivity.context, bluetoothDevice.getName()!=null && !bluetoothDevice.getName().trim().equals("") ?bluetoothDevice.getName() : bluetoothDevice.getAddress(), Toast.LENGTH_SHORT).show(); //Muestra en la parte inferior
            }
        }
    };

    private void showPopupDevices() {
        // Registers mPairReceiver each time the popup opens, so bond changes from a later item
        // click reach it.
        blState = true;
        //Para cada cambio de estado del bluetooth lo borde a mi mPairReceiver para verificar su estado//
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        objActivity.registerReceiver(mPairReceiver, intent);
        AlertDialog.Builder dialogobuilder;
        if (Constants.DISPLAY_MONITOR) {
            dialogobuilder = new AlertDialog.Builder(objActivity.context, R.style.CustomDialogTheme);
        } else {
            dialogobuilder = new AlertDialog.Builder(objActivity.context);
        }
        LayoutInflater inflater = objActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_devices, null);
        RecyclerView rvDevices = view.findViewById(R.id.rvDevicesBluetooth);

        // The adapter gets the same list instance, so position n in the list view is
        // objListaDispositvos.get(n).
        DevicesBluetoothAdapter objAdapter = new DevicesBluetoothAdapter(objActivity.context, objListaDispositvos);

        rvDevices.setAdapter(objAdapter);
        rvDevices.setLayoutManager(new LinearLayoutManager(objActivity.context));
        // Row clicks come back to this handler's onItemClick.
        objAdapter.setOnItemClickListener(this);

        dialogobuilder.setView(view);
        alertDevices = dialogobuilder.create();
        alertDevices.show();
    }

    // Create a BroadcastReceiver for ACTION_BOND_STATE_CHANGED
    public final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {  //Cuando el estado del Bluethoot cambia se ejecuta el metodo no dice que estado
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);  //el nuevo stado
                final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);  //el estado anterior
                // Only two transitions change the UI. Bonding to bonded shows the name pairDevice
                // stored, and bonded to none clears the field. Any other change, such as bonding
                // to none after a failed pairing, leaves the field as it is but still closes the
                // popup.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) { //Si el nuevo estado es BONDED que es vincualdo y la anterio BONDING que es cuando se esta estblecinedo la coanecion.
                    objActivity.etPrinter.setText(sbNombrePrinter);
                    Toast.makeText(objActivity.context, objActivity.getString(R.string.msj_device_connect), Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    objActivity.etPrinter.setText(null);
                    Toast.makeText(objActivity.context, objActivity.getString(R.string.msj_device_no_connect), Toast.LENGTH_SHORT).show();
                }
                if (alertDevices != null)
                    alertDevices.cancel();
            }
        }
    };

    // Calls the hidden createBond method through reflection
    private void pairDevice(BluetoothDevice device) {
        // createBond is reached through reflection. The name and MAC are stored only if the invoke
        // does not throw; on any exception the trace is printed and the previous selection stays.
        // The bond result arrives later through mPairReceiver.
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            sbMacPrinter = device.getAddress();
            sbNombrePrinter = device.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeBond is called the same way and clears the stored selection; mPairReceiver later
     * clears the printer field on the bonded-to-none broadcast.
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
            sbMacPrinter = "";
            sbNombrePrinter = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Toggles the tapped device: a bonded one is unpaired and any other is paired. The popup is
     * closed here at once and is cancelled again by mPairReceiver when the bond state changes.
     */
    @Override
    public void onItemClick(DevicesBluetoothAdapter.ViewHolder holder, int position) {
        BluetoothDevice device = objListaDispositvos.get(position);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            unpairDevice(device);
        } else {
            pairDevice(device);
        }
        if (alertDevices != null)
            alertDevices.cancel();
    }



}
