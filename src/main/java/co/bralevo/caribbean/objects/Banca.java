/*
 * Groups the sbNumero, sbValor, sbLoteria, sbProducto and sbCodigo_producto strings with a list of
 * Loteria objects and a boolean flag, all behind getters and setters. The six-argument constructor
 * fills everything except blVerBotonLoteria, which stays false until setVerBotonLoteria is called.
 * The no-argument constructor leaves every reference null.
 */
package co.bralevo.caribbean.objects;

import java.util.List;

public class Banca {

    private String sbNumero;
    private String sbValor;
    private String sbLoteria;
    private List<Loteria> lstLoterias;
    private String sbProducto;

    public String getCodigo_producto() {
        return sbCodigo_producto;
    }

    public void setCodigo_producto(String sbCodigo_producto) {
        this.sbCodigo_producto = sbCodigo_producto;
    }

    /**
     * Declared after its accessors, which Java allows; getCodigo_producto and setCodigo_producto
     * above read and write this field.
     */
    private String sbCodigo_producto;
    private boolean blVerBotonLoteria;

    public Banca() {

    }

    /**
     * Argument order differs from field order: sbProducto comes before sbCodigo_producto, and the
     * Loteria list comes last. The list is stored as passed, not copied, so later changes the
     * caller makes to it show through getSeletLoterias.
     */
    public Banca(String sbNumero, String sbValor, String sbLoteria, String sbProducto, String sbCodigo_producto, List<Loteria> lstLoterias) {
        this.sbNumero = sbNumero;
        this.sbValor = sbValor;
        this.sbLoteria = sbLoteria;
        this.lstLoterias = lstLoterias;
        this.sbProducto = sbProducto;
        this.sbCodigo_producto = sbCodigo_producto;
    }

    public String getProducto() {
        return sbProducto;
    }

    public void setProducto(String sbProducto) {
        this.sbProducto = sbProducto;
    }


    // Getters y Setters


    public String getNumero() {
        return sbNumero;
    }

    public void setNumero(String sbNumero) {
        this.sbNumero = sbNumero;
    }

    public String getValor() {
        return sbValor;
    }

    public void setValor(String sbValor) {
        this.sbValor = sbValor;
    }

    public void setLoteria(String sbLoteria) {
        this.sbLoteria = sbLoteria;
    }

    public String getLoteria() {
        return sbLoteria;
    }

    public void setSeletLoterias(List<Loteria> lstLoterias) {
        this.lstLoterias = lstLoterias;
    }

    public List<Loteria> getSeletLoterias() {
        return lstLoterias;
    }

    public void setVerBotonLoteria(boolean blVerBotonLoteria) {
        this.blVerBotonLoteria = blVerBotonLoteria;
    }

    public boolean getVerBotonLoteria() {
        return blVerBotonLoteria;
    }
}
