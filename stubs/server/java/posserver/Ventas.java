// Stand-in for the operator's lottery services: ticket sale (23, Juega+ 109740/109741), ticket reload, consult and
// last ticket, void (340, lottery and raffle), results (132, 134, 109062), winner check, prize payment, winners list.
package posserver;

import static posserver.PosServer.ACK;
import static posserver.PosServer.j;
import static posserver.PosServer.lista;
import static posserver.PosServer.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Ventas {
    private static final String SIN_CLIENTE = "0|null|null|null|null|null|null|null|null|null";
    private final PosServer srv;
    private final Datos d;
    private final Estado e;

    Ventas(PosServer srv) {
        this.srv = srv;
        d = srv.datos;
        e = srv.estado;
        srv.on(23, this::apuesta);
        srv.on(109740, this::apuestaJuegaMas);
        srv.on(109741, this::ticketGratis);
        srv.on(109095, r -> {
            srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (Estado.Apuesta a : ticket(r.f(2)).apuestas) {
                List<String> lot = new ArrayList<>();
                for (String c : a.loterias) lot.add(j("|", c, loteria(c)[3]));
                l.add(j("|", a.numero, a.valor, a.producto, producto(a.producto)[2]) + "@" + j("|", lot) + "|");
            }
            return lista(l);
        });
        srv.on(109059, r -> {
            srv.sesion(r);
            Estado.Ticket t = ticket(r.f(2));
            return ok(PosServer.fecha(t.fecha), PosServer.hora(t.hora), jugadas(t), loterias(t));
        });
        srv.on(109074, r -> {
            srv.sesion(r);
            Estado.Ticket t = null;
            for (Estado.Ticket x : e.tickets) if (x.serie.equals(r.f(2))) t = x;
            if (t == null) throw new PosServer.Fallo(1, "No existen tiquetes de la serie " + r.f(2));
            return ok(PosServer.fecha(t.fecha), PosServer.hora(t.hora), t.codigo, jugadas(t), loterias(t));
        });
        srv.on(340, this::anular);
        srv.on(132, r -> {
            srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (String[] lot : d.todos("loteria")) {
                String res = resultado(lot[1], Datos.fecha(r.f(2)));
                if (res != null) l.add(j("|", lot[3], res));
            }
            if (l.isEmpty()) throw new PosServer.Fallo(1, "E|No hay resultados de loterias para " + r.f(2) + "|Consulte otra fecha");
            return ok(j("&", l));
        });
        srv.on(134, r -> {
            srv.sesion(r);
            List<String> l = new ArrayList<>();
            for (String[] x : d.todos("express")) {
                String res = resultado(x[1], Datos.fecha(r.f(2)));
                if (res != null) l.add(j("|", x[1], x[2], x[3], res, "N"));
            }
            if (l.isEmpty()) throw new PosServer.Fallo(1, "E|No hay resultados de sorteos express para " + r.f(2) + "|Consulte otra fecha");
            return ok(j("&", l));
        });
        srv.on(109062, r -> {
            LocalDate hoy = LocalDate.now();
            for (String[] x : d.todos("express")) {
                String res = resultado(x[1], hoy);
                if (res != null) return ok(j("|", x[1], x[2], x[3], PosServer.fecha(hoy), "-", "-", res.replace("-", "")));
            }
            throw new PosServer.Fallo(1, "No hay resultados express hoy");
        });
        srv.on(109030, this::verificar);
        srv.on(11322, this::pagar);
        srv.on(500006, this::ganadores);
    }

    // ---- catalogue and prize rule ----

    String[] loteria(String codigo) {
        String[] l = d.buscar("loteria", 1, codigo);
        if (l == null) throw new PosServer.Fallo(11, "Loteria " + codigo + " no existe");
        return l;
    }

    String[] producto(int codigo) {
        String[] m = d.buscar("modalidad", 1, String.valueOf(codigo));
        if (m == null) throw new PosServer.Fallo(11, "Modalidad " + codigo + " no existe");
        return m;
    }

    /** The drawn numbers of a lottery (or express draw) on a date, or null. */
    String resultado(String codigo, LocalDate fecha) {
        for (String[] x : d.todos("resultado")) if (x[2].equals(codigo) && Datos.fecha(x[1]).equals(fecha)) return x[3];
        return null;
    }

    /** The prize of one bet on one of its lotteries, by the rule written at the top of datos.txt. */
    int premio(Estado.Apuesta a, String loteria, LocalDate fecha) {
        String res = resultado(loteria, fecha);
        if (res == null) return 0;
        List<String> numeros = Arrays.asList(res.split("-"));
        boolean gana = true;
        if (a.producto == 5 || a.producto == 6 || a.producto == 8 || a.producto == 9) {
            gana = String.join("", numeros).endsWith(a.numero);
        } else if (a.producto == 7) {
            for (String n : a.numero.split("\\D+")) gana &= numeros.contains(String.format("%02d", Integer.parseInt(n)));
        } else {
            for (int i = 0; gana && i < a.numero.length(); i += 2) gana = numeros.contains(a.numero.substring(i, i + 2));
        }
        return gana ? a.valor * Integer.parseInt(producto(a.producto)[4]) : 0;
    }

    /** Winning rows of a ticket: numero, loteria code, modalidad, valor jugado, premio. */
    List<String[]> premios(Estado.Ticket t) {
        List<String[]> l = new ArrayList<>();
        for (Estado.Apuesta a : t.apuestas)
            for (String c : a.loterias) {
                int p = premio(a, c, t.fecha);
                if (p > 0) l.add(new String[] {a.numero, c, producto(a.producto)[2], String.valueOf(a.valor), String.valueOf(p)});
            }
        return l;
    }

    int totalPremio(Estado.Ticket t) {
        return premios(t).stream().mapToInt(p -> Integer.parseInt(p[4])).sum();
    }

    boolean vencido(Estado.Ticket t) {
        return t.pago == null && t.fecha.plusDays(Integer.parseInt(d.uno("vencimiento")[1])).isBefore(LocalDate.now());
    }

    // ---- tickets ----

    /** A stored ticket by its code (or its consecutive number), or the "unknown ticket" error. */
    Estado.Ticket ticket(String codigo) {
        for (Estado.Ticket t : e.tickets) if (t.codigo.equals(codigo.trim())) return t;
        if (codigo.trim().matches("\\d+"))
            for (Estado.Ticket t : e.tickets) if (Integer.parseInt(t.consecutivo) == Integer.parseInt(codigo.trim())) return t;
        throw new PosServer.Fallo(9, "El tiquete " + codigo + " no existe");
    }

    private Estado.Ticket ticket(String serie, String consecutivo) {
        for (Estado.Ticket t : e.tickets)
            if (t.serie.equals(serie) && consecutivo.matches("\\d+") && Integer.parseInt(t.consecutivo) == Integer.parseInt(consecutivo))
                return t;
        throw new PosServer.Fallo(9, "El tiquete " + serie + "-" + consecutivo + " no existe");
    }

    /** Writes n with the digit scheme Utilities.desencriptar reads back: a seed digit, then running sums mod 10. */
    static String encriptar(int n) {
        int previo = 1 + n % 9;
        StringBuilder sb = new StringBuilder().append(previo);
        for (char c : String.valueOf(n).toCharArray()) {
            previo = (previo + c - '0') % 10;
            sb.append(previo);
        }
        return sb.toString();
    }

    /** Stores a sold ticket and builds the sale reply of 23/109740. */
    private String vender(Estado.Sesion s, PosServer.Req r, List<Estado.Apuesta> apuestas, boolean gratis) {
        Estado.Ticket t = new Estado.Ticket();
        t.usuario = s.usuario[3];
        t.serie = d.uno("terminal")[1];
        if (!r.f(3).equals(t.serie)) throw new PosServer.Fallo(12, "La serie " + r.f(3) + " no corresponde a la terminal");
        t.consecutivo = e.tomarConsecutivo(r.f(4));
        t.codigo = encriptar(Integer.parseInt(t.serie)) + "+" + encriptar(Integer.parseInt(t.consecutivo));
        t.apuestas = apuestas;
        t.gratis = gratis;
        t.valor = gratis ? 0 : apuestas.stream().mapToDouble(a -> a.valor * (double) a.loterias.size()).sum();
        try {
            if (!gratis) t.valor = Double.parseDouble(r.f(6).replace(",", ""));
        } catch (NumberFormatException ignored) {
            // no total sent: the value of the bets is kept
        }
        e.tickets.add(t);
        List<Object> f = new ArrayList<>(List.of(t.serie, e.consecutivoActual(), PosServer.fecha(t.fecha), PosServer.hora(t.hora)));
        for (int i = 0; i < 14; i++) f.add("-");
        f.add(t.codigo);
        f.add(t.consecutivo);
        return ok(j("|", f));
    }

    private Estado.Apuesta leerApuesta(String numero, String producto, String valor, String loterias) {
        Estado.Apuesta a = new Estado.Apuesta();
        a.numero = numero.trim();
        try {
            a.producto = Integer.parseInt(producto.trim());
            a.valor = Integer.parseInt(valor.trim());
        } catch (NumberFormatException ex) {
            throw new PosServer.Fallo(12, "Apuesta invalida: " + j("|", numero, producto, valor));
        }
        producto(a.producto);
        if (a.numero.isEmpty() || a.valor <= 0) throw new PosServer.Fallo(12, "Apuesta sin numero o sin valor");
        for (String c : loterias.split(",")) {
            loteria(c.trim());
            a.loterias.add(c.trim());
        }
        return a;
    }

    private String apuesta(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        List<Estado.Apuesta> l = new ArrayList<>();
        for (int i = 2; i < r.rec.length; i++) {
            String[] b = r.campos(i);
            if (b.length < 4) throw new PosServer.Fallo(12, "Apuesta incompleta: " + r.rec[i]);
            Estado.Apuesta a = leerApuesta(b[0], b[1], b[2], b[3]);
            if (!a.numero.matches("\\d{2}|\\d{3}|\\d{4}|\\d{6}")) throw new PosServer.Fallo(12, "Numero invalido: " + a.numero);
            l.add(a);
        }
        if (l.isEmpty()) throw new PosServer.Fallo(12, "El tiquete no tiene apuestas");
        if (!r.f(2).equals("0") && cliente(r.f(2)) == null) throw new PosServer.Fallo(17, "El cliente " + r.f(2) + " no existe");
        String venta = vender(s, r, l, false);
        e.tickets.get(e.tickets.size() - 1).cliente = r.f(2);
        return venta;
    }

    /** The Juega+ ticket of an unused free-ticket prize, by its code (109741, before payment) or its payment approval (109740). */
    private Estado.Ticket ticketGratis(String codigo) {
        for (Estado.Ticket t : e.tickets)
            if ((codigo.equals(t.codigo) || t.pago != null && codigo.equals(t.aprobacion)) && t.apuestas.get(0).producto == 7 && totalPremio(t) == 25) {
                if (t.gratisUsado) throw new PosServer.Fallo(13, "El tiquete gratis " + codigo + " ya fue usado");
                return t;
            }
        throw new PosServer.Fallo(13, "Codigo de tiquete gratis " + codigo + " no valido");
    }

    private String apuestaJuegaMas(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        String[] b = r.campos(2);
        if (b.length < 6) throw new PosServer.Fallo(12, "Apuesta incompleta: " + (r.rec.length > 2 ? r.rec[2] : ""));
        Estado.Apuesta a = leerApuesta(b[0], b[1], b[2], b[3]);
        if (a.producto != 7 || !a.numero.matches("\\d{1,2}-\\d{1,2} \\d{1,2}-\\d{1,2} \\d{1,2}")) throw new PosServer.Fallo(12, "Jugada Juega+ invalida: " + a.numero);
        boolean gratis = b[4].equals("T");
        if (gratis) ticketGratis(b[5]).gratisUsado = true;
        return vender(s, r, new ArrayList<>(List.of(a)), gratis);
    }

    private String ticketGratis(PosServer.Req r) {
        srv.sesion(r);
        ticketGratis(r.f(2));
        return ok(j("|", 25, PosServer.fecha(LocalDate.now())));
    }

    /** R3/R4 of 109059 and 109074: "<n>@numero|valor|tipo|producto@..." */
    private String jugadas(Estado.Ticket t) {
        List<String> l = new ArrayList<>(List.of(String.valueOf(t.apuestas.size())));
        for (Estado.Apuesta a : t.apuestas) l.add(j("|", a.numero, a.valor, producto(a.producto)[3], producto(a.producto)[2]));
        return j("@", l);
    }

    private String loterias(Estado.Ticket t) {
        Set<String> nombres = new LinkedHashSet<>();
        for (Estado.Apuesta a : t.apuestas) for (String c : a.loterias) nombres.add(loteria(c)[3]);
        return nombres.size() + "@" + j("@", new ArrayList<>(nombres));
    }

    private String anular(PosServer.Req r) {
        Estado.Sesion s = srv.sesion(r);
        if (r.f(3).equals("R")) {
            for (Estado.VentaRifa v : e.ventasRifa)
                if (v.codigo.equals(r.f(2))) {
                    if (v.anulado) throw new PosServer.Fallo(7, "La venta de rifa ya fue anulada");
                    v.anulado = true;
                    for (Estado.Boleta b : v.boletas) b.estado = 'L';
                    return ACK;
                }
            throw new PosServer.Fallo(9, "La venta de rifa " + r.f(2) + " no existe");
        }
        Estado.Ticket t = ticket(r.f(2));
        if (t.anulado) throw new PosServer.Fallo(7, "El tiquete ya fue anulado");
        if (t.pago != null) throw new PosServer.Fallo(8, "El tiquete ya fue pagado");
        if (!t.fecha.equals(LocalDate.now())) throw new PosServer.Fallo(10, "Solo se anulan tiquetes del dia");
        t.anulado = true;
        t.anuladoPor = s.usuario[3];
        return ACK;
    }

    /** Checks that a ticket can still be paid. */
    private void pagable(Estado.Ticket t) {
        if (t.anulado) throw new PosServer.Fallo(7, "El tiquete fue anulado");
        if (t.pago != null) throw new PosServer.Fallo(8, "El tiquete ya fue pagado");
        if (vencido(t)) throw new PosServer.Fallo(14, "El premio del tiquete esta vencido");
        if (totalPremio(t) == 0) throw new PosServer.Fallo(15, "El tiquete no tiene premio");
    }

    private String verificar(PosServer.Req r) {
        if (r.f(0).equals("CODIGO_USUARIO") || r.f(2).startsWith("T")) {
            // layout 2: "T<serie>|<consecutivo>" (the screen sends the literal words instead of user and session)
            Estado.Ticket t = ticket(r.f(2).substring(1), r.f(3));
            pagable(t);
            List<String> l = new ArrayList<>(List.of(PosServer.fecha(t.fecha), PosServer.hora(t.hora)));
            for (String[] p : premios(t)) l.add(j("|", p[0], loteria(p[1])[3], p[2], p[4], t.codigo));
            return ok(j("&", l));
        }
        srv.sesion(r);
        Estado.Ticket t = ticket(r.f(2));
        pagable(t);
        List<String> l = new ArrayList<>();
        for (String[] p : premios(t)) l.add(j("|", p[0], loteria(p[1])[2], p[2], p[3], p[4]));
        Estado.Cliente c = cliente(t.cliente);
        return ok(String.format("%09d&%09d&", Integer.parseInt(t.consecutivo), totalPremio(t)) + j("&", l) + "@"
                + (c == null ? SIN_CLIENTE : c.id + "|" + j("|", (Object[]) Arrays.copyOf(c.campos, 9))));
    }

    private Estado.Cliente cliente(String id) {
        for (Estado.Cliente c : e.clientes) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private String pagar(PosServer.Req r) {
        srv.sesion(r);
        boolean porSerie = r.f.length >= 10 && r.f(5).startsWith("T");
        Estado.Ticket t = porSerie ? ticket(r.f(5).substring(1), r.f(6)) : ticket(r.f(4));
        pagable(t);
        int total = totalPremio(t);
        if (!r.f(2).trim().equals(String.valueOf(total))) throw new PosServer.Fallo(16, "El valor " + r.f(2) + " no corresponde al premio " + total);
        t.pago = new Estado.Registro();
        t.pago.usuario = r.f(0);
        t.pago.valor = total;
        t.aprobacion = "A" + e.siguiente();
        double jugado = t.apuestas.stream().mapToInt(a -> a.valor).sum();
        return ok(j("|", "PAGO PREMIO", PosServer.fecha(t.pago.fecha), PosServer.hora(t.pago.hora), t.consecutivo, t.codigo,
                loteria(t.apuestas.get(0).loterias.get(0))[2], PosServer.monto(jugado), total, total, t.aprobacion, t.aprobacion));
    }

    private String ganadores(PosServer.Req r) {
        srv.sesion(r);
        LocalDate desde = Datos.fecha(r.f(2)), hasta = Datos.fecha(r.f(3));
        String lot = r.f(4), estado = r.f(5), vencido = r.f(6);
        List<Estado.Ticket> ts = new ArrayList<>(e.tickets);
        ts.sort(Comparator.comparing(t -> t.fecha));
        List<String> l = new ArrayList<>();
        for (Estado.Ticket t : ts) {
            if (t.anulado || t.fecha.isBefore(desde) || t.fecha.isAfter(hasta)) continue;
            String est = t.pago != null ? "P" : "E";
            boolean venc = vencido(t);
            if (!estado.equals("-1") && !estado.isEmpty() && !estado.equals(est)) continue;
            if (vencido.equals("S") && !venc || vencido.equals("N") && venc) continue;
            for (String[] p : premios(t))
                if (lot.equals("-1") || lot.isEmpty() || lot.equals(p[1]))
                    l.add(j("|", t.consecutivo, loteria(p[1])[3], p[4], est, t.pago != null ? "PAGADO" : venc ? "VENCIDO" : "VIGENTE",
                            PosServer.fecha(t.fecha)));
        }
        return lista(l);
    }
}
