/*
 * Robolectric tests of three report screens: daily sales detail, national-lottery sales summary
 * and winning tickets. Before each test, start() logs in through AppHost. Each test then seeds
 * server data with sendSale() and transaction(), opens a screen from the drawer, runs the query
 * and compares the visible texts (flattened by textos()) or the printed output with exact strings
 * or regexes. Later seeding calls can depend on values returned by earlier ones, such as a sale
 * reference or a fraction, so their order matters.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Daily sales detail, national-lottery sales summary, winning-tickets report. */
@RunWith(RobolectricTestRunner.class)
public class ReportesJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // Every test needs this login to succeed before it seeds any data.
        assertTrue(host.login("vendedor1", "1234", null));
    }

    @After
    public void stop() {
        host.stop();
    }

    private String textos(View vista) {
        // Flattens the texts visible under a view into a list string such as "[a, b]" so that it
        // can be compared as one value.
        return host.visibleTexts(vista).toString();
    }

    @Test
    public void dailyDetailShowsTheDaysSalesLessPrizesPaid() throws Exception {
        // The returned value identifies this sale and is passed to the payment transaction below.
        String ganador = host.sendSale("0", "10", "12|1|10|1");
        host.sendSale("0", "15", "36|1|10|1&91|1|5|2");
        host.transaction("11322", "|600|0|" + ganador + "|123|false|0|");
        host.transaction("500001", "|1|100|8095550100|SERIE|CONSEC|1234|10|7");
        host.drawer(R.id.nav_detail_sale);
        // The date field opens on today's date in ISO form.
        assertEquals(LocalDate.now().toString(), ((TextView) host.view(R.id.etDateDetail)).getText().toString());

        host.clickAndWait(host.view(R.id.ivSearchDetail));
        // Only the sections with rows show; the annulled-state initials are blank constants, so no state shows.
        String detalle = host.dialogTexts().toString().replaceAll("\\d{1,2}:\\d\\d(:\\d\\d)?( ?[AaPp]\\.? ?[Mm]\\.?)?", "hh");
        // The day total is sales minus prizes: 25.00 lotteries + 100.00 top-ups − 600.00 prizes =
        // −475.00.
        assertEquals("[VENTA DEL DÍA, BANCA CARIBE-JUAN PEREZ, " + LocalDate.now() + " hh, "
                + "LOTERÍAS, Hora, Lotería, Consecutivo, Estado, Valor, hh, NACIONAL, **0100, 10.00, hh, NACIONAL,LEIDSA, **0101, 15.00, "
                + "Total loterías:, 25.00, RECARGAS, Hora, Operador, Número, Estado, Tipo, Valor, hh, CLARO, 8095550100, 100.00, Total recargas:, 100.00, "
                + "PREMIOS, Hora, Modalidad, Lotería, Estado, Apostado, Premio, hh, QUINIELA, NACIONAL, 10.00, 600.00, "
                + "Total premios:, 600.00, TOTAL DEL DÍA:, -475.00, Cancelar]", detalle);
        // button2 is Cancelar, which closes the detail dialog.
        host.press(android.R.id.button2);

        ((TextView) host.view(R.id.etDateDetail)).setText("");
        host.clickAndWait(host.view(R.id.ivSearchDetail));
        // An empty date is refused on the field itself, with no query made.
        assertEquals("Campo requerido", ((TextView) host.view(R.id.etDateDetail)).getError().toString());

        String antier = LocalDate.now().minusDays(2).toString();
        ((TextView) host.view(R.id.etDateDetail)).setText(antier);
        host.clickAndWait(host.view(R.id.ivSearchDetail));
        // Two days back there is no seeded data, so the query ends in a "No existen registros"
        // alert.
        assertEquals("No existen registros", host.alertText());
    }

    @Test
    public void nationalLotterySummaryByCountAndByDateRange() throws Exception {
        String compra = host.transaction("109753", "|1|SERIE|CONSEC|0&1|0||3|4321|FRAC");
        host.transaction("109753", "|1|SERIE|CONSEC|0&1|0||1|4321|FRAC");
        // The fraction is field 5 of the "|"-separated part after "@" in the first purchase's
        // reply; the third transaction uses it, and the report below shows that fraction as
        // ANULADO.
        String fraccion = compra.split("@")[1].split("\\|")[5];
        host.transaction("109756", "|2|~" + fraccion + "~");

        // On opening, the screen loads the draws and shows the last sales of the first one.
        host.drawer(R.id.nav_resumen_lot_nacional);
        String ultimas = textos(host.view(R.id.rlTablaPorRegistros));
        // Two transactions of 1 and 2 tickets total 3 tickets and $60.00, so each ticket is
        // $20.00; ids, dates and times are matched by pattern only.
        assertTrue(ultimas, ultimas.matches("\\[Sorteo  , LOTERIA NACIONAL ORDINARIO, No. sorteo  , 4321, Transacciones  , 2, Tickets  , 3, "
                + "Total venta  , \\$60.00, Transacción, Fecha, Hora, Tickets, Valor, LN\\w+, [-\\d]+, [:\\d]+, 1, \\$20.00, "
                + "LN\\w+, [-\\d]+, [:\\d]+, 2, \\$40.00\\]"));

        host.clickAndWait(host.view(R.id.rbRangoDeFechas));
        Spinner estado = host.view(R.id.spEstado);
        // State index 2 is ANULADO, as the result header shows.
        estado.setSelection(2);
        // Waits for any load started by the spinner selection before the query runs.
        host.waitFor(() -> !host.busy(), 15000);
        host.clickAndWait(host.view(R.id.btnConsultar));
        String anulados = textos(host.view(R.id.cvTablaPorFechas));
        assertTrue(anulados, anulados.matches("\\[No. sorteo  , 4321, Estado  , ANULADO, De  , [-\\d]+, A  , [-\\d]+, Fecha, Hora, Ticket, Boleto, "
                + "Fracción, Estado, Valor, [-\\d]+, [:\\d]+, \\d+, \\d{6}, " + fraccion + ", ANULADO, \\$20.00, Total venta, \\$20.00\\]"));
    }

    @Test
    public void winningTicketsReportShowsALargePrizeToTheCent() throws Exception {
        host.sendSale("0", "1200001", "12|1|1200001|1");
        host.drawer(R.id.nav_tickets_ganadores);
        host.clickAndWait(host.view(R.id.btnConsultarTickets));
        String reporte = textos(host.view(R.id.cvTicketGanadores));
        // A stake of 1200001 yields a prize of 72,000,060.00 (60 times the stake), which must show
        // with grouping and exact cents.
        assertTrue(reporte, reporte.contains(", RD$72,000,060.00,"));
    }

    @Test
    public void winningTicketsReportFiltersByStateAndLotteryAndPrints() throws Exception {
        String pagado = host.sendSale("0", "15", "12|1|10|1&1234|2|5|1");
        host.sendSale("0", "10", "07|1|10|2");
        host.sendSale("0", "10", "99|1|10|1");
        // Pays the first sale, so both of its prize rows read P / PAGADO, while the second sale's
        // row stays NP / VIGENTE.
        host.transaction("11322", "|5600|0|" + pagado + "|123|false|0|");
        host.drawer(R.id.nav_tickets_ganadores);

        host.clickAndWait(host.view(R.id.btnConsultarTickets));
        String hoy = LocalDate.now().toString();
        // The "99" sale has no row, and the total is 600 + 5,000 + 600 = 6,200.00.
        assertEquals("[" + hoy + ", Ticket, Lot., Vr. premio, Vencido, 0100, NACIONAL, RD$600.00, P / PAGADO, "
                + "0100, NACIONAL, RD$5,000.00, P / PAGADO, 0101, LEIDSA, RD$600.00, NP / VIGENTE, Total premios, RD$6,200.00, Imprimir]",
                textos(host.view(R.id.cvTicketGanadores)));

        ((Spinner) host.view(R.id.spnEstadosEscrutinio)).setSelection(2);
        // State index 2 keeps only the unpaid row, so the total drops to 600.00.
        host.clickAndWait(host.view(R.id.btnConsultarTickets));
        String leidsa = "[" + hoy + ", Ticket, Lot., Vr. premio, Vencido, 0101, LEIDSA, RD$600.00, NP / VIGENTE, Total premios, RD$600.00, Imprimir]";
        assertEquals(leidsa, textos(host.view(R.id.cvTicketGanadores)));

        ((Spinner) host.view(R.id.spnEstadosEscrutinio)).setSelection(0);
        host.clickAndWait(host.view(R.id.tvLoteriasSpinner));
        ListView loterias = host.dialog().findViewById(R.id.lvLoterias);
        assertEquals("[NACIONAL, LEIDSA, REAL, LOTEKA, JUEGA MAS PEGA MAS, Todas]", textos(loterias));
        ((TextView) host.dialog().findViewById(R.id.txtFiltroLoterias)).setText("LEI");
        host.waitFor(() -> true, 200);
        loterias.performItemClick(loterias.getChildAt(0), 0, 0);
        host.waitFor(() -> true, 100);
        host.clickAndWait(host.view(R.id.btnConsultarTickets));
        // The chosen lottery replaces the label of the lottery selector.
        assertEquals("LEIDSA", ((TextView) host.view(R.id.tvLoteriasSpinner)).getText().toString());
        assertEquals(leidsa, textos(host.view(R.id.cvTicketGanadores)));

        host.clickAndWait(host.view(R.id.btnImprimir));
        String reporte = host.printed();
        assertTrue(reporte, reporte.startsWith("TICKETS GANADORES\n"));
        // The printed report runs the columns together without separators and shows amounts with
        // one decimal, such as "RD$600.0".
        assertTrue(reporte, reporte.contains("Fecha:  " + hoy + "\nConsecutivo: Lotería:  Vencido:  Premio\n"
                + "0101 LEIDSANP / VIGENTERD$600.0\n            TOTAL: RD$600.0\n"));

        ((TextView) host.view(R.id.tvFechaInicio)).setText(LocalDate.now().plusDays(1).toString());
        // A start date of tomorrow makes the range invalid, so the query shows a message instead
        // of results.
        host.clickAndWait(host.view(R.id.btnConsultarTickets));
        assertTrue(host.shows("Rango de Fechas Invalido."));
    }
}
