package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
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

/** Jobs 38–40: daily sales detail, national-lottery sales summary, winning-tickets report. */
@RunWith(RobolectricTestRunner.class)
public class ReportesJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("MAC_PRINTER", "00:11:22:33:44:55").commit();
        assertTrue(host.login("vendedor1", "1234", null));
    }

    @After
    public void stop() {
        host.stop();
    }

    private String tx(String code, String rest) throws Exception {
        return VerificacionTiqueteJobsTest.tx(host, code, rest);
    }

    private String vender(String total, String apuestas) throws Exception {
        return VerificacionTiqueteJobsTest.vender(host, "0", total, apuestas);
    }

    private <T extends View> T v(int id) {
        return host.screen().getView().findViewById(id);
    }

    private void pulsar(View boton) {
        boton.performClick();
        host.waitFor(() -> !host.busy(), 15000);
        host.waitFor(() -> true, 100);
    }

    private String textos(View vista) {
        return host.visibleTexts(vista).toString();
    }

    @Test
    public void dailyDetailShowsTheDaysSalesLessPrizesPaid() throws Exception {
        String ganador = vender("10", "12|1|10|1");
        vender("15", "99|1|5|1,2");
        tx("11322", "|600|0|" + ganador + "|123|false|0|");
        host.drawer(R.id.nav_detail_sale);
        assertEquals(LocalDate.now().toString(), ((TextView) v(R.id.etDateDetail)).getText().toString());

        pulsar(v(R.id.ivSearchDetail));
        // Only the sections with rows show; the annulled-state initials are blank constants, so no state shows.
        String detalle = textos(host.dialog().getWindow().getDecorView()).replaceAll("\\d{1,2}:\\d\\d(:\\d\\d)?( ?[AaPp]\\.? ?[Mm]\\.?)?", "hh");
        assertEquals("[VENTA DEL DÍA, BANCA CARIBE-JUAN PEREZ, " + LocalDate.now() + " hh, "
                + "LOTERÍAS, Hora, Lotería, Consecutivo, Estado, Valor, hh, NACIONAL, **0001, 10.00, hh, NACIONAL,LEIDSA, **0001, 15.00, "
                + "Total loterías:, 25.00, PREMIOS, Hora, Modalidad, Lotería, Estado, Apostado, Premio, hh, QUINIELA, NACIONAL, 10.00, 600.00, "
                + "Total premios:, 600.00, TOTAL DEL DÍA:, -575.00, Cancelar]", detalle);
        host.press(android.R.id.button2);

        ((TextView) v(R.id.etDateDetail)).setText("");
        pulsar(v(R.id.ivSearchDetail));
        assertEquals("Campo requerido", ((TextView) v(R.id.etDateDetail)).getError().toString());

        String antier = LocalDate.now().minusDays(2).toString();
        ((TextView) v(R.id.etDateDetail)).setText(antier);
        pulsar(v(R.id.ivSearchDetail));
        assertEquals("No existen registros", host.alertText());
    }

    @Test
    public void nationalLotterySummaryByCountAndByDateRange() throws Exception {
        String compra = tx("109753", "|1|SERIE|CONSEC|0&1|0||3|4321|FRAC");
        tx("109753", "|1|SERIE|CONSEC|0&1|0||1|4321|FRAC");
        String fraccion = compra.split("@")[1].split("\\|")[5];
        tx("109756", "|2|~" + fraccion + "~");

        // On opening, the screen loads the draws and shows the last sales of the first one.
        host.drawer(R.id.nav_resumen_lot_nacional);
        String ultimas = textos(v(R.id.rlTablaPorRegistros));
        assertTrue(ultimas, ultimas.matches("\\[Sorteo  , LOTERIA NACIONAL ORDINARIO, No. sorteo  , 4321, Transacciones  , 2, Tickets  , 3, "
                + "Total venta  , \\$60.00, Transacción, Fecha, Hora, Tickets, Valor, LN\\w+, [-\\d]+, [:\\d]+, 1, \\$20.00, "
                + "LN\\w+, [-\\d]+, [:\\d]+, 2, \\$40.00\\]"));

        pulsar(v(R.id.rbRangoDeFechas));
        Spinner estado = v(R.id.spEstado);
        estado.setSelection(2);
        host.waitFor(() -> !host.busy(), 15000);
        pulsar(v(R.id.btnConsultar));
        String anulados = textos(v(R.id.cvTablaPorFechas));
        assertTrue(anulados, anulados.matches("\\[No. sorteo  , 4321, Estado  , ANULADO, De  , [-\\d]+, A  , [-\\d]+, Fecha, Hora, Ticket, Boleto, "
                + "Fracción, Estado, Valor, [-\\d]+, [:\\d]+, \\d+, \\d{6}, " + fraccion + ", ANULADO, \\$20.00, Total venta, \\$20.00\\]"));
    }

    @Test
    public void winningTicketsReportFiltersByStateAndLotteryAndPrints() throws Exception {
        String pagado = vender("15", "12|1|10|1&1234|2|5|1");
        vender("10", "07|1|10|2");
        vender("10", "99|1|10|1");
        tx("11322", "|5600|0|" + pagado + "|123|false|0|");
        host.drawer(R.id.nav_tickets_ganadores);

        pulsar(v(R.id.btnConsultarTickets));
        String hoy = LocalDate.now().toString();
        assertEquals("[" + hoy + ", Ticket, Lot., Vr. premio, Vencido, 000100, NACIONAL, RD$600.00, P / PAGADO, "
                + "000100, NACIONAL, RD$5,000.00, P / PAGADO, 000101, LEIDSA, RD$600.00, NP / VIGENTE, Total premios, RD$6,200.00, Imprimir]",
                textos(v(R.id.cvTicketGanadores)));

        ((Spinner) v(R.id.spnEstadosEscrutinio)).setSelection(2);
        pulsar(v(R.id.btnConsultarTickets));
        String leidsa = "[" + hoy + ", Ticket, Lot., Vr. premio, Vencido, 000101, LEIDSA, RD$600.00, NP / VIGENTE, Total premios, RD$600.00, Imprimir]";
        assertEquals(leidsa, textos(v(R.id.cvTicketGanadores)));

        ((Spinner) v(R.id.spnEstadosEscrutinio)).setSelection(0);
        pulsar(v(R.id.tvLoteriasSpinner));
        ListView loterias = host.dialog().findViewById(R.id.lvLoterias);
        assertEquals("[NACIONAL, LEIDSA, REAL, LOTEKA, JUEGA MAS PEGA MAS, Todas]", textos(loterias));
        ((TextView) host.dialog().findViewById(R.id.txtFiltroLoterias)).setText("LEI");
        host.waitFor(() -> true, 200);
        loterias.performItemClick(loterias.getChildAt(0), 0, 0);
        host.waitFor(() -> true, 100);
        pulsar(v(R.id.btnConsultarTickets));
        assertEquals("LEIDSA", ((TextView) v(R.id.tvLoteriasSpinner)).getText().toString());
        assertEquals(leidsa, textos(v(R.id.cvTicketGanadores)));

        pulsar(v(R.id.btnImprimir));
        String reporte = host.printed();
        assertTrue(reporte, reporte.startsWith("TICKETS GANADORES\n"));
        assertTrue(reporte, reporte.contains("Fecha:  " + hoy + "\nConsecutivo: Lotería:  Vencido:  Premio\n"
                + "000101LEIDSANP / VIGENTERD$600.0\n            TOTAL: RD$600.0\n"));

        ((TextView) v(R.id.tvFechaInicio)).setText(LocalDate.now().plusDays(1).toString());
        pulsar(v(R.id.btnConsultarTickets));
        assertTrue(textos(host.activity.getWindow().getDecorView()).contains("Rango de Fechas Invalido."));
    }
}
