/*
 * Holds three strings for a ticket, a header logo, a barcode and a footer logo, each with a getter
 * and setter.
 */
package co.bralevo.caribbean.objects;

public class TicketLotNacional {

    /**
     * The fields are public, so they can be assigned directly as well as through the setters, and
     * both routes write the same field.
     */
    public String sbLogoCabecera;
    public String sbCodigoBarras;
    public String sbLogoPiePagina;

    public String getSbLogoCabecera() {
        return sbLogoCabecera;
    }

    public void setSbLogoCabecera(String sbLogoCabecera) {
        this.sbLogoCabecera = sbLogoCabecera;
    }


    public String getSbLogoPiePagina() {
        return sbLogoPiePagina;
    }

    public void setSbLogoPiePagina(String sbLogoPiePagina) {
        this.sbLogoPiePagina = sbLogoPiePagina;
    }

    public String getSbCodigoBarras() {
        return sbCodigoBarras;
    }

    public void setSbCodigoBarras(String sbCodigoBarras) {
        this.sbCodigoBarras = sbCodigoBarras;
    }
}
