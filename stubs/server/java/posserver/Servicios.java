// Stand-in for the operator's loyalty-client, phone top-up / package and bill-payment services
// (109731, 109733, 109695; 500001, 109750, 109751, 109025, 80159, 109093, 500002, 500004; 109692, 109694).
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.lista;
import static posserver.PosServer.monto;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

final class Servicios {
    private final PosServer srv;
    private final Datos d;
    private final Estado e;

    Servicios(PosServer srv) {
        this.srv = srv;
        d = srv.datos;
        e = srv.estado;
        srv.on(109731, this::guardarCliente);
        srv.on(109733, r -> {
            srv.sesion(r);
            for (Estado.Cliente c : e.clientes) if (c.campos[7].equals(r.f(2).trim())) return ok(j("|", c.id, j("|", (Object[]) c.campos)));
            throw new PosServer.Fallo(17, "No existe un cliente con el documento " + r.f(2));
        });
        srv.on(109695, r -> {
            srv.sesion(r);
            Estado.Cliente c = cliente(r.f(2));
            // usuario, telefono, nombre, apellido, genero, fechaNacimiento, tipoDocumento, numeroDocumento, direccion, correo
            c.campos = new String[] {r.f(10), r.f(9), r.f(6), r.f(7), r.f(5), r.f(11), r.f(3), r.f(4), r.f(8), c.campos[9]};
            return ACK;
        });
        srv.on(500001, this::recarga);
        srv.on(109750, r -> {
            srv.sesion(r);
            if (d.buscar("paqueteoperador", 1, r.f(3)) == null) throw new PosServer.Fallo(18, "Seleccione un operador de paquetes");
            telefono(r.f(2));
            List<String> l = new ArrayList<>();
            for (String[] p : d.todos("paquete")) if (p[1].equals(r.f(3))) l.add(j("|", p[2], p[3], p[4], p[5], p[6], p[7], p[1]));
            return lista(l);
        });
        srv.on(109751, this::paquete);
        srv.on(109025, r -> {
            Estado.Sesion s = srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (Estado.Recarga x : e.recargas)
                if (!x.anulado && x.usuario.equals(s.usuario[3]) && x.fecha.equals(LocalDate.now()))
                    l.add(j("|", x.telefono, monto(x.valor), operador(d, x), x.id));
            return lista(l);
        });
        srv.on(80159, r -> {
            srv.sesion(r);
            for (Estado.Recarga x : e.recargas)
                if (x.id.equals(r.f(4)) && x.telefono.equals(r.f(2))) {
                    if (x.anulado) throw new PosServer.Fallo(7, "La recarga ya fue anulada");
                    if (!x.fecha.equals(LocalDate.now())) throw new PosServer.Fallo(10, "Solo se anulan recargas del dia");
                    x.anulado = true;
                    return ACK;
                }
            throw new PosServer.Fallo(9, "La recarga " + r.f(4) + " no existe");
        });
        srv.on(109093, r -> {
            Estado.Sesion s = srv.sesion(r);
            LocalDate dia = Datos.fecha(r.f(2));
            List<String> l = new ArrayList<>();
            for (Estado.Recarga x : e.recargas)
                if (x.usuario.equals(s.usuario[3]) && x.fecha.equals(dia))
                    l.add(j("|", PosServer.fecha(x.fecha), PosServer.hora(x.hora), x.id, monto(x.valor), x.anulado ? "N" : "A"));
            return lista(l);
        });
        srv.on(500002, r -> {
            Estado.Sesion s = srv.sesion(r);
            Estado.Recarga u = null;
            for (Estado.Recarga x : e.recargas) if (x.usuario.equals(s.usuario[3])) u = x;
            if (u == null) throw new PosServer.Fallo(1, "No existen recargas");
            return ok(j("|", PosServer.hora(u.hora), operador(d, u), u.telefono, monto(u.valor)));
        });
        srv.on(500004, r -> {
            Estado.Sesion s = srv.sesion(r);
            double hoy = ventaRecargasHoy(s.usuario[3]);
            return ok(j("|", s.usuario[4], monto(Double.parseDouble(d.uno("saldo")[1]) - hoy), monto(hoy)));
        });
        srv.on(109692, r -> {
            srv.sesion(r);
            String[] f = factura(r.f(3), r.f(2));
            return ok(j("|", f[3], PosServer.fecha(Datos.fecha(f[4])), f[5], f[6]));
        });
        srv.on(109694, this::pagarFactura);
    }

    private Estado.Cliente cliente(String id) {
        for (Estado.Cliente c : e.clientes) if (String.valueOf(c.id).equals(id.trim())) return c;
        throw new PosServer.Fallo(17, "El cliente " + id + " no existe");
    }

    private String guardarCliente(PosServer.Req r) {
        srv.sesion(r);
        if (r.f(6).trim().isEmpty()) throw new PosServer.Fallo(17, "El documento del cliente es obligatorio");
        String[] campos = {r.f(7), r.f(12), r.f(9), r.f(10), r.f(8), r.f(14), r.f(5), r.f(6).trim(), r.f(11), r.f(13)};
        Estado.Cliente c;
        if (r.f(2).trim().isEmpty()) {
            for (Estado.Cliente x : e.clientes)
                if (x.campos[7].equals(campos[7])) throw new PosServer.Fallo(17, "Ya existe un cliente con el documento " + campos[7]);
            c = new Estado.Cliente();
            c.id = e.siguiente();
            e.clientes.add(c);
        } else {
            c = cliente(r.f(2));
        }
        c.campos = campos;
        return ACK;
    }

