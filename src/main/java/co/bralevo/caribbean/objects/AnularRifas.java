/*
 * Holds four string values, sbConsecutivo, sbHora, sbCodigoTransaccion and sbSerie, behind plain
 * getters and setters. The only constructor sets nothing, so each value stays null until its
 * setter runs.
 */
package co.bralevo.caribbean.objects;

public class AnularRifas {

    /**
     * Package access lets same-package code read or overwrite these fields without the accessors.
     */
    String sbConsecutivo;
    String sbHora;
    String sbCodigoTransaccion;
    String sbSerie;

    public AnularRifas() {
    }

    public String getSbHora() {
        return sbHora;
    }

    public void setSbHora(String sbHora) {
        this.sbHora = sbHora;
    }

    public String getSbConsecutivo() {
        return sbConsecutivo;
    }

    public void setSbConsecutivo(String sbConsecutivo) {
        this.sbConsecutivo = sbConsecutivo;
    }

    public String getSbSerie() {
        return sbSerie;
    }

    public void setSbSerie(String sbSerie) {
        this.sbSerie = sbSerie;
    }

    public String getSbCodigoTransaccion() {
        return sbCodigoTransaccion;
    }

    public void setSbCodigoTransaccion(String sbCodigoTransaccion) {
        this.sbCodigoTransaccion = sbCodigoTransaccion;
    }
}
