/*
 * Mutable holder for one package product: a code, a description, detail, duration, final and type
 * strings plus a numeric value, each read and written through a plain getter and setter pair with
 * no validation or derived state.
 */
package co.bralevo.caribbean.objects;

public class Paquetes {

    //CODIGO DEL PRODUCTO PAQUETE
    private String sbCodigo;
    //DESCRIPCION DEL PRODUCTO EJ. 250, 500, 1000
    private String sbDescripcion;
    /**
     * The detail, duration, final and type strings are stored exactly as given, and an unset one
     * reads back as null.
     */
    private String sbDetalle;
    private String sbDuracion;
    private String sbFinal;
    private String sbTipo;
    //VALOR DEL PRODUCTO
    private double nuValor;


    public String getSbFinal() {
        return sbFinal;
    }

    public void setSbFinal(String sbFinal) {
        this.sbFinal = sbFinal;
    }

    public String getSbCodigo() {
        return sbCodigo;
    }

    public void setSbCodigo(String sbCodigo) {
        this.sbCodigo = sbCodigo;
    }

    public String getSbDescripcion() {
        return sbDescripcion;
    }

    public void setSbDescripcion(String sbDescripcion) {
        this.sbDescripcion = sbDescripcion;
    }

    public String getSbDetalle() {
        return sbDetalle;
    }

    public void setSbDetalle(String sbDetalle) {
        this.sbDetalle = sbDetalle;
    }

    public String getSbDuracion() {
        return sbDuracion;
    }

    public void setSbDuracion(String sbDuracion) {
        this.sbDuracion = sbDuracion;
    }

    public String getSbTipo() {
        return sbTipo;
    }

    public void setSbTipo(String sbTipo) {
        this.sbTipo = sbTipo;
    }

    /**
     * Returns 0.0 until setNuValor is called, since a primitive double field cannot be null.
     */
    public double getNuValor() {
        return nuValor;
    }

    public void setNuValor(double nuValor) {
        this.nuValor = nuValor;
    }


}
