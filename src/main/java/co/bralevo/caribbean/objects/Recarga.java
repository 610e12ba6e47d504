/*
 * Plain mutable record: each getter returns what its setter last stored, unchecked, so the amount
 * stays text and a new instance holds null in all four fields.
 */
package co.bralevo.caribbean.objects;

/**
 * One top-up sale: phone number, amount, operator and transaction id, all as text.
 */
public class Recarga {

    private String sbNumero;
    private String sbValor;
    private String sbOperador;
    private String sbIdTrasnaccion;

    public Recarga() {

    }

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

    /**
     * Unlike the other three pairs, these accessor names keep the sb prefix, so callers must use
     * getSbOperador and setSbOperador.
     */
    public String getSbOperador() {
        return sbOperador;
    }

    public void setSbOperador(String sbOperador) {
        this.sbOperador = sbOperador;
    }

    public String getIdTrasnaccion() {
        return sbIdTrasnaccion;
    }

    public void setIdTrasnaccion(String sbIdTrasnaccion) {
        this.sbIdTrasnaccion = sbIdTrasnaccion;
    }
}
