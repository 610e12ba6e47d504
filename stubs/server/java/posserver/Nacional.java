// Stand-in for the operator's national-lottery services: purchase (109753), voidable purchases, detail and void
// (109755, 109765, 109756), winners of a bill and their payment (109757, 109758), draws and sales summary (109764, 109763).
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.lista;
import static posserver.PosServer.monto;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

final class Nacional {
    /** Only purchases younger than this can be voided (the app's message for code 107 says 5 minutes). */
    private static final int MINUTOS_ANULACION = 5;
    private final PosServer srv;
    private final Datos d;
    private final Estado e;

    Nacional(PosServer srv) {
        this.srv = srv;
        d = srv.datos;
        e = srv.estado;
        srv.on(109753, this::comprar);
        srv.on(109755, r -> {
            Estado.Sesion s = srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (Estado.CompraLN c : e.comprasLN)
                if (c.usuario.equals(s.usuario[3]) && anulable(c))
                    l.add(j("|", c.codigo, PosServer.hora(c.hora), c.fracciones.get(0).ticket, c.fracciones.get(0).boleto));
            if (l.isEmpty()) throw new PosServer.Fallo(107, "No se han hecho apuestas hace menos de " + MINUTOS_ANULACION + " minutos");
            return lista(l);
        });
        srv.on(109765, r -> {
            srv.sesion(r);
            Estado.CompraLN c = compra(r.f(2));
            List<String> l = new ArrayList<>();
            for (Estado.Fraccion f : c.fracciones) if (!f.anulada) l.add(j("|", c.codigo, c.tipo, f.ticket, f.fraccion));
            return lista(l);
        });
        srv.on(109756, this::anular);
        srv.on(109757, r -> {
            srv.sesion(r.f(1), r.f(0));
            List<String> l = new ArrayList<>();
            for (String[] g : ganadores(r.f(2), r.f(3))) l.add(j("~", g[3], g[4], pagado(g)));
            if (l.isEmpty()) throw new PosServer.Fallo(15, "El boleto " + r.f(3) + " no tiene premios en el sorteo " + r.f(2));
            LocalDateTime ahora = LocalDateTime.now();
            return ok(j("|", PosServer.fecha(ahora.toLocalDate()), ahora.format(DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US)),
                    r.f(2), r.f(3), l.size() + "@" + j("@", l)));
        });
        srv.on(109758, this::pagar);
        srv.on(109764, r -> {
            srv.sesion(r);
            Set<String> l = new LinkedHashSet<>();
            for (String[] p : d.todos("lotnac")) l.add(p[12]);
            return lista(new ArrayList<>(l));
        });
        srv.on(109763, this::resumen);
    }

    private boolean anulable(Estado.CompraLN c) {
        return c.fracciones.stream().anyMatch(f -> !f.anulada)
                && !LocalDateTime.of(c.fecha, c.hora).plusMinutes(MINUTOS_ANULACION).isBefore(LocalDateTime.now());
    }

    private Estado.CompraLN compra(String codigo) {
        for (Estado.CompraLN c : e.comprasLN) if (c.codigo.equals(codigo.trim())) return c;
        throw new PosServer.Fallo(9, "La compra " + codigo + " no existe");
    }

    /** A 6-digit bill number by the purchase mode: 0 random, 1 given left 3 digits, 2 given right 3 digits, 3 given number. */
    private static String boleto(int modo, String numero) {
        String azar = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        String n = numero.trim();
        if (modo != 0 && !n.matches("\\d{1,6}")) throw new PosServer.Fallo(24, "Numero de boleto invalido: " + numero);
        if ((modo == 1 || modo == 2) && n.length() != 3) throw new PosServer.Fallo(24, "Indique 3 cifras del boleto");
        switch (modo) {
            case 1: return n + azar.substring(3);
            case 2: return azar.substring(0, 3) + n;
            case 3: return String.format("%06d", Integer.parseInt(n));
            default: return azar;
        }
    }

    private String comprar(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] b = r.campos(2);
        if (b.length < 6) throw new PosServer.Fallo(12, "Compra incompleta");
        String[] p = d.buscar("lotnac", 1, b[0]);
        if (p == null || !p[12].equals(b[4])) throw new PosServer.Fallo(11, "Producto " + b[0] + " o sorteo " + b[4] + " no existe");
        int modo = Integer.parseInt(b[1]), cantidad;
        try {
            cantidad = Integer.parseInt(b[3].trim());
        } catch (NumberFormatException ex) {
            throw new PosServer.Fallo(12, "Cantidad invalida: " + b[3]);
        }
        boolean billete = b[5].equals("BILL");
        int fracciones = Integer.parseInt(p[3]);
        if (cantidad < 1 || cantidad > (billete ? 20 : fracciones)) throw new PosServer.Fallo(12, "Cantidad invalida: " + cantidad);
        Estado.CompraLN c = new Estado.CompraLN();
        c.usuario = s.usuario[3];
        c.producto = p[1];
        c.sorteo = p[12];
        c.tipo = billete ? "BILL" : "FRAC";
        c.consecutivo = e.tomarConsecutivo(r.f(4));
        c.codigo = "LN" + LocalDateTime.of(c.fecha, c.hora).format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + String.format("%06d", e.siguiente());
        for (int i = 0; i < (billete ? cantidad : 1); i++) {
            String numero = boleto(billete ? modo - 4 : modo, b[2]);
            for (int k = 0; k < (billete ? fracciones : cantidad); k++) {
                Estado.Fraccion f = new Estado.Fraccion();
                f.boleto = numero;
                f.fraccion = String.valueOf(e.siguiente());
                f.ticket = String.format("%07d", Integer.parseInt(f.fraccion));
                f.control = "C" + f.fraccion;
                f.precio = Double.parseDouble(p[10]);
                c.fracciones.add(f);
            }
        }
        c.valor = c.fracciones.stream().mapToDouble(f -> f.precio).sum();
        e.comprasLN.add(c);
        List<String> lineas = new ArrayList<>(List.of(String.valueOf(c.fracciones.size())));
        for (Estado.Fraccion f : c.fracciones) lineas.add(j("|", f.boleto, f.control, monto(f.precio), c.codigo, f.ticket, f.fraccion, c.consecutivo));
        return ok(j("|", c.tipo, p[2], monto(c.valor), c.sorteo, c.codigo, c.fracciones.size(), PosServer.fecha(c.fecha) + " " +
                PosServer.hora(c.hora), e.consecutivoActual()), j("@", lineas));
    }

    private String anular(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        List<String> ids = new ArrayList<>();
        for (String x : r.f(3).split("~")) if (!x.trim().isEmpty()) ids.add(x.trim());
        if (ids.isEmpty()) throw new PosServer.Fallo(12, "No selecciono fracciones para anular");
        List<Estado.Fraccion> anular = new ArrayList<>();
        for (String id : ids) {
            Estado.CompraLN compra = null;
            for (Estado.CompraLN c : e.comprasLN) for (Estado.Fraccion f : c.fracciones) if (f.fraccion.equals(id)) compra = c;
            if (compra == null || !compra.usuario.equals(s.usuario[3])) throw new PosServer.Fallo(9, "La fraccion " + id + " no existe");
            if (!anulable(compra)) throw new PosServer.Fallo(10, "La compra " + compra.codigo + " ya no se puede anular");
            for (Estado.Fraccion f : compra.fracciones) {
                if (f.fraccion.equals(id) && f.anulada) throw new PosServer.Fallo(7, "La fraccion " + id + " ya fue anulada");
                if (!f.anulada && (r.f(2).equals("1") || f.fraccion.equals(id))) anular.add(f);
            }
        }
        for (Estado.Fraccion f : anular) f.anulada = true;
        for (Estado.CompraLN c : e.comprasLN) c.anulado = c.fracciones.stream().allMatch(f -> f.anulada);
        return ACK;
    }

    /** Data rows "ganadorln|sorteo|boleto|ticket|premio" of a draw and bill. */
    private List<String[]> ganadores(String sorteo, String boleto) {
        List<String[]> l = new ArrayList<>();
        for (String[] g : d.todos("ganadorln")) if (g[1].equals(sorteo.trim()) && g[2].equals(boleto.trim())) l.add(g);
        return l;
    }

    private boolean pagado(String[] g) { return e.ganadoresLNPagados.containsKey(g[1] + "|" + g[3]); }

    private String pagar(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] partes = r.f(2).split("#", -1);
        if (partes.length < 2) throw new PosServer.Fallo(12, "Solicitud de pago invalida");
        List<String[]> gs = ganadores(partes[1], r.f(3));
        List<String> l = new ArrayList<>(List.of(String.valueOf(gs.size())));
        for (String t : partes[0].split("~")) {
            if (t.isEmpty()) continue;
            String[] g = null;
            for (String[] x : gs) if (x[3].equals(t)) g = x;
            if (g == null) l.add(j("|", 404, "no es ganador", t, "0.00"));
            else if (pagado(g)) l.add(j("|", 305, "ya pagado", t, g[4]));
            else {
                e.ganadoresLNPagados.put(g[1] + "|" + g[3], true);
                Estado.Movimiento m = new Estado.Movimiento();
                m.tipo = 'N';
                m.usuario = s.usuario[3];
                m.valor = Double.parseDouble(g[4]);
                m.codigo = t;
                e.movimientos.add(m);
                l.add(j("|", 201, "pagado", t, g[4]));
            }
        }
        return ok(j("|", PosServer.fecha(LocalDate.now()), PosServer.hora(LocalTime.now())), j("~", l), "APR" + e.siguiente());
    }

    private String resumen(PosServer.Req r) {
        srv.sesion(r);
        boolean porFechas = r.f.length >= 8;
        String sorteo = r.f(porFechas ? 7 : 5);
        List<String> l = new ArrayList<>();
        List<Estado.CompraLN> cs = new ArrayList<>(e.comprasLN);
        Collections.reverse(cs);
        for (Estado.CompraLN c : cs) {
            if (!c.sorteo.equals(sorteo)) continue;
            if (porFechas) {
                if (c.fecha.isBefore(Datos.fecha(r.f(4))) || c.fecha.isAfter(Datos.fecha(r.f(5)))) continue;
                for (Estado.Fraccion f : c.fracciones) {
                    String estado = f.anulada ? "ANULADO" : "ACTIVO";
                    if (r.f(6).equals("-1") || r.f(6).equals(estado))
                        l.add(j("|", PosServer.fecha(c.fecha), PosServer.hora(c.hora), monto(f.precio), f.ticket, f.boleto, f.fraccion, estado));
                }
            } else if (r.f(4).equals("-1") || l.size() < Integer.parseInt(r.f(4))) {
                long activas = c.fracciones.stream().filter(f -> !f.anulada).count();
                l.add(j("|", PosServer.fecha(c.fecha), PosServer.hora(c.hora), monto(activas * c.fracciones.get(0).precio), c.codigo,
                        d.buscar("lotnac", 1, c.producto)[2], activas));
            }
        }
        return lista(l);
    }
}
