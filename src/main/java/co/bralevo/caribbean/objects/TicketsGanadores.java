/*
 * Mutable record whose five text fields are set one by one and read back unchanged; nothing here
 * parses the prize value or the date, and a new instance holds null in each field.
 */
package co.bralevo.caribbean.objects;

/**
 * One winning ticket of the winners query, all fields as text.
 */
public class TicketsGanadores {

    private String sbConsecutivo;
    private String sbLoteria;
    /**
     * The prize is kept as text, so any sum or comparison must parse it first.
     */
    private String sbValorpremio;
    private String sbEstado;
    private String sbFecha;

    public TicketsGanadores() {

    }

    public String getConsecutivo() {
        return sbConsecutivo;
    }

    public void setConsecutivo(String sbConsecutivo) {
        this.sbConsecutivo = sbConsecutivo;
    }

    public String getLoteria() {
        return sbLoteria;
    }

    public void setLoteria(String sbLoteria) {
        this.sbLoteria = sbLoteria;
    }

    public String getValorpremio() {
        return sbValorpremio;
    }

    public void setValorpremio(String sbValorpremio) {
        this.sbValorpremio = sbValorpremio;
    }

    public String getEstado() {
        return sbEstado;
    }

    public void setEstado(String sbEstado) {
        this.sbEstado = sbEstado;
    }

    public String getFecha() {
        return sbFecha;
    }

    public void setFecha(String sbFecha) {
        this.sbFecha = sbFecha;
    }
}
