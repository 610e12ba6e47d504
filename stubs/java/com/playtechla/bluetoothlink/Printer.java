// Stand-in for the receipt-printer library com.playtechla.bluetoothlink (no registry serves it):
// instead of a Bluetooth printer, each receipt goes as readable text to printer.txt in the app's
// files directory and to the log.
package com.playtechla.bluetoothlink;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class Printer {

    public static void printString(byte[] data, Activity activity, int n, String qrText, BarcodeFormat format) throws Exception {
        String qr = qrText == null || qrText.isEmpty() ? "" : "[QR " + format + ": " + qrText + "]\n";
        write(activity, data, qr);
    }

    /** Appends the printable text of data (ESC/POS commands dropped), then extra, to printer.txt. */
    public static synchronized void write(Context context, byte[] data, String extra) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == 0x1b || b == 0x1d || b == 0x1c) {
                i = skipCommand(data, i);
            } else if (b >= 0x20 || b == '\n') {
                out.write(b);
            }
        }
        String text = out.toString("UTF-8") + extra;
        if (!text.endsWith("\n")) text += "\n";
        text += "--------------------------------\n";
        Log.i("printer", text);
        try (FileOutputStream f = new FileOutputStream(new File(context.getFilesDir(), "printer.txt"), true)) {
            f.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns the index of the last byte of the command that starts at data[i]. */
    private static int skipCommand(byte[] d, int i) {
        int p = d[i] & 0xff, c = i + 1 < d.length ? d[i + 1] & 0xff : 0;
        int end;
        if (p == 0x1b && (c == '@' || c == '2')) end = i + 1;
        else if (p == 0x1b && c == '*') end = i + 4 + (u(d, i + 3) + 256 * u(d, i + 4)) * (u(d, i + 2) >= 32 ? 3 : 1);
        else if (p == 0x1b && c == 'p') end = i + 4;
        else if (p == 0x1d && c == 'v') end = i + 7 + (u(d, i + 4) + 256 * u(d, i + 5)) * (u(d, i + 6) + 256 * u(d, i + 7));
        else if ((p == 0x1d || p == 0x1c) && c == '(') end = i + 4 + u(d, i + 3) + 256 * u(d, i + 4);
        else if (p == 0x1d && c == 'k') {
            if (u(d, i + 2) <= 6) { end = i + 3; while (end < d.length && d[end] != 0) end++; }
            else end = i + 3 + u(d, i + 3);
        } else if (p == 0x1d && c == 'V') end = i + (u(d, i + 2) >= 65 ? 3 : 2);
        else end = i + 2;
        return Math.min(end, d.length - 1);
    }

    private static int u(byte[] d, int i) {
        return i < d.length ? d[i] & 0xff : 0;
    }
}
