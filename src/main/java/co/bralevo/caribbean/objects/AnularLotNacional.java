/*
 * Holds seven string values for one record (sbFecha, sbHora, sbCodigoTransaccion, sbFraccion,
 * sbTicket, sbId, sbTipoCompra). Each value has a matching getter and setter that store and return
 * it unchanged. The no-argument constructor is the only one, so every field starts as null until a
 * caller sets it.
 */
package co.bralevo.caribbean.objects;

public class AnularLotNacional {

    /**
     * These fields have package access, so other classes in this package can also reach them
     * directly and skip the accessors.
     */
    String sbFecha;
    String sbHora;
    String sbCodigoTransaccion;
    String sbFraccion;
    String sbTicket;
    String sbId;
    String sbTipoCompra;

    public AnularLotNacional() {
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

    public String getSbCodigoTransaccion() {
        return sbCodigoTransaccion;
    }

    public void setSbCodigoTransaccion(String sbCodigoTransaccion) {
        this.sbCodigoTransaccion = sbCodigoTransaccion;
    }

    public String getSbFraccion() {
        return sbFraccion;
    }

    public void setSbFraccion(String sbFraccion) {
        this.sbFraccion = sbFraccion;
    }

    public String getSbTicket() {
        return sbTicket;
    }

    public void setSbTicket(String sbTicket) {
        this.sbTicket = sbTicket;
    }

    public String getSbId() {
        return sbId;
    }

    public void setSbId(String sbId) {
        this.sbId = sbId;
    }

    public String getSbTipoCompra() {
        return sbTipoCompra;
    }

    public void setSbTipoCompra(String sbTipoCompra) {
        this.sbTipoCompra = sbTipoCompra;
    }
}
