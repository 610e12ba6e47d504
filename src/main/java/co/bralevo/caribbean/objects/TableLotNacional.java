/*
 * One record of a national lottery sale, holding ticket number, transaction number, draw name,
 * date, time, ticket, fraction, ticket count, value and state. All of these are strings with plain
 * getters and setters, and none is checked.
 */
package co.bralevo.caribbean.objects;

public class TableLotNacional {

    private String sbNoTicket; //NUMERO DE TICKET UNICO DE CADA VENTA
    private String sbNuTransaccion; //NUMERO DE TRANSACCION
    private String sbNombreSorteo; //NOMBRE DEL SORTEO
    /**
     * Date and time are kept as separate strings, and nothing here parses or validates their
     * format.
     */
    private String sbFecha;
    private String sbHora;
    private String sbBoleto;
    private String sbFraccion;
    /**
     * Count and value are text too, so any totals over several records need parsing first.
     */
    private String sbCantTicket;
    private String sbValor;

    /**
     * The state is set only through setSbEstado, and no fixed set of values is enforced.
     */
    private String sbEstado;

    public String getSbNombreSorteo() {
        return sbNombreSorteo;
    }

    public void setSbNombreSorteo(String sbNombreSorteo) {
        this.sbNombreSorteo = sbNombreSorteo;
    }

    public String getSbFecha() {
        return sbFecha;
    }

    public void setSbFecha(String sbFecha) {
        this.sbFecha = sbFecha;
    }

    public String getSbHora() {
        return sbHora;
    }

    public void setSbHora(String sbHora) {
        this.sbHora = sbHora;
    }

    public String getSbNoTicket() {
        return sbNoTicket;
    }

    public void setSbNoTicket(String sbNoTicket) {
        this.sbNoTicket = sbNoTicket;
    }

    public String getSbBoleto() {
        return sbBoleto;
    }

    public void setSbBoleto(String sbBoleto) {
        this.sbBoleto = sbBoleto;
    }

    public String getSbFraccion() {
        return sbFraccion;
    }

    public void setSbFraccion(String sbFraccion) {
        this.sbFraccion = sbFraccion;
    }

    public String getSbEstado() {
        return sbEstado;
    }

    public void setSbEstado(String sbEstado) {
        this.sbEstado = sbEstado;
    }

    public String getSbValor() {
        return sbValor;
    }

    public void setSbValor(String sbValor) {
        this.sbValor = sbValor;
    }

    public String getSbNuTransaccion() {
        return sbNuTransaccion;
    }

    public void setSbNuTransaccion(String sbNuTransaccion) {
        this.sbNuTransaccion = sbNuTransaccion;
    }

    public String getSbCantTicket() {
        return sbCantTicket;
    }

    public void setSbCantTicket(String sbCantTicket) {
        this.sbCantTicket = sbCantTicket;
    }
}
