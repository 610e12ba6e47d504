/*
 * Six unnamed text slots for a day's sales record, first through sixth, each with a getter and
 * setter; what each slot holds is decided by the code that fills it.
 */
package co.bralevo.caribbean.objects;

public class VentasDia {

    /**
     * Unlike TableResumen, this class has no label fields or presence flags, so an unset slot
     * simply reads back as null and callers must handle that.
     */
    private String sbPrimerDato;
    private String sbSegundoDato;
    private String sbTercerDato;
    private String sbCuartoDato;
    private String sbQuintoDato;
    private String sbSextoDato;

    public String getSbPrimerDato() {
        return sbPrimerDato;
    }

    public void setSbPrimerDato(String sbPrimerDato) {
        this.sbPrimerDato = sbPrimerDato;
    }

    public String getSbSegundoDato() {
        return sbSegundoDato;
    }

    public void setSbSegundoDato(String sbSegundoDato) {
        this.sbSegundoDato = sbSegundoDato;
    }

    public String getSbTercerDato() {
        return sbTercerDato;
    }

    public void setSbTercerDato(String sbTercerDato) {
        this.sbTercerDato = sbTercerDato;
    }

    public String getSbCuartoDato() {
        return sbCuartoDato;
    }

    public void setSbCuartoDato(String sbCuartoDato) {
        this.sbCuartoDato = sbCuartoDato;
    }

    public String getSbQuintoDato() {
        return sbQuintoDato;
    }

    public void setSbQuintoDato(String sbQuintoDato) {
        this.sbQuintoDato = sbQuintoDato;
    }

    public String getSbSextoDato() {
        return sbSextoDato;
    }

    public void setSbSextoDato(String sbSextoDato) {
        this.sbSextoDato = sbSextoDato;
    }
}
