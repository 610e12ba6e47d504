// Stand-in for com.playtechla.bluetoothlink (receipt-printer library): the printer service's state.
package com.playtechla.bluetoothlink.service;

public class BluetoothService {
    public static boolean isRunning;
}
