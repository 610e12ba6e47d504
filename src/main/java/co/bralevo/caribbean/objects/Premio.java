/*
 * Holds one prize line of number, lottery, value, prize and modality strings, with plain accessors
 * and a toString for logging. It also defines public string codes 1 to 7 named after game types,
 * though nothing in this class ties them to sbModalidad.
 */
package co.bralevo.caribbean.objects;

public class Premio {

    /**
     * The codes are Strings, not ints, so comparisons against them need equals rather than ==.
     */
    public static final String COD_QUINIELA ="1";
    public static final String COD_PALE ="2";
    public static final String COD_TRIPLETA ="3";
    public static final String COD_SUPER_PALE ="4";
    public static final String COD_4CIFRAS ="5";
    public static final String COD_4CIFRAS_COMBINADO ="6";
    public static final String COD_JUEGA_MAS ="7";

    private String sbNumero;
    private String sbLoteria;
    /**
     * Value and prize are kept as text, so any arithmetic on them needs parsing by the caller
     * first.
     */
    private String nuValor;
    private String nuPremio;
    private String sbModalidad;

    /**
     * The accessor names for the number start with a lowercase "s", unlike the other accessors, so
     * callers must use that exact spelling.
     */
    public String getsbNumero() {
        return sbNumero;
    }

    public void setsbNumero(String sbNumero) {
        this.sbNumero = sbNumero;
    }




    public String getSbLoteria() {
        return sbLoteria;
    }

    public void setSbLoteria(String sbLoteria) {
        this.sbLoteria = sbLoteria;
    }

    public String getNuValor() {
        return nuValor;
    }

    public void setNuValor(String nuValor) {
        this.nuValor = nuValor;
    }

    public String getNuPremio() {
        return nuPremio;
    }

    public void setNuPremio(String nuPremio) {
        this.nuPremio = nuPremio;
    }

    public String getSbModalidad() {
        return sbModalidad;
    }

    public void setSbModalidad(String sbModalidad) {
        this.sbModalidad = sbModalidad;
    }


    /**
     * Number, lottery and modality are quoted in the output while value and prize are not, and
     * unset fields print as null.
     */
    @Override
    public String toString() {
        return "Premio{" +
                "sbNumero='" + sbNumero + '\'' +
                ", sbLoteria='" + sbLoteria + '\'' +
                ", nuValor=" + nuValor +
                ", nuPremio=" + nuPremio +
                ", sbModalidad='" + sbModalidad + '\'' +
                '}';
    }



}
