package co.bralevo.caribbean.general;

/**
 * A plain list item: numeric code, name and selected flag.
 */
public class DefaultItemADT {

    private int nuCodigo;
    private String sbNombre;
    private boolean isSelected;

    public DefaultItemADT(int nuCodigo, String sbNombre, boolean isSelected) {
        this.nuCodigo = nuCodigo;
        this.sbNombre = sbNombre;
        this.isSelected = isSelected;
    }

    public int getCodigo() {
        return nuCodigo;
    }

    public String getNombre() {
        return sbNombre;
    }
}
