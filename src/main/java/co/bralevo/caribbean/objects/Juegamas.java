/*
 * Holds five number strings (two Azul, two Rojo, one Blanco) plus sbValor, sbLoteria,
 * sbCodigo_producto and a boolean flag, all behind getters and setters. The eight-argument
 * constructor fills everything except sbCodigo_producto, which stays null until setCodigo_producto
 * runs. blState is false unless a constructor argument or setBlState sets it.
 */
package co.bralevo.caribbean.objects;

public class Juegamas {

    private String sbNumero1Azul;
    private String sbNumero2Azul;
    private String sbNumero1Rojo;
    private String sbNumero2Rojo;
    private String sbNumeroBlanco;
    private String sbValor;
    private String sbCodigo_producto;
    /**
     * The explicit false matches the boolean default; it is the value seen after the no-argument
     * constructor.
     */
    private boolean blState = false;
    private String sbLoteria;

    public Juegamas() {

    }

    public Juegamas(int i) {

    }
    /**
     * Argument order is the two Azul numbers, the two Rojo numbers, sbNumeroBlanco, sbValor,
     * sbLoteria, then blState. sbCodigo_producto has no parameter and must be set afterwards.
     */
    public Juegamas(String sbNumero1Azul, String sbNumero2Azul, String sbNumero1Rojo, String sbNumero2Rojo, String sbNumeroBlanco, String sbValor, String sbLoteria, boolean blState){

        this.sbNumero1Azul = sbNumero1Azul;
        this.sbNumero2Azul = sbNumero2Azul;
        this.sbNumero1Rojo = sbNumero1Rojo;
        this.sbNumero2Rojo = sbNumero2Rojo;
        this.sbNumeroBlanco = sbNumeroBlanco;
        this.sbValor = sbValor;
        this.sbLoteria = sbLoteria;
        this.blState = blState;
    }

    // Getters y Setters


    public String getSbNumero1Azul() {
        return sbNumero1Azul;
    }

    public void setSbNumero1Azul(String sbNumero1Azul) {
        this.sbNumero1Azul = sbNumero1Azul;
    }

    public String getSbNumero2Azul() {
        return sbNumero2Azul;
    }

    public void setSbNumero2Azul(String sbNumero2Azul) {
        this.sbNumero2Azul = sbNumero2Azul;
    }

    public String getSbNumero1Rojo() {
        return sbNumero1Rojo;
    }

    public void setSbNumero1Rojo(String sbNumero1Rojo) {
        this.sbNumero1Rojo = sbNumero1Rojo;
    }

    public String getSbNumero2Rojo() {
        return sbNumero2Rojo;
    }

    public void setSbNumero2Rojo(String sbNumero2Rojo) {
        this.sbNumero2Rojo = sbNumero2Rojo;
    }

    public String getSbNumeroBlanco() {
        return sbNumeroBlanco;
    }

    public void setSbNumeroBlanco(String sbNumeroBlanco) {
        this.sbNumeroBlanco = sbNumeroBlanco;
    }

    /**
     * Accessor names are mixed: the number fields keep the Sb prefix, while sbValor, sbLoteria and
     * sbCodigo_producto are reached as getValor, getLoteria and getCodigo_producto.
     */
    public String getValor() {
        return sbValor;
    }

    public void setValor(String sbValor) {
        this.sbValor = sbValor;
    }

    public String getLoteria() {
        return sbLoteria;
    }

    public void setLoteria(String sbLoteria) {
        this.sbLoteria = sbLoteria;
    }

    public boolean isBlState() {
        return blState;
    }

    public void setBlState(boolean blState) {
        this.blState = blState;
    }

    public String getCodigo_producto() {
        return sbCodigo_producto;
    }

    public void setCodigo_producto(String sbCodigo_producto) {
        this.sbCodigo_producto = sbCodigo_producto;
    }
}
