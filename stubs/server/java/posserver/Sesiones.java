// Stand-in for the operator's session and catalogue services: version check, login, the catalogue queries of the
// login chain (operators, lotteries, products, raffles, national lottery, company), clock, logout, password change.
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

final class Sesiones {
    private final PosServer srv;
    private final Datos d;
    private final Estado e;

    Sesiones(PosServer srv) {
        this.srv = srv;
        d = srv.datos;
        e = srv.estado;
        srv.on(109762, r -> ok(d.uno("version")[1]));
        srv.on(790, this::login);
        srv.on(109023, r -> srv.catalogo(r, "operador", f -> j("|", f[1], f[2], Datos.png(f[2]))));
        srv.on(109737, r -> srv.catalogo(r, "operadorloteria", f -> j("|", f[1], f[2])));
        srv.on(109749, r -> srv.catalogo(r, "paqueteoperador", f -> j("|", f[1], f[2])));
        srv.on(109769, this::rifas);
        srv.on(109759, r -> srv.catalogo(r, "lotnac", f -> j("~", f[2], f[3], f[1], f[4], f[5], f[6], f[7], f[8], f[9],
                Datos.png(f[2]), f[10], Datos.png("cabecera"), Datos.png("pie"), d.todos("lotnac").size(),
                PosServer.fecha(Datos.fecha(f[11])), f[12])));
        srv.on(400, r -> {
            String[] emp = datosSesion(r, "empresa");
            return ok(j("|", emp[1], emp[2]));
        });
        srv.on(109734, r -> srv.catalogo(r, "loteria", f -> f[6].equals("-") ? null : j("|", f[1], f[6])));
        srv.on(109766, r -> srv.catalogo(r, "loteria", f -> f[5].equals("-") ? null : j("|", f[1], f[5])));
        srv.on(109092, r -> srv.catalogo(r, "modalidad", f -> j("|", f[1], f[2], f[3])));
        srv.on(109690, r -> srv.catalogo(r, "facturador", f -> j("|", f[1], f[2])));
        srv.on(65, r -> srv.catalogo(r, "loteria", f -> j("|", f[1], f[2], f[4], "Cierra a las " + f[4], f[3])));
        srv.on(1740, r -> srv.catalogo(r, "loteria", f -> j("|", f[1], f[3], f[4], "0")));
        srv.on(109070, r -> srv.catalogo(r, "loteria", f -> f[1].equals("29") ? null : j("|", f[1], f[2], f[2], f[3], "Cierra a las " + f[4], f[4])));
        srv.on(500007, r -> {
            String[] emp = datosSesion(r, "empresa");
            return ok(j("|", 1, Datos.png(emp[2])));
        });
        srv.on(109665, r -> {
            String[] p = datosSesion(r, "punto");
            if (!r.f(2).equals(p[1]) || !r.f(3).equals(p[2])) throw new PosServer.Fallo(4, "Punto de venta no registrado");
            return ok(j("|", p[5], p[4]));
        });
        srv.on(109604, r -> {
            Estado.Sesion s = srv.sesion(r);
            s.posicion = j("|", r.f(4), r.f(5), r.f(6));
            return ACK;
        });
        srv.on(792, this::horaActual);
        srv.on(791, r -> {
            Estado.Sesion s = srv.sesion(r);
            s.abierta = false;
            s.motivoCierre = r.f(2);
            return ACK;
        });
        srv.on(80128, r -> {
            Estado.Sesion s = srv.sesion(r);
            if (!e.claves.get(s.usuario[1]).equals(r.f(2))) throw new PosServer.Fallo(5, "La clave actual no es correcta");
            if (r.f(3).isEmpty()) throw new PosServer.Fallo(5, "La clave nueva no puede estar vacia");
            e.claves.put(s.usuario[1], r.f(3));
            e.cambioClave.remove(s.usuario[1]);
            return ACK;
        });
    }

    /** The single data record of a type, for a request with a valid session. */
    private String[] datosSesion(PosServer.Req r, String tipo) {
        srv.sesion(r);
        return d.uno(tipo);
    }

    private String login(PosServer.Req r) {
        String[] u = d.buscar("usuario", 1, r.f(0));
        if (u == null || !e.claves.get(u[1]).equals(r.f(1))) throw new PosServer.Fallo(3, "Usuario o clave incorrectos");
        Estado.Sesion s = new Estado.Sesion();
        s.id = String.valueOf(e.siguiente());
        s.usuario = u;
        s.mac = r.f(2);
        s.imei = r.f(3);
        s.equipo = r.f(4);
        s.licencia = r.f(6);
        e.sesiones.put(s.id, s);
        String[] t = d.uno("terminal"), p = d.uno("punto"), emp = d.uno("empresa");
        LocalDate hoy = LocalDate.now();
        String ahora = PosServer.hora(LocalTime.now());
        return ok(j("|", t[1], e.consecutivoActual(), String.format("%06d", Integer.parseInt(t[3])), u[3], s.id, e.cambioClave.contains(u[1]),
                ahora, u[4], u[5], PosServer.fecha(hoy), PosServer.fecha(hoy) + " " + ahora, t[4], emp[9], "0", p[4],
                p[1], p[2], p[3] + "-" + u[5], s.imei.isEmpty() ? "0" : s.imei, d.uno("version")[1], p[6], emp[3],
                emp[4], emp[5], emp[6], emp[7], emp[8], p[7]));
    }

    private String rifas(PosServer.Req r) {
        srv.sesion(r);
        List<String> l = new ArrayList<>();
        for (String[] f : d.todos("rifa")) l.add(j("|", f[2], f[1], f[3], f[4], f[5], f[6]));
        return ok(l.isEmpty() ? "NOHAY|-999999|0|-|0|0" : j("&", l));
    }

    /** Server clock and daily-closing state: S while the user has sales today and no cash count recorded. */
    private String horaActual(PosServer.Req r) {
        String u = srv.sesion(r).usuario[3];
        LocalDate hoy = LocalDate.now();
        boolean vendio = e.tickets.stream().anyMatch(t -> t.usuario.equals(u) && t.fecha.equals(hoy));
        boolean arqueo = e.movimientos.stream().anyMatch(m -> m.tipo == 'A' && m.usuario.equals(u) && m.fecha.equals(hoy));
        return ok(PosServer.hora(LocalTime.now()), vendio && !arqueo ? "S" : "N");
    }
}
