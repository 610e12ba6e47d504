/*
 * Pairs three strings, sbCodigo, sbNombre and sbAbreviatura, with an isSelected flag, each behind
 * a getter and setter. The no-argument constructor leaves the strings null and the flag false.
 */
package co.bralevo.caribbean.objects;

public class Modalidades {

    private String sbNombre;
    private boolean isSelected;
    private String sbCodigo;
    private String sbAbreviatura;

    public Modalidades(){

    }
    /**
     * Parameters run sbCodigo, sbNombre, sbAbreviatura, isSelected, unlike the field order, where
     * sbNombre comes first.
     */
    public Modalidades(String sbCodigo, String sbNombre, String sbAbreviatura, boolean isSelected) {
        this.sbCodigo = sbCodigo;
        this.sbNombre = sbNombre;
        this.sbAbreviatura = sbAbreviatura;
        this.isSelected =  isSelected;
    }

    public String getSbCodigo() {
        return sbCodigo;
    }

    public void setSbCodigo(String sbCodigo) {
        this.sbCodigo = sbCodigo;
    }

    public String getSbNombre() {
        return sbNombre;
    }

    public void setSbNombre(String sbNombre) {
        this.sbNombre = sbNombre;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getSbAbreviatura() {
        return sbAbreviatura;
    }

    public void setSbAbreviatura(String sbAbreviatura) {
        this.sbAbreviatura = sbAbreviatura;
    }
}
