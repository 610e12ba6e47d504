/*
 * Fills a RecyclerView with the adapter's bonded devices. A tap stores the device's name and
 * address in the default shared preferences and closes the screen.
 */
package co.bralevo.caribbean.help;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.DevicesBluetoothAdapter;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices; the chosen one is saved as the receipt printer (PRINTER,
 * MAC_PRINTER), which ConfiguracionActivity shows again when it resumes.
 */
public class BTDeviceList extends AppCompatActivity implements DevicesBluetoothAdapter.OnItemClickListener {

    private ArrayList<BluetoothDevice> lstDispositivos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_devices);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth; the alert is shown but the empty list
        // is still built.
        if (mBluetoothAdapter == null) {
            Utilities.showAlertDialog(this, "Error bluetooth");
        } else {
            // Only already-paired devices are listed; nothing is discovered, and the list is a
            // snapshot taken in onCreate.
            lstDispositivos.addAll(mBluetoothAdapter.getBondedDevices());
        }

        RecyclerView rvDevices = findViewById(R.id.rvDevicesBluetooth);
        // The adapter gets this same list, so the position passed to onItemClick indexes
        // lstDispositivos directly.
        DevicesBluetoothAdapter objAdapter = new DevicesBluetoothAdapter(this, lstDispositivos);
        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        rvDevices.setAdapter(objAdapter);
        objAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(DevicesBluetoothAdapter.ViewHolder holder, int position) {
        BluetoothDevice device = lstDispositivos.get(position);
        SharedPreferences.Editor objEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        objEditor.putString("PRINTER", device.getName());
        objEditor.putString("MAC_PRINTER", device.getAddress());
        // commit writes synchronously, so the values are saved before finish and the screen
        // resuming underneath can read them.
        objEditor.commit();
        finish();
    }
}
