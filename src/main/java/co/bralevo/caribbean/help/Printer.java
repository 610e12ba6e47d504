/*
 * Sends text, optionally followed by a QR code, to a paired Bluetooth printer whose MAC address is
 * read from the default shared preferences under MAC_PRINTER. The single static method resolves
 * the device and opens an RFCOMM socket, trying insecure channel 1 first and then the SPP UUID. It
 * then writes the bytes and closes the socket and stream in a finally block. The last MAC read is
 * kept in a shared static field.
 */
package co.bralevo.caribbean.help;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import co.bralevo.caribbean.activities.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class Printer {

	/**
	 * Standard Bluetooth Serial Port Profile UUID, used only for the fallback socket.
	 */
	public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * Starts empty and is overwritten with the preference value on every print call.
	 */
	public static String sbMacPrinter = "";

	/**
	 * Metodo de impresion usando Bluetooth.
	 */

	public static Object print(final String stringPrint, final String qrText) throws Exception {
		OutputStream oStream = null;
		BluetoothSocket pSocket = null;
		
		try {
			try {
				sbMacPrinter = PreferenceManager.getDefaultSharedPreferences(MainActivity.context).getString("MAC_PRINTER", "");
				// With no printer configured it returns null without printing, the same value a
				// successful print returns.
				if (sbMacPrinter == null || sbMacPrinter.equals("")) {
					return null;
				}
				Log.d("BraleVoBluetooth", "Inicio de Impresora Bluetooth");
				try {
					// Looper.prepare throws if this thread already has a Looper, so a repeat call
					// on the same thread only logs here.
					Looper.prepare();
				} catch (Exception IOexceptionerror) {
					Log.d("SN", "LooperError:" + IOexceptionerror.getMessage());
				}
				Log.d("BralevoBluetooth", ":::: ENTRO A IMPRESION BLUETOOTH ::::");
				Log.d("BralevoBluetooth", "MAC IMPRESORA:: " + sbMacPrinter);
				Log.d("BralevoBluetooth", "Longitud Cadena:: " + stringPrint.length());
				Log.d("BralevoBluetooth", "Cadena:: " + stringPrint);
				BluetoothAdapter pBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				// Discovery is cancelled before connecting because an active scan slows RFCOMM
				// connections.
				if (pBluetoothAdapter.isDiscovering()) {
					Log.d("BralevoBluetooth", "Despues de isDiscovering");
					pBluetoothAdapter.cancelDiscovery();
				}
				BluetoothDevice pBluetoothDevice = pBluetoothAdapter.getRemoteDevice(sbMacPrinter);
				// Only bonded devices are accepted; otherwise an AppException with code 40 is
				// thrown, which the outer catch rethrows unchanged.
				boolean bExisteInPairedList = pBluetoothDevice != null && pBluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED;
				if (!bExisteInPairedList) {
					throw AppException.getException(40, "No se encuentra el dispositivo con Mac:" + sbMacPrinter);
				}
				try {
					// Opens an insecure socket on RFCOMM channel 1, found by reflection because
					// the int-channel method is not in the public BluetoothDevice API.
					Method m = pBluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
					pSocket = (BluetoothSocket) m.invoke(pBluetoothDevice, Integer.valueOf(1));
					pSocket.connect();
				} catch (Exception e) {
					// Si falla el socket inseguro, se intenta con el UUID SPP
					if (pSocket != null) {
						try {
							pSocket.close();
						} catch (Exception ce) {
							ce.printStackTrace();
						}
					}
					// The fallback SPP socket waits 3 seconds before connecting, and if this also
					// fails its exception propagates.
					try {
						pSocket = pBluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
						try {
							Thread.sleep(3000);
						} catch (Exception ex) {
							e.printStackTrace();
						}
						pSocket.connect();
					} catch (Exception e2) {
						e2.printStackTrace();
						throw e2;
					}
				}

				oStream = pSocket.getOutputStream();
				try {
					// Pauses 2 seconds after getting the stream, before anything is written.
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Two leading newlines come before the text, and getBytes uses the platform
				// default charset.
				oStream.write(("\n\n" + stringPrint).getBytes());
				if(!Utilities.isEmpty(qrText)){
					oStream.write(BluetoothUtilPrinter.getDataQRCode(qrText, 5));
				}
				oStream.write('\n');
				// Waits 1 second after the last write before the finally block closes the socket.
				Thread.sleep(1000);
				Log.d("BralevoBluetooth", "Impresion Satisfactoria");
				return null;
			} catch (AppException bcex) {
				throw bcex;
			} catch (IOException ioex) {
				Log.d("BralevoBluetooth", "Error IO: " + ioex.getMessage());
				throw new Exception("No se encuentra el dispositivo Bluetooth");
			} catch (Exception ex) {
				Log.d("BralevoBluetooth", "Error: " + ex.getMessage());
				throw ex;
			}
		} finally {
			Log.d("BralevoBluetooth", "Cerrando Conexiones...");
			// The socket is closed before the stream, and each close failure is only printed so it
			// does not replace an exception already thrown.
			if (pSocket != null) {
				try {
					pSocket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oStream != null) {
				try {
					oStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
