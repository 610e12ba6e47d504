/*
 * Describes one lottery product offered for sale: a header logo bitmap plus strings for
 * description, fraction count, product number, closing dates, first to third prizes, prices and
 * draw number. An instance is built either empty and filled through setters, or in one call
 * through the eleven-argument constructor. All values other than the logo stay as text, so callers
 * do any formatting or parsing.
 */
package co.bralevo.caribbean.objects;

import android.graphics.Bitmap;

public class ProductosVentaLoterias  {

    /**
     * The fields are package-private, and the Bitmap is held by reference, so the caller that
     * supplied it still shares the same object.
     */
    Bitmap btLogoCabecera;
    String sbDescripcion;
    String sbCantFracciones;
    String sbNumeroProductoLoteriaNac;
    String sbFechaCierre;
    String sbPrimerPremio;
    String sbSegundoPremio;
    String sbTercerPremio;
    String sbFechaCierreSorteo;
    /**
     * sbPrecioF has no constructor parameter and stays null until setSbPrecioF is called.
     */
    String sbPrecioF;
    String sbPrecio;
    String sbNoSorteo;


    /**
     * Argument order matters, because every parameter except the logo is a String, so swapping two
     * of them still compiles. The order is description, fractions, product number, closing date,
     * the three prizes, draw closing date, price and draw number.
     */
    public ProductosVentaLoterias(Bitmap btLogoCabecera, String sbDescripcion, String sbCantFracciones,
                                  String sbNumeroProductoLoteriaNac, String sbFechaCierre, String sbPrimerPremio,
                                  String sbSegundoPremio,String sbTercerPremio, String sbFechaCierreSorteo,
                                  String sbPrecio, String sbNoSorteo) {
        this.btLogoCabecera = btLogoCabecera;
        this.sbDescripcion = sbDescripcion;
        this.sbCantFracciones = sbCantFracciones;
        this.sbNumeroProductoLoteriaNac = sbNumeroProductoLoteriaNac;
        this.sbFechaCierre = sbFechaCierre;
        this.sbPrimerPremio = sbPrimerPremio;
        this.sbSegundoPremio = sbSegundoPremio;
        this.sbTercerPremio = sbTercerPremio;
        this.sbFechaCierreSorteo = sbFechaCierreSorteo;
        this.sbPrecio = sbPrecio;
        this.sbNoSorteo = sbNoSorteo;
    }

    /**
     * The no-argument form leaves every field null, to be filled through the setters.
     */
    public ProductosVentaLoterias() {
    }


    public Bitmap getBtLogoCabecera() {
        return btLogoCabecera;
    }

    public void setBtLogoCabecera(Bitmap btLogoCabecera) {
        this.btLogoCabecera = btLogoCabecera;
    }

    public String getSbDescripcion() {
        return sbDescripcion;
    }

    public void setSbDescripcion(String sbDescripcion) {
        this.sbDescripcion = sbDescripcion;
    }

    public String getSbCantFracciones() {
        return sbCantFracciones;
    }

    public void setSbCantFracciones(String sbCantFracciones) {
        this.sbCantFracciones = sbCantFracciones;
    }

    public String getSbNumeroProductoLoteriaNac() {
        return sbNumeroProductoLoteriaNac;
    }

    public void setSbNumeroProductoLoteriaNac(String sbNumeroProductoLoteriaNac) {
        this.sbNumeroProductoLoteriaNac = sbNumeroProductoLoteriaNac;
    }

    public String getSbFechaCierre() {
        return sbFechaCierre;
    }

    public void setSbFechaCierre(String sbFechaCierre) {
        this.sbFechaCierre = sbFechaCierre;
    }

    public String getSbPrimerPremio() {
        return sbPrimerPremio;
    }

    public void setSbPrimerPremio(String sbPrimerPremio) {
        this.sbPrimerPremio = sbPrimerPremio;
    }

    public String getSbSegundoPremio() {
        return sbSegundoPremio;
    }

    public void setSbSegundoPremio(String sbSegundoPremio) {
        this.sbSegundoPremio = sbSegundoPremio;
    }

    public String getSbTercerPremio() {
        return sbTercerPremio;
    }

    public void setSbTercerPremio(String sbTercerPremio) {
        this.sbTercerPremio = sbTercerPremio;
    }

    public String getSbFechaCierreSorteo() {
        return sbFechaCierreSorteo;
    }

    public void setSbFechaCierreSorteo(String sbFechaCierreSorteo) {
        this.sbFechaCierreSorteo = sbFechaCierreSorteo;
    }

    public String getSbPrecio() {
        return sbPrecio;
    }

    public void setSbPrecio(String sbPrecio) {
        this.sbPrecio = sbPrecio;
    }

    public String getSbNoSorteo() {
        return sbNoSorteo;
    }

    public void setSbNoSorteo(String sbNoSorteo) {
        this.sbNoSorteo = sbNoSorteo;
    }

    /**
     * This is kept separate from sbPrecio; the two are set independently and nothing here keeps
     * them in step.
     */
    public String getSbPrecioF() {
        return sbPrecioF;
    }

    public void setSbPrecioF(String sbPrecioF) {
        this.sbPrecioF = sbPrecioF;
    }
}
