/*
 * Drives the lottery results screen in a Robolectric app host. Each test logs in as a seller and
 * opens the results entry from the drawer. It then types a date into the date field and presses
 * one of the query buttons. The helpers read back the visible texts, of the whole screen or of one
 * card, as a list. The assertions therefore compare the exact order of headings, lottery names and
 * numbers shown.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Lottery draw results and express (chance) results for a date. */
@RunWith(RobolectricTestRunner.class)
public class ResultadosJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // Setup fails at once if the login is refused, so no test runs against the login screen.
        assertTrue(host.login("vendedor1", "1234", null));
        host.drawer(R.id.nav_resultado_loterias);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns the visible texts of the whole fragment, not only the result card, so a test can
     * also see server messages shown outside the card.
     */
    private List<String> consultar(int boton, String fecha) {
        ((TextView) host.view(R.id.tvDateResultados)).setText(fecha);
        host.clickAndWait(host.view(boton));
        return host.visibleTexts(host.screen().getView());
    }

    private String texts(int id) {
        return host.visibleTexts(host.view(id)).toString();
    }

    @Test
    public void showsLotteryThenExpressResultsOfTheDay() {
        // The date field starts on today's ISO date, the same yyyy-MM-dd form the tests type into
        // it.
        assertEquals(LocalDate.now().toString(), ((TextView) host.view(R.id.tvDateResultados)).getText().toString());
        String ayer = LocalDate.now().minusDays(1).toString();

        consultar(R.id.btnConsultarResultados, ayer);
        assertEquals("[RESULTADOS LOTERÍAS, Lotería, Resultado, NACIONAL, 01-02-03, LEIDSA, 44-55-66, REAL, 10-20-30]",
                texts(R.id.cvInfo));

        consultar(R.id.btnConsultaChanceExpress, ayer);
        assertEquals("[RESULTADOS EXPRESS, Lotería, Resultado, Hora, CHANCE EXPRESS, 11-22-33, 10:00:00]", texts(R.id.cvInfo));
    }

    @Test
    public void aDayWithoutResultsShowsTheServerMessageAndNoOldList() {
        consultar(R.id.btnConsultarResultados, LocalDate.now().toString());
        assertTrue(texts(R.id.cvInfo), texts(R.id.cvInfo).contains("12-34-56"));

        // A date with no results must show the server's message and must also clear the rows of
        // the previous query, here today's list, which holds NACIONAL.
        List<String> pantalla = consultar(R.id.btnConsultarResultados, "2000-01-01");
        assertTrue(pantalla.toString(), pantalla.contains("No hay resultados de loterias para 2000-01-01"));
        assertTrue(pantalla.contains("Consulte otra fecha"));
        assertFalse(pantalla.toString(), pantalla.contains("NACIONAL"));

        pantalla = consultar(R.id.btnConsultaChanceExpress, "2000-01-01");
        assertTrue(pantalla.toString(), pantalla.contains("No hay resultados de sorteos express para 2000-01-01"));
        // An empty express query hides the result card altogether.
        assertEquals(View.GONE, host.view(R.id.cvInfo).getVisibility());

        // An empty date is refused with a required-field message before any query is made.
        consultar(R.id.btnConsultarResultados, "");
        assertTrue(host.shows("Campo requerido"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorFillsTheExpressAndLotteryCardsFromOneButton() {
        // On the wide layout one express button fills both cards: the express card heads its first
        // column Sorteo, and the lottery card has no column headings.
        consultar(R.id.btnConsultaChanceExpressD2, LocalDate.now().toString());
        assertEquals("[RESULTADOS EXPRESS, Sorteo, Resultado, Hora, CHANCE EXPRESS, 45-67-89, 10:00:00]", texts(R.id.cvInfo));
        assertEquals("[RESULTADOS LOTERÍAS, NACIONAL, 12-34-56, LEIDSA, 07-21-90, JUEGA MAS PEGA MAS, 03-15-07-22-11]",
                texts(R.id.cvInfoLoteria));
    }
}
