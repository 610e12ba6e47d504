package co.bralevo.caribbean.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Client of the POS server: one TCP connection per transaction to the host and port saved by
 * the configuration screen; the request is written as one line and the reply read as one line.
 */
public class Connection {

    private static final int CONNECT_TIMEOUT = 15000;

    private static final int READ_TIMEOUT = 60000;

    private final String sbIp;

    private final int nuPort;

    public Connection(Context context) {
        SharedPreferences objShared = PreferenceManager.getDefaultSharedPreferences(context);
        sbIp = objShared.getString("IP", "pos-server.example");
        nuPort = Integer.parseInt(objShared.getString(Constants.PORT, "20102").trim());
    }

    public String sendTransaction(String request) throws Exception {
        try (Socket responseSocket = new Socket()) {
            responseSocket.connect(new InetSocketAddress(sbIp, nuPort), CONNECT_TIMEOUT);
            responseSocket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = responseSocket.getOutputStream();
            out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(responseSocket.getInputStream(), StandardCharsets.UTF_8));
            String response = in.readLine();
            if (response == null) {
                throw new IOException("El servidor cerró la conexión sin responder.");
            }
            return response;
        }
    }
}
