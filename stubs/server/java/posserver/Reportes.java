// Stand-in for the operator's report, cash-closing and messaging services: daily detail (109752); cash closing
// (109088, 21451, 80130, 109071, 109072, 109089, 109090, 109073, 109087, 109091, 109767, 109768); chats
// (109688, 109687, 109684, 109635, 109686). Every figure is computed from what Estado holds.
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.monto;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Reportes {
    private final PosServer srv;
    private final Datos d;
    private final Estado e;
    private final Ventas ventas;

    Reportes(PosServer srv, Ventas ventas) {
        this.srv = srv;
        this.ventas = ventas;
        d = srv.datos;
        e = srv.estado;
        srv.on(109752, this::detalleDia);
        srv.on(109088, r -> {
            String u = srv.sesion(r).usuario[3];
            return ok(j("|", u, PosServer.fecha(inicioCuadre(u)), PosServer.fecha(LocalDate.now())));
        });
        srv.on(21451, r -> {
            String u = srv.sesion(r).usuario[3];
            Totales t = new Totales(u, inicioCuadre(u), Datos.fecha(r.f(3)));
            return ok(j("|", monto(t.caja()), monto(t.premiosPagados()), monto(t.pagadosAnteriores), 0, 0, 0, 0, monto(t.caja())));
        });
        srv.on(80130, this::cuadre);
        srv.on(109071, r -> srv.catalogo(r, "recaudador", x -> j("|", x[1], x[2])));
        srv.on(109072, this::pagoRecaudo);
        srv.on(109089, r -> {
            srv.sesion(r);
            String[] x = recaudadorPorToken(r.f(2));
            return ok(j("|", x[1], x[2], x[4]));
        });
        srv.on(109090, r -> {
            Estado.Sesion s = srv.sesion(r);
            String[] x = d.buscar("recaudador", 1, r.f(2));
            if (x == null) throw new PosServer.Fallo(27, "El recaudador " + r.f(2) + " no existe");
            String[] concepto = d.buscar("concepto", 1, r.f(4));
            if (concepto == null) throw new PosServer.Fallo(27, "Concepto " + r.f(4) + " no existe");
            Estado.Movimiento m = movimiento(s, 'P', r.f(3), x, concepto[2]);
            return ok(j("|", d.uno("empresa")[2], PosServer.fecha(m.fecha), PosServer.hora(m.hora), s.usuario[5], monto(m.valor), d.uno("punto")[3], x[4], m.codigo));
        });
        srv.on(109073, r -> {
            Estado.Sesion s = srv.sesion(r);
            String[] x = recaudadorPorToken(r.f(4));
            Estado.Movimiento m = movimiento(s, 'D', r.f(3), x, r.f(2).isEmpty() ? "-" : r.f(2));
            double perdidas = e.movimientos.stream().filter(p -> p.tipo == 'P' && p.usuario.equals(m.usuario)).mapToDouble(p -> p.valor).sum();
            return ok(j("|", d.uno("empresa")[2], PosServer.fecha(m.fecha), PosServer.hora(m.hora), s.usuario[5], monto(m.valor), d.uno("punto")[3], monto(perdidas)));
        });
        // A pending provision: nobody has delivered it yet (109073 names the collector who does), so that user is empty.
        srv.on(109087, r -> {
            String[] u = srv.sesion(r).usuario;
            for (Estado.Movimiento m : e.movimientos)
                if (m.tipo == 'P' && m.usuario.equals(u[3]) && e.movimientos.stream().noneMatch(x -> x.tipo == 'D' && x.detalle.equals(m.codigo)))
                    return ok(j("|", m.codigo, m.recaudador, u[5], "-", "", "-", u[5], monto(m.valor), PosServer.fecha(m.fecha)));
            throw new PosServer.Fallo(1, "No existen registros");
        });
        srv.on(109091, r -> srv.catalogo(r, "concepto", x -> j("|", x[1], x[2])));
        srv.on(109767, r -> {
            Estado.Sesion s = srv.sesion(r);
            Totales t = new Totales(s.usuario[3], inicioCuadre(s.usuario[3]), LocalDate.now());
            return ok(j("|", s.usuario[5], d.uno("punto")[3], monto(t.caja())));
        });
        srv.on(109768, r -> {
            Estado.Sesion s = srv.sesion(r);
            double contado = 0;
            for (int i = 3; i < 13; i++) contado += Double.parseDouble(r.f(i).isEmpty() ? "0" : r.f(i));
            movimiento(s, 'A', String.valueOf(contado), null, "caja " + r.f(r.f.length - 1));
            return ACK;
        });
        srv.on(109688, this::chats);
        srv.on(109687, r -> {
            String u = srv.sesion(r).usuario[3];
            boolean hay = false;
            for (Estado.Mensaje m : misMensajes(u, null))
                if (m.chat.equals(r.f(2))) {
                    hay = true;
                    if (!m.remitente.equals(u)) m.leido = true;
                }
            if (!hay) throw new PosServer.Fallo(28, "El chat " + r.f(2) + " no existe");
            return ACK;
        });
        srv.on(109686, r -> {
            String u = srv.sesion(r).usuario[3];
            return ok(misMensajes(u, Datos.fecha(r.f(2))).stream().filter(m -> !m.leido && !m.remitente.equals(u)).count());
        });
        srv.on(109684, r -> {
            Estado.Sesion s = srv.sesion(r);
            Estado.Mensaje padre = null;
            for (Estado.Mensaje m : misMensajes(s.usuario[3], null)) if (String.valueOf(m.id).equals(r.f(9))) padre = m;
            if (padre == null) throw new PosServer.Fallo(28, "El mensaje " + r.f(9) + " no existe");
            mensaje(s, r.f(6), r.f(7), padre.chat, padre.id);
            return ACK;
        });
        srv.on(109635, r -> {
            Estado.Sesion s = srv.sesion(r);
            if (r.f(7).trim().isEmpty()) throw new PosServer.Fallo(28, "El mensaje no tiene texto");
            Estado.Mensaje m = mensaje(s, r.f(6).trim().isEmpty() ? "null" : r.f(6), r.f(7), null, 0);
            m.chat = String.valueOf(m.id);
            return ACK;
        });
    }

    // ---- daily detail ----

    /** A 109752 section: "<count>@row@row" or "#" when empty. */
    private static String seccion(List<String> filas) { return filas.isEmpty() ? "#" : filas.size() + "@" + j("@", filas); }

    private String detalleDia(PosServer.Req r) {
        String u = srv.sesion(r).usuario[3];
        LocalDate dia = Datos.fecha(r.f(2));
        List<String> lot = new ArrayList<>(), rec = new ArrayList<>(), fac = new ArrayList<>(), prem = new ArrayList<>(),
                ln = new ArrayList<>(), rif = new ArrayList<>();
        for (Estado.Ticket t : e.tickets) {
            if (t.usuario.equals(u) && t.fecha.equals(dia)) {
                List<String> nombres = new ArrayList<>();
                for (Estado.Apuesta b : t.apuestas)
                    for (String c : b.loterias) if (!nombres.contains(ventas.loteria(c)[3])) nombres.add(ventas.loteria(c)[3]);
                lot.add(j("|", PosServer.hora(t.hora), monto(t.valor), t.consecutivo, t.anulado ? "ANULADO" : "OK", j(",", nombres)));
            }
            if (t.pago != null && t.pago.usuario.equals(u) && t.pago.fecha.equals(dia))
                for (String[] p : ventas.premios(t)) // hora|modalidad|loteria|apostado|premio|estado, a row per winning bet
                    prem.add(j("|", PosServer.hora(t.pago.hora), p[2], ventas.loteria(p[1])[3], monto(Double.parseDouble(p[3])),
                            monto(Double.parseDouble(p[4])), "PAGADO"));
        }
        for (Estado.Recarga x : e.recargas)
            if (x.usuario.equals(u) && x.fecha.equals(dia))
                rec.add(j("|", PosServer.hora(x.hora), Servicios.operador(d, x), x.telefono, monto(x.valor), x.anulado ? "ANULADO" : "OK", x.tipo));
        for (Estado.PagoFactura p : e.facturasPagadas)
            if (p.usuario.equals(u) && p.fecha.equals(dia)) fac.add(j("|", PosServer.hora(p.hora), p.cuenta, p.id, monto(p.valor), ""));
        for (Estado.Movimiento m : e.movimientos)
            if (m.tipo == 'N' && m.usuario.equals(u) && m.fecha.equals(dia))
                prem.add(j("|", PosServer.hora(m.hora), m.codigo, "LOTERIA NACIONAL", "-", monto(m.valor), "PAGADO"));
        for (Estado.CompraLN c : e.comprasLN)
            if (c.usuario.equals(u) && c.fecha.equals(dia))
                ln.add(j("|", PosServer.hora(c.hora), monto(c.valor), monto(c.valor), c.anulado ? "ANULADO" : "ACTIVO"));
        for (Estado.VentaRifa v : e.ventasRifa)
            if (v.usuario.equals(u) && v.fecha.equals(dia))
                rif.add(j("|", PosServer.hora(v.hora), v.consecutivo, monto(v.valor), v.anulado ? "ANULADO" : "OK"));
        if (lot.isEmpty() && rec.isEmpty() && fac.isEmpty() && prem.isEmpty() && ln.isEmpty() && rif.isEmpty())
            throw new PosServer.Fallo(1, "No existen registros para " + r.f(2));
        return ok(seccion(lot), seccion(rec), seccion(fac), seccion(prem), seccion(ln), PosServer.hora(LocalTime.now()), seccion(rif));
    }

    // ---- cash closing ----

    /** Start of the open cash-closing period: the day of the last payment to a collector, else of the first operation. */
    private LocalDate inicioCuadre(String u) {
        LocalDate inicio = null;
        for (Estado.Movimiento m : e.movimientos) if (m.tipo == 'R' && m.usuario.equals(u)) inicio = m.fecha;
        if (inicio != null) return inicio;
        for (Estado.Ticket t : e.tickets) if (t.usuario.equals(u) && (inicio == null || t.fecha.isBefore(inicio))) inicio = t.fecha;
        return inicio == null ? LocalDate.now() : inicio;
    }

    private double comision(String grupo, double venta) {
        String[] c = d.buscar("comision", 1, grupo);
        return c == null ? 0 : venta * Double.parseDouble(c[2]) / 100;
    }

    /** The figures of a seller's cash closing over a range of days. */
    private final class Totales {
        double lot, lotAnul, lotPremios, rec, recAnul, paq, paqAnul, fac, ln, lnAnul, lnPremios, rifa, rifaAnul;
        double perdidas, recaudado, sinPagar, vencidos, pagadosAnteriores, premiosDelDia;
        /** Cash left from the days before the range: what was earned and not handed over before it. */
        final double anterior;
        final List<String> anulados = new ArrayList<>(), ganadores = new ArrayList<>(), listaVencidos = new ArrayList<>();
        /** Sales per top-up operator, package provider and biller, in order of first sale. */
        final Map<String, Double> porOperador = new LinkedHashMap<>(), porProveedor = new LinkedHashMap<>(),
                porFacturador = new LinkedHashMap<>();

        Totales(String u, LocalDate desde, LocalDate hasta) {
            anterior = desde.equals(LocalDate.MIN) ? 0 : new Totales(u, LocalDate.MIN, desde.minusDays(1)).caja();
            for (Estado.Ticket t : e.tickets) {
                boolean enRango = !t.fecha.isBefore(desde) && !t.fecha.isAfter(hasta);
                if (t.usuario.equals(u) && enRango) {
                    if (t.anulado) {
                        lotAnul += t.valor;
                        anulados.add(j("|", t.serie, t.consecutivo, PosServer.fecha(t.fecha), PosServer.hora(t.hora), monto(t.valor)));
                    } else {
                        lot += t.valor;
                        if (t.pago == null && !ventas.vencido(t)) sinPagar += ventas.totalPremio(t);
                    }
                }
                if (t.usuario.equals(u) && !t.anulado && ventas.vencido(t) && !t.fecha.isAfter(hasta) && ventas.totalPremio(t) > 0) {
                    vencidos += ventas.totalPremio(t);
                    listaVencidos.add(j("|", t.serie, t.consecutivo, PosServer.fecha(t.fecha), monto(ventas.totalPremio(t))));
                }
                if (t.pago != null && t.pago.usuario.equals(u) && !t.pago.fecha.isBefore(desde) && !t.pago.fecha.isAfter(hasta)) {
                    lotPremios += t.pago.valor;
                    if (enRango) premiosDelDia += t.pago.valor;
                    else pagadosAnteriores += t.pago.valor;
                    ganadores.add(j("|", t.serie, Integer.parseInt(t.consecutivo), PosServer.hora(t.pago.hora), monto(t.pago.valor)));
                }
            }
            for (Estado.Recarga x : e.recargas)
                if (x.usuario.equals(u) && !x.fecha.isBefore(desde) && !x.fecha.isAfter(hasta)) {
                    boolean paquete = x.paquete != null;
                    if (x.anulado) {
                        if (paquete) paqAnul += x.valor; else recAnul += x.valor;
                    } else if (paquete) paq += x.valor;
                    else rec += x.valor;
                    if (!x.anulado) (paquete ? porProveedor : porOperador).merge(Servicios.operador(d, x), x.valor, Double::sum);
                }
            for (Estado.PagoFactura p : e.facturasPagadas)
                if (p.usuario.equals(u) && !p.fecha.isBefore(desde) && !p.fecha.isAfter(hasta)) {
                    fac += p.valor;
                    porFacturador.merge(d.buscar("facturador", 1, p.producto)[2], p.valor, Double::sum);
                }
            for (Estado.CompraLN c : e.comprasLN)
                if (c.usuario.equals(u) && !c.fecha.isBefore(desde) && !c.fecha.isAfter(hasta))
                    for (Estado.Fraccion f : c.fracciones) {
                        if (f.anulada) lnAnul += f.precio; else ln += f.precio;
                    }
            for (Estado.VentaRifa v : e.ventasRifa)
                if (v.usuario.equals(u) && !v.fecha.isBefore(desde) && !v.fecha.isAfter(hasta)) {
                    if (v.anulado) rifaAnul += v.valor; else rifa += v.valor;
                }
            for (Estado.Movimiento m : e.movimientos)
                if (m.usuario.equals(u) && !m.fecha.isBefore(desde) && !m.fecha.isAfter(hasta)) {
                    if (m.tipo == 'R') recaudado += m.valor;
                    else if (m.tipo == 'P') perdidas += m.valor;
                    else if (m.tipo == 'N') lnPremios += m.valor;
                }
        }

        double venta() { return lot + rec + paq + fac + ln + rifa; }

        double comisiones() {
            return comision("loteria", lot) + comision("recarga", rec) + comision("paquete", paq) + comision("factura", fac)
                    + comision("nacional", ln) + comision("rifa", rifa);
        }

        double premiosPagados() { return lotPremios + lnPremios; }

        /** The cash to hand over: what was left before the range plus the range's own movements; a loss sent reaches the point. */
        double caja() { return anterior + venta() - comisiones() - premiosPagados() + perdidas - recaudado; }
    }

    /** "venta|comision|anulados|neto" of a product group. */
    private String resumen(String grupo, double venta, double anulados) {
        double c = comision(grupo, venta);
        return j("|", monto(venta), monto(c), monto(anulados), monto(venta - c));
    }

    /** "venta|comision|ventaNeta|ganadores|ganancias" of a product group. */
    private String ganancias(String grupo, double venta, double premios) {
        double c = comision(grupo, venta);
        return j("|", monto(venta), monto(c), monto(venta - c), monto(premios), monto(venta - c - premios));
    }

    private static String lineas(List<String> l) { return l.isEmpty() ? "#" : j("@", l); }

    /** "nombre|monto|comision" lines of a product group's sales per operator, provider or biller. */
    private String detalle(String grupo, Map<String, Double> porNombre) {
        List<String> l = new ArrayList<>();
        porNombre.forEach((nombre, venta) -> l.add(j("|", nombre, monto(venta), monto(comision(grupo, venta)))));
        return lineas(l);
    }

    private String cuadre(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        Totales t = new Totales(s.usuario[3], Datos.fecha(r.f(2)), Datos.fecha(r.f(3)));
        double com = t.comisiones(), venta = t.venta();
        String[] p = d.uno("punto");
        double rifaCom = comision("rifa", t.rifa);
        return ok(lineas(t.anulados), lineas(t.ganadores), detalle("recarga", t.porOperador), detalle("factura", t.porFacturador),
                resumen("recarga", t.rec, t.recAnul), ganancias("loteria", t.lot, t.lotPremios), resumen("factura", t.fac, 0),
                j("|", monto(venta), monto(com), monto(venta - com), monto(t.premiosPagados()), monto(t.perdidas), monto(0),
                        monto(venta - com - t.premiosPagados() - t.perdidas)),
                j("|", monto(t.caja()), monto(t.premiosPagados()), 0, 0, 0, monto(0), monto(0), monto(t.premiosDelDia)),
                j("|", d.uno("empresa")[2], p[2], s.usuario[5], monto(t.recaudado)),
                detalle("paquete", t.porProveedor), resumen("paquete", t.paq, t.paqAnul), "-",
                j("|", PosServer.fecha(LocalDate.now()), PosServer.hora(LocalTime.now())),
                j("|", monto(t.anterior), monto(t.recaudado), monto(0), monto(t.pagadosAnteriores)),
                j("|", monto(venta), monto(com), monto(t.premiosPagados()), monto(0), monto(t.perdidas), monto(0), monto(t.sinPagar),
                        monto(t.vencidos), monto(t.caja())),
                t.lot == 0 && t.lotPremios == 0 ? "" : ganancias("loteria", t.lot, t.lotPremios),
                t.ln + t.lnAnul == 0 ? "#" : ganancias("nacional", t.ln, t.lnPremios),
                lineas(t.listaVencidos),
                "RIFAS@" + j("|", monto(t.rifa + t.rifaAnul), monto(rifaCom), monto(t.rifa - rifaCom), monto(t.rifaAnul), monto(t.rifa - rifaCom)));
    }

    private String[] recaudadorPorToken(String token) {
        String[] x = d.buscar("recaudador", 3, token.trim());
        if (x == null) throw new PosServer.Fallo(27, "Token de recaudador invalido");
        return x;
    }

    private Estado.Movimiento movimiento(Estado.Sesion s, char tipo, String valor, String[] recaudador, String detalle) {
        Estado.Movimiento m = new Estado.Movimiento();
        try {
            m.valor = Double.parseDouble(valor.replace(",", "").trim());
        } catch (NumberFormatException ex) {
            throw new PosServer.Fallo(20, "Valor invalido: " + valor);
        }
        if (m.valor <= 0 && tipo != 'A') throw new PosServer.Fallo(20, "Valor invalido: " + valor);
        m.tipo = tipo;
        m.usuario = s.usuario[3];
        m.codigo = String.format("%08d", e.siguiente());
        m.recaudador = recaudador == null ? null : recaudador[1];
        m.detalle = detalle;
        e.movimientos.add(m);
        return m;
    }

    private String pagoRecaudo(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] x = d.buscar("recaudador", 1, r.f(4));
        if (x == null) throw new PosServer.Fallo(27, "El recaudador " + r.f(4) + " no existe");
        if (!x[3].equals(r.f(5).trim())) throw new PosServer.Fallo(27, "Token de recaudador invalido");
        Totales t = new Totales(s.usuario[3], inicioCuadre(s.usuario[3]), LocalDate.now());
        double monto = Double.parseDouble(r.f(3));
        if (monto > (int) t.caja() - (int) t.sinPagar) throw new PosServer.Fallo(20, "El valor supera la cartera a entregar");
        Estado.Movimiento m = movimiento(s, 'R', r.f(3), x, r.f(6));
        return ok(j("|", d.uno("empresa")[2], PosServer.fecha(m.fecha), PosServer.hora(m.hora), x[2], monto(m.valor), s.usuario[5], "-", monto(0)));
    }

    // ---- messages ----

    /** The messages a seller sees, up to a day (null = all), oldest first. */
    private List<Estado.Mensaje> misMensajes(String u, LocalDate hasta) {
        List<Estado.Mensaje> l = new ArrayList<>();
        for (Estado.Mensaje m : e.mensajes)
            if ((m.usuario.equals(u) || m.usuario.equals("*")) && (hasta == null || !m.fecha.isAfter(hasta))) l.add(m);
        l.sort(Comparator.comparingInt(m -> m.id));
        return l;
    }

    private Estado.Mensaje mensaje(Estado.Sesion s, String asunto, String texto, String chat, int padre) {
        Estado.Mensaje m = new Estado.Mensaje();
        m.id = e.mensajes.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        m.usuario = s.usuario[3];
        m.remitente = s.usuario[3];
        m.etiqueta = s.usuario[5];
        m.asunto = asunto;
        m.descripcion = texto;
        m.chat = chat;
        m.padre = padre;
        m.leido = true;
        e.mensajes.add(m);
        return m;
    }

    private String chats(PosServer.Req r) {
        String u = srv.sesion(r).usuario[3];
        List<String> l = new ArrayList<>();
        for (Estado.Mensaje m : misMensajes(u, Datos.fecha(r.f(2))))
            l.add(j("|", m.id, PosServer.fecha(m.fecha), PosServer.hora(m.hora), m.asunto, m.descripcion, m.etiqueta, m.remitente, -1,
                    d.uno("punto")[1], m.padre == 0 ? "false" : "true", m.leido, m.chat, m.padre));
        return ok(j("&", l));
    }
}
