// Stand-in for the operator's raffle services: draws (109770), ticket reservation and release (109771, 109773, 109775),
// sale of reserved tickets (109772) and the list of voidable raffle sales (109774; the void itself is 340 with "R").
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.lista;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

final class Rifas {
    private final PosServer srv;
    private final Datos d;
    private final Estado e;

    Rifas(PosServer srv) {
        this.srv = srv;
        d = srv.datos;
        e = srv.estado;
        srv.on(109770, r -> srv.catalogo(r, "sorteorifa", s -> s[1].equals(rifa(r.f(2))[1]) ? j("|", fechaSorteo(s), s[3], s[4]) : null));
        srv.on(109771, this::reservar);
        srv.on(109773, r -> liberar(srv.sesion(r), List.of(r.f(2))));
        srv.on(109775, r -> liberar(srv.sesion(r), List.of(r.f).subList(2, r.f.length)));
        srv.on(109772, this::vender);
        srv.on(109774, r -> {
            Estado.Sesion s = srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (Estado.VentaRifa v : e.ventasRifa)
                if (!v.anulado && v.usuario.equals(s.usuario[3]) && v.fecha.equals(LocalDate.now()))
                    l.add(j("|", PosServer.hora(v.hora), v.consecutivo, d.uno("terminal")[1], v.codigo));
            return lista(l);
        });
    }

    private String[] rifa(String id) {
        String[] x = d.buscar("rifa", 1, id.trim());
        if (x == null) throw new PosServer.Fallo(11, "La rifa " + id + " no existe");
        return x;
    }

    private static String fechaSorteo(String[] s) { return Datos.fecha(s[2]).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")); }

    private boolean tomada(int rifa, String numero, String serie) {
        for (Estado.Boleta b : e.boletas.values())
            if (b.rifa == rifa && b.estado != 'L' && b.numero.equals(numero) && b.serie.equals(serie)) return true;
        return false;
    }

    private static String azar(int cifras) {
        return cifras == 0 ? "" : String.format("%0" + cifras + "d", ThreadLocalRandom.current().nextInt((int) Math.pow(10, cifras)));
    }

    /** Reserves tickets: mode 0 random, 1 given left digits, 2 given right digits, 3 given number. */
    private String reservar(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] x = rifa(r.f(2));
        int rifa = Integer.parseInt(x[1]), cifras = Integer.parseInt(x[5]), cifrasSerie = Integer.parseInt(x[6]);
        int modo, cantidad;
        try {
            modo = Integer.parseInt(r.f(3).trim());
            cantidad = Integer.parseInt(r.f(5).trim());
        } catch (NumberFormatException ex) {
            throw new PosServer.Fallo(12, "Modo o cantidad invalidos");
        }
        String dado = r.f(4).trim();
        if (modo == 0) dado = "";
        else if (!dado.matches("\\d+") || dado.length() > cifras)
            throw new PosServer.Fallo(12, "Numero invalido: " + r.f(4));
        if (modo == 3) dado = String.format("%0" + cifras + "d", Integer.parseInt(dado));
        if (cantidad < 1) throw new PosServer.Fallo(12, "Cantidad invalida: " + cantidad);
        int libresCifras = cifras - dado.length();
        long libres = (long) Math.pow(10, libresCifras + cifrasSerie);
        for (Estado.Boleta b : e.boletas.values())
            if (b.rifa == rifa && b.estado != 'L' && (modo == 2 ? b.numero.endsWith(dado) : b.numero.startsWith(dado))) libres--;
        if (libres < cantidad) throw new PosServer.Fallo(25, "No hay suficientes boletas disponibles (" + libres + ")");
        List<String> l = new ArrayList<>();
        while (l.size() < cantidad) {
            String numero = modo == 2 ? azar(libresCifras) + dado : dado + azar(libresCifras);
            String serie = cifrasSerie == 0 ? "null" : azar(cifrasSerie);
            if (tomada(rifa, numero, serie)) continue;
            Estado.Boleta b = new Estado.Boleta();
            b.id = e.siguiente();
            b.rifa = rifa;
            b.numero = numero;
            b.secundario = "null";
            b.serie = serie;
            b.usuario = s.usuario[3];
            b.estado = 'R';
            e.boletas.put(b.id, b);
            l.add(j("|", b.numero, b.secundario, b.serie, b.id));
        }
        l.set(l.size() - 1, l.get(l.size() - 1) + "|" + (libres - cantidad));
        return ok(j("&", l));
    }

