/*
 * Product with an integer code and a name that implements Spinnerable, so it can supply a code
 * through getCode and a label through getDisplayValue.
 */
package co.bralevo.caribbean.objects;

import co.bralevo.caribbean.help.Spinnerable;

public class Producto implements Spinnerable {

    String sbNombreProducto;
    int nuCodigoProducto;

    public Producto() {
    }

    public Producto(int nuCodigoProducto, String sbNombreProducto) {
        this.sbNombreProducto = sbNombreProducto;
        this.nuCodigoProducto = nuCodigoProducto;
    }

    public String getNombreProducto() {
        return sbNombreProducto;
    }

    public void setNombreProducto(String sbNombreProducto) {
        this.sbNombreProducto = sbNombreProducto;
    }

    public int getCodigoProducto() {
        return nuCodigoProducto;
    }

    public void setCodigoProducto(int nuCodigoProducto) {
        this.nuCodigoProducto = nuCodigoProducto;
    }

    /**
     * The label is the code, a space-dash-space and the name: for example, 7 and "Quiniela" give
     * "7 - Quiniela", and an unset name gives "7 - null".
     */
    @Override
    public String getDisplayValue() {
        return nuCodigoProducto + " - " + sbNombreProducto;
    }

    @Override
    public Integer getCode() {
        return nuCodigoProducto;
    }
}
