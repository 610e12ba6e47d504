/*
 * Mutable holder: each getter returns just what its setter last stored, with no checks or
 * conversion, and a new instance has all four texts null until set.
 */
package co.bralevo.caribbean.objects;

/**
 * One lottery: code, name, closing time, last result and whether it is chosen for a bet.
 */
public class Loteria {

    private String sbCodigo;
    private String sbNombre;
    private String sbHoraCierre;
    private String sbResultado;
    /**
     * Starts false, so a newly built lottery is not chosen until setSelected(true) is called.
     */
    private boolean isSelected;

    /**
     * Sets nothing itself; callers fill every field through the setters.
     */
    public Loteria() {

    }

    public String getCodigo() {
        return sbCodigo;
    }

    public void setCodigo(String sbCodigo) {
        this.sbCodigo = sbCodigo;
    }

    public String getNombre() {
        return sbNombre;
    }

    public void setNombre(String sbNombre) {
        this.sbNombre = sbNombre;
    }

    public String getHoraCierre() {
        return sbHoraCierre;
    }

    public void setHoraCierre(String sbHoraCierre) {
        this.sbHoraCierre = sbHoraCierre;
    }

    public String getResultado() {
        return sbResultado;
    }

    public void setResultado(String sbResultado) {
        this.sbResultado = sbResultado;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