    // ---- top-ups and packages ----

    private static void telefono(String t) {
        if (!t.trim().matches("\\d{7,15}")) throw new PosServer.Fallo(19, "Numero de telefono invalido: " + t);
    }

    /** The name of a top-up's operator (or package operator), as the data file gives it. */
    static String operador(Datos d, Estado.Recarga x) {
        String[] o = d.buscar(x.paquete == null ? "operador" : "paqueteoperador", 1, x.operador);
        return o == null ? x.operador : o[2];
    }

    private double ventaRecargasHoy(String usuario) {
        return e.recargas.stream().filter(x -> !x.anulado && x.usuario.equals(usuario) && x.fecha.equals(LocalDate.now()))
                .mapToDouble(x -> x.valor).sum();
    }

    /** Stores a top-up or package sale after the checks, and builds the receipt fields common to both replies. */
    private List<Object> registrar(Estado.Sesion s, String operador, String telefono, String valor, String paquete) {
        telefono(telefono);
        double v;
        try {
            v = Double.parseDouble(valor.replace(",", "").trim());
        } catch (NumberFormatException ex) {
            throw new PosServer.Fallo(20, "Valor invalido: " + valor);
        }
        if (v <= 0) throw new PosServer.Fallo(20, "Valor invalido: " + valor);
        if (ventaRecargasHoy(s.usuario[3]) + v > Double.parseDouble(d.uno("saldo")[1])) throw new PosServer.Fallo(21, "Cupo insuficiente para la recarga");
        Estado.Recarga x = new Estado.Recarga();
        x.id = String.format("%08d", e.siguiente());
        x.usuario = s.usuario[3];
        x.operador = operador;
        x.telefono = telefono.trim();
        x.valor = v;
        x.paquete = paquete;
        x.tipo = paquete == null ? "RECARGAS" : "PAQUETES";
        e.recargas.add(x);
        return new ArrayList<>(List.of(x.id, operador(d, x), PosServer.fecha(x.fecha), PosServer.hora(x.hora), x.telefono, monto(v),
                "F" + x.id, "RES-" + d.uno("punto")[1], x.tipo, paquete == null ? "-" : paquete, s.usuario[4], s.usuario[5]));
    }

    private String recarga(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        if (d.buscar("operador", 1, r.f(2)) == null) throw new PosServer.Fallo(18, "Operador " + r.f(2) + " no existe");
        if (!e.claves.get(s.usuario[1]).equals(r.f(7))) throw new PosServer.Fallo(3, "Clave incorrecta");
        List<Object> f = registrar(s, r.f(2), r.f(4), r.f(3), null);
        while (f.size() < 18) f.add("-");
        return ok(j("|", f));
    }

    private String paquete(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] p = null;
        for (String[] x : d.todos("paquete"))
            if (x[1].equals(r.f(2)) && (x[2].equals(r.f(5)) || r.f(5).equals("null") && Double.parseDouble(x[7]) == Double.parseDouble(r.f(4))))
                p = x;
        if (p == null) throw new PosServer.Fallo(18, "El paquete " + r.f(5) + " no existe para el operador " + r.f(2));
        List<Object> f = registrar(s, r.f(2), r.f(3), p[7], p[2]);
        while (f.size() < 17) f.add("-");
        return ok(j("|", f));
    }

    // ---- bills ----

    /** The unpaid bill of an account, or the "not found" error. */
    private String[] factura(String producto, String cuenta) {
        String[] f = null;
        for (String[] x : d.todos("factura")) if (x[1].equals(producto) && x[2].equals(cuenta.trim())) f = x;
        if (f == null) throw new PosServer.Fallo(22, "No se encontro factura para la cuenta " + cuenta);
        for (Estado.PagoFactura p : e.facturasPagadas)
            if (p.producto.equals(producto) && p.cuenta.equals(f[2])) throw new PosServer.Fallo(23, "La factura de la cuenta " + cuenta + " ya fue pagada");
        return f;
    }

    private String pagarFactura(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] f = factura(r.f(2), r.f(3));
        if (!e.claves.get(s.usuario[1]).equals(r.f(5))) throw new PosServer.Fallo(3, "Clave incorrecta");
        if (Math.abs(Double.parseDouble(r.f(4)) - Double.parseDouble(f[6])) > 0.01)
            throw new PosServer.Fallo(20, "El monto " + r.f(4) + " no corresponde al total " + f[6]);
        Estado.PagoFactura p = new Estado.PagoFactura();
        p.id = String.format("%08d", e.siguiente());
        p.usuario = s.usuario[3];
        p.producto = r.f(2);
        p.cuenta = f[2];
        p.valor = Double.parseDouble(f[6]);
        e.facturasPagadas.add(p);
        return ok(j("|", p.id, s.usuario[4], PosServer.fecha(p.fecha), PosServer.hora(p.hora), p.cuenta, monto(p.valor),
                d.buscar("facturador", 1, p.producto)[2], "S" + p.id));
    }
}
