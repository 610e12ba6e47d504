// Stand-in for com.playtechla.bluetoothlink (receipt-printer library): the printer connection's state.
package com.playtechla.bluetoothlink.service;

public class ConectThread {
    public static boolean conected;
}
