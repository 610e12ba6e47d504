// Stand-in for the lottery operator's back-end transaction server (the host/port of the configuration screen).
// Framing: one "\n"-terminated UTF-8 line per request and per reply; a connection may carry several requests.
package posserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PosServer {

    /** Error reply "<code>&<description>". */
    static final class Fallo extends RuntimeException {
        final int codigo;
        Fallo(int codigo, String descripcion) { super(descripcion); this.codigo = codigo; }
    }

    /** A request split on "&" (records) and, for the first record, on "|" (fields); empty fields kept. */
    static final class Req {
        final String[] rec;
        final String[] f;
        Req(String linea) {
            rec = linea.split("&", -1);
            f = rec.length > 1 ? rec[1].split("\\|", -1) : new String[0];
        }
        String f(int i) { return i < f.length ? f[i] : ""; }
        String[] campos(int record) { return record < rec.length ? rec[record].split("\\|", -1) : new String[0]; }
    }

    final Datos datos;
    final Estado estado;
    private final Map<Integer, Function<Req, String>> codigos = new HashMap<>();
    private ServerSocket servidor;

    public PosServer(Path dataFile) {
        try {
            datos = new Datos(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer " + dataFile + ": " + e.getMessage(), e);
        }
        estado = new Estado(datos);
        new Sesiones(this);
        Ventas ventas = new Ventas(this);
        new Servicios(this);
        new Nacional(this);
        new Rifas(this);
        new Reportes(this, ventas);
    }

    void on(int codigo, Function<Req, String> atencion) { codigos.put(codigo, atencion); }

    public int start(int port) {
        try {
            servidor = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo abrir el puerto " + port + ": " + e.getMessage(), e);
        }
        Thread aceptador = new Thread(this::aceptar, "posserver-" + servidor.getLocalPort());
        aceptador.setDaemon(true);
        aceptador.start();
        return servidor.getLocalPort();
    }

    public void stop() {
        try {
            if (servidor != null) servidor.close();
        } catch (IOException ignored) {
        }
    }

    private void aceptar() {
        while (!servidor.isClosed()) {
            try {
                Socket s = servidor.accept();
                Thread t = new Thread(() -> conversar(s), "posserver-cliente");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void conversar(Socket s) {
        try (Socket socket = s;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
            String linea;
            while ((linea = in.readLine()) != null) {
                out.write(atender(linea) + "\n");
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** Answers one request line; every transaction runs under the server's lock. */
    String atender(String linea) {
        Req r = new Req(linea.trim());
        Function<Req, String> atencion;
        try {
            atencion = codigos.get(Integer.parseInt(r.rec[0]));
        } catch (NumberFormatException e) {
            atencion = null;
        }
        if (atencion == null) return "99&Transaccion desconocida: " + r.rec[0];
        synchronized (estado) {
            try {
                return atencion.apply(r);
            } catch (Fallo e) {
                return e.codigo + "&" + e.getMessage();
            } catch (RuntimeException e) {
                return "98&Solicitud invalida: " + e;
            }
        }
    }

    /** The open session S of user U, or the error the app shows. */
    Estado.Sesion sesion(String u, String s) {
        Estado.Sesion x = estado.sesiones.get(s);
        if (x == null || !x.abierta || !x.usuario[3].equals(u)) throw new Fallo(2, "La sesion no existe o fue cerrada");
        return x;
    }

    /** The session of a request "code&U|S|...". */
    Estado.Sesion sesion(Req r) { return sesion(r.f(0), r.f(1)); }

    /** One reply record per data record of a type (null = left out), for a request with a valid session. */
    String catalogo(Req r, String tipo, Function<String[], String> registro) {
        sesion(r);
        List<String> l = new ArrayList<>();
        for (String[] f : datos.todos(tipo)) {
            String x = registro.apply(f);
            if (x != null) l.add(x);
        }
        return lista(l);
    }

    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    static String fecha(LocalDate d) { return d.format(FECHA); }

    static String hora(LocalTime t) { return t.format(HORA); }

    /** A plain number as the app parses it: no grouping, two decimals. */
    static String monto(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    // ---- reply helpers ----

    /** Joins values with a separator. */
    static String j(String sep, Object... v) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) sb.append(i == 0 ? "" : sep).append(v[i]);
        return sb.toString();
    }

    static String j(String sep, List<?> v) { return j(sep, v.toArray()); }

    /** Success reply: "0&" + records joined by "&". */
    static String ok(Object... registros) { return "0&" + j("&", registros); }

    /** Success reply with a list of records; an empty list is the "no records" error. */
    static String lista(List<?> registros) {
        if (registros.isEmpty()) throw new Fallo(1, "No existen registros");
        return "0&" + j("&", registros);
    }

    static final String ACK = "0&OK";

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20102;
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "server", "datos.txt");
        int bound = new PosServer(data).start(port);
        System.out.println("PosServer escuchando en 127.0.0.1:" + bound + " (datos " + data + ")");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
