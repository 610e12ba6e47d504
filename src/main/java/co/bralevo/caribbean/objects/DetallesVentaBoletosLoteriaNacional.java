/*
 * Carries twelve private string fields, from sbNoTransaccion to sbValorTotalBoleto. Each field is
 * written and read only through its own setter and getter, which pass the value through unchanged.
 * The no-argument constructor is the only one, so all twelve fields are null until set.
 */
package co.bralevo.caribbean.objects;

public class DetallesVentaBoletosLoteriaNacional {

    /**
     * sbNoTransaccion and sbCodigoTransaccion are separate fields with separate accessors; setting
     * one never changes the other.
     */
    private String sbNoTransaccion;
    private String sbCodigoTransaccion;
    private String sbNumeroControl;
    private String sbCodigoProveedor;
    private String sbBoleto;
    private String sbFraccion;
    /**
     * Stored as text. The class does no arithmetic, so sbValorTotalBoleto is not derived from
     * sbPrecioFraccion and sbFraccion and must be set on its own.
     */
    private String sbPrecioFraccion;
    /**
     * Also a string; any numeric meaning is left to callers.
     */
    private String sbNumeroSorteo;
    /**
     * Kept as a string, so no date format is checked or parsed here.
     */
    private String sbFechaPago;
    private String sbNuTicket;
    private String sbDescripcion;
    private String sbValorTotalBoleto;


    public DetallesVentaBoletosLoteriaNacional() {
    }

    public String getSbDescripcion() {
        return this.sbDescripcion;
    }

    public void setSbDescripcion(String sbDescripcion){
        this.sbDescripcion = sbDescripcion;
    }

    public String getSbValorTotalBoleto() {
        return this.sbValorTotalBoleto;
    }

    public void setSbValorTotalBoleto(String sbValorTotalBoleto) {
        this.sbValorTotalBoleto = sbValorTotalBoleto;
    }

    public String getSbNumeroSorteo() {
        return sbNumeroSorteo;
    }

    public void setSbNumeroSorteo(String sbNumeroSorteo) {
        this.sbNumeroSorteo = sbNumeroSorteo;
    }

    public String getSbCodigoTransaccion() {
        return sbCodigoTransaccion;
    }

    public void setSbCodigoTransaccion(String sbCodigoTransaccion) {
        this.sbCodigoTransaccion = sbCodigoTransaccion;
    }

    public String getSbCodigoProveedor() {
        return sbCodigoProveedor;
    }

    public void setSbCodigoProveedor(String sbCodigoProveedor) {
        this.sbCodigoProveedor = sbCodigoProveedor;
    }

    public String getSbFechaPago() {
        return sbFechaPago;
    }

    public void setSbFechaPago(String sbFechaPago) {
        this.sbFechaPago = sbFechaPago;
    }

    public String getSbBoleto() {
        return sbBoleto;
    }

    public void setSbBoleto(String sbBoleto) {
        this.sbBoleto = sbBoleto;
    }

    public String getSbNumeroControl() {
        return sbNumeroControl;
    }

    public void setSbNumeroControl(String sbNumeroControl) {
        this.sbNumeroControl = sbNumeroControl;
    }

    public String getSbPrecioFraccion() {
        return sbPrecioFraccion;
    }

    public void setSbPrecioFraccion(String sbPrecioFraccion) {
        this.sbPrecioFraccion = sbPrecioFraccion;
    }

    public String getSbNuTicket() {
        return sbNuTicket;
    }

    public void setSbNuTicket(String sbNuTicket) {
        this.sbNuTicket = sbNuTicket;
    }

    public String getSbFraccion() {
        return sbFraccion;
    }

    public void setSbFraccion(String sbFraccion) {
        this.sbFraccion = sbFraccion;
    }

    public String getSbNoTransaccion() {
        return sbNoTransaccion;
    }

    public void setSbNoTransaccion(String sbNoTransaccion) {
        this.sbNoTransaccion = sbNoTransaccion;
    }
}
