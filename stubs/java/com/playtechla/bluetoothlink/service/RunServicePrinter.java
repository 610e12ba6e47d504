// Stand-in for com.playtechla.bluetoothlink (receipt-printer library): the printer service. It
// listens for the app's broadcasts "print" (extra "printData"), "restartThread" and "closeThread"
// and writes what is printed through Printer.write (printer.txt in the files directory, and the log).
package com.playtechla.bluetoothlink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.playtechla.bluetoothlink.Printer;

public class RunServicePrinter {

    private final Context context;
    private final String mac;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("print".equals(action)) {
                byte[] data = intent.getByteArrayExtra("printData");
                try {
                    if (data != null) Printer.write(context, data, "");
                } catch (Exception e) {
                    Log.e("printer", "print failed", e);
                }
            } else if ("restartThread".equals(action)) {
                ConectThread.conected = BluetoothService.isRunning;
            } else if ("closeThread".equals(action)) {
                ConectThread.conected = false;
            }
        }
    };

    public RunServicePrinter(Context context, String mac) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.mac = mac;
    }

    public void start() {
        IntentFilter filter = new IntentFilter("print");
        filter.addAction("restartThread");
        filter.addAction("closeThread");
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(receiver, filter);
        BluetoothService.isRunning = true;
        ConectThread.conected = true;
        Log.i("printer", "printer service started for " + mac);
    }

    public void stop() {
        BluetoothService.isRunning = false;
        ConectThread.conected = false;
        context.unregisterReceiver(receiver);
    }
}
