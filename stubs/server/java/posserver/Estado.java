// Stand-in for the operator's transaction database: everything the app does (sessions, sales, voids, payments,
// clients, messages, cash-closing steps) kept in memory; guarded by PosServer, which locks this object per request.
package posserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Estado {
    /** Common part of every stored operation. */
    static class Registro {
        String usuario;
        LocalDate fecha = LocalDate.now();
        LocalTime hora = LocalTime.now().truncatedTo(ChronoUnit.SECONDS);
        double valor;
        boolean anulado;
    }

    static final class Sesion {
        String id, licencia, mac, imei, equipo, posicion, motivoCierre;
        String[] usuario; // usuario|login|clave|codigo|ficho|nombre
        boolean abierta = true;
    }

    static final class Apuesta {
        String numero;
        int producto, valor;
        List<String> loterias = new ArrayList<>();
    }

    static final class Ticket extends Registro {
        String codigo, serie, consecutivo;
        List<Apuesta> apuestas = new ArrayList<>();
        boolean gratis, gratisUsado;
        String anuladoPor;
        /** Id of the loyalty client who bought it (field 3 of 23; "0" = none): 109030 answers that client's data. */
        String cliente = "0";
        /** Set when the prize is paid (11322). */
        Registro pago;
        String aprobacion;
    }

    static final class Cliente {
        int id;
        // usuario, telefono, nombre, apellido, genero, fechaNacimiento, tipoDocumento, numeroDocumento, direccion, correo
        String[] campos;
    }

    static final class Fraccion {
        String boleto, control, fraccion, ticket;
        double precio;
        boolean anulada;
    }

    static final class CompraLN extends Registro {
        String codigo, producto, sorteo, tipo, consecutivo;
        List<Fraccion> fracciones = new ArrayList<>();
    }

    static final class Recarga extends Registro {
        String id, operador, telefono, tipo, paquete;
    }

    static final class PagoFactura extends Registro {
        String id, producto, cuenta;
    }

    static final class Boleta {
        int id, rifa;
        String numero, secundario, serie, usuario;
        char estado = 'L'; // L libre, R reservada, V vendida
    }

    static final class VentaRifa extends Registro {
        String codigo, consecutivo;
        int rifa;
        List<Boleta> boletas = new ArrayList<>();
    }

    /** A chat message; usuario is the seller whose chat list shows it ("*" = every seller). */
    static final class Mensaje extends Registro {
        int id, padre;
        String asunto, descripcion, etiqueta, remitente, chat;
        boolean leido;
    }

    /** Cash movements: R payment to a collector, P loss sent, D disbursement, A cash count, N national-lottery prize paid. */
    static final class Movimiento extends Registro {
        char tipo;
        String codigo, recaudador, detalle;
    }

    final Datos datos;
    final Map<String, String> claves = new HashMap<>();
    /** Logins that must change their password at the next login (field 6 of "usuario" is S) until they do. */
    final Set<String> cambioClave = new HashSet<>();
    final Map<String, Sesion> sesiones = new HashMap<>();
    final List<Ticket> tickets = new ArrayList<>();
    final List<Cliente> clientes = new ArrayList<>();
    final List<CompraLN> comprasLN = new ArrayList<>();
    final Map<String, Boolean> ganadoresLNPagados = new HashMap<>();
    final List<Recarga> recargas = new ArrayList<>();
    final List<PagoFactura> facturasPagadas = new ArrayList<>();
    final Map<Integer, Boleta> boletas = new HashMap<>();
    final List<VentaRifa> ventasRifa = new ArrayList<>();
    final List<Mensaje> mensajes = new ArrayList<>();
    final List<Movimiento> movimientos = new ArrayList<>();
    int consecutivo;
    private int contador = 5000;

    Estado(Datos datos) {
        this.datos = datos;
        consecutivo = Integer.parseInt(datos.uno("terminal")[2]);
        for (String[] u : datos.todos("usuario")) {
            claves.put(u[1], u[2]);
            if (u.length > 6 && u[6].equals("S")) cambioClave.add(u[1]);
        }
        for (String[] m : datos.todos("mensaje")) {
            Mensaje x = new Mensaje();
            x.id = siguiente();
            x.usuario = "*";
            x.remitente = "0";
            x.etiqueta = m[1];
            x.asunto = m[2];
            x.descripcion = m[3];
            x.chat = String.valueOf(x.id);
            mensajes.add(x);
        }
    }

    /** A new number for ids, sessions and transaction codes. */
    int siguiente() { return ++contador; }

    /** Takes the terminal consecutive the app sent (or the server's) and advances the server's. */
    String tomarConsecutivo(String enviado) {
        int c = consecutivo;
        try {
            c = Math.max(c, Integer.parseInt(enviado.trim()));
        } catch (NumberFormatException ignored) {
        }
        consecutivo = c + 1;
        return String.format("%06d", c);
    }

    String consecutivoActual() { return String.format("%06d", consecutivo); }
}