    /** A ticket reserved by this user. */
    private Estado.Boleta reservada(Estado.Sesion s, String id) {
        Estado.Boleta b = id.trim().matches("\\d+") ? e.boletas.get(Integer.parseInt(id.trim())) : null;
        if (b == null || b.estado != 'R' || !b.usuario.equals(s.usuario[3])) throw new PosServer.Fallo(26, "La boleta " + id + " no esta reservada");
        return b;
    }

    private String liberar(Estado.Sesion s, List<String> ids) {
        List<Estado.Boleta> l = new ArrayList<>();
        for (String id : ids) if (!id.trim().isEmpty()) l.add(reservada(s, id));
        if (l.isEmpty()) throw new PosServer.Fallo(12, "No indico boletas");
        for (Estado.Boleta b : l) b.estado = 'L';
        return ACK;
    }

    private String vender(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        List<List<Estado.Boleta>> grupos = new ArrayList<>();
        for (int i = 3; i < r.f.length; i++) {
            String id = r.f(i);
            if (id.startsWith("@")) {
                grupos.add(new ArrayList<>());
                id = id.substring(1);
            }
            if (id.trim().isEmpty()) continue;
            if (grupos.isEmpty()) throw new PosServer.Fallo(12, "Solicitud de venta invalida");
            grupos.get(grupos.size() - 1).add(reservada(s, id));
        }
        if (grupos.stream().allMatch(List::isEmpty)) throw new PosServer.Fallo(12, "No hay boletas para vender");
        double total = 0;
        for (List<Estado.Boleta> g : grupos) for (Estado.Boleta b : g) total += Double.parseDouble(rifa(String.valueOf(b.rifa))[3]);
        if (Math.abs(total - Double.parseDouble(r.f(2))) > 0.01) throw new PosServer.Fallo(20, "El total " + r.f(2) + " no corresponde a las boletas (" + total + ")");
        List<String> registros = new ArrayList<>();
        for (List<Estado.Boleta> g : grupos) {
            if (g.isEmpty()) continue;
            String[] x = rifa(String.valueOf(g.get(0).rifa));
            Estado.VentaRifa v = new Estado.VentaRifa();
            v.usuario = s.usuario[3];
            v.rifa = g.get(0).rifa;
            v.consecutivo = e.tomarConsecutivo("");
            v.codigo = Ventas.encriptar(Integer.parseInt(d.uno("terminal")[1])) + "+" + Ventas.encriptar(Integer.parseInt(v.consecutivo));
            v.boletas = g;
            v.valor = g.size() * Double.parseDouble(x[3]);
            for (Estado.Boleta b : g) b.estado = 'V';
            e.ventasRifa.add(v);
            List<String> sorteos = new ArrayList<>();
            for (String[] so : d.todos("sorteorifa")) if (so[1].equals(x[1])) sorteos.add(j("|", fechaSorteo(so), so[3], so[4]));
            if (sorteos.isEmpty()) sorteos.add(j("|", PosServer.fecha(v.fecha).replace('-', '/'), "-", "-"));
            List<String> boletas = new ArrayList<>();
            // Each value as a double prints ("100.0"): the app drops ".0" before adding the ticket total up.
            for (Estado.Boleta b : g) boletas.add(j("|", b.numero, b.secundario, b.serie, Double.parseDouble(x[3])));
            registros.add(j("|", v.consecutivo, v.codigo, PosServer.fecha(v.fecha), PosServer.hora(v.hora)) + "|@" + j("@", sorteos)
                    + "|" + j("|", x[4], x[2]) + "|~" + j("|~", boletas) + "|" + e.consecutivoActual());
        }
        return ok(j("&", registros));
    }
}
