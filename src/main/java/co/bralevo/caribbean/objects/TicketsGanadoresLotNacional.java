/*
 * One winning-ticket entry for the national lottery, with ticket, prize and state held as strings
 * behind plain accessors; nothing is validated or derived.
 */
package co.bralevo.caribbean.objects;

public class TicketsGanadoresLotNacional {

    private String sbTicket;
    private String sbPremio;
    /**
     * The state is free text, and an unset one reads back as null.
     */
    private String sbEstado;

    public String getSbTicket() {
        return sbTicket;
    }

    public void setSbTicket(String sbTicket) {
        this.sbTicket = sbTicket;
    }

    public String getSbPremio() {
        return sbPremio;
    }

    public void setSbPremio(String sbPremio) {
        this.sbPremio = sbPremio;
    }

    public String getSbEstado() {
        return sbEstado;
    }

    public void setSbEstado(String sbEstado) {
        this.sbEstado = sbEstado;
    }
}
