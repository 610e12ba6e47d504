/*
 * Top-up provider with a code, a name and an optional image drawable; the two constructors differ
 * only in whether the image is supplied.
 */
package co.bralevo.caribbean.objects;

import android.graphics.drawable.BitmapDrawable;

public class ProveedorRecarga {

    String sbCodigo;
    String sbNombre;
    BitmapDrawable sbIMAGE;

    public ProveedorRecarga(String sbCodigo, String sbNombre, BitmapDrawable blIMAGE) {
        this.sbCodigo = sbCodigo;
        this.sbNombre = sbNombre;
        this.sbIMAGE = blIMAGE;
    }

    /**
     * Leaves the image null, so callers that display it must check for null or call setSbIMAGE
     * first.
     */
    public ProveedorRecarga(String sbCodigo, String sbNombre) {
        this.sbCodigo = sbCodigo;
        this.sbNombre = sbNombre;
    }

    public String getSbCodigo() {
        return sbCodigo;
    }

    public void setSbCodigo(String sbCodigo) {
        this.sbCodigo = sbCodigo;
    }

    /**
     * The getter is named getNombre while the matching setter is setSbNombre.
     */
    public String getNombre() {
        return sbNombre;
    }

    public void setSbNombre(String sbNombre) {
        this.sbNombre = sbNombre;
    }

    public BitmapDrawable getSbIMAGE() {
        return sbIMAGE;
    }

    public void setSbIMAGE(BitmapDrawable sbIMAGE) {
        this.sbIMAGE = sbIMAGE;
    }

}
