package co.bralevo.caribbean.general;

import co.bralevo.caribbean.objects.Modalidades;

/**
 * A plain list item with a numeric code: a Modalidades without abbreviation.
 */
public class DefaultItemADT extends Modalidades {

    public DefaultItemADT(int nuCodigo, String sbNombre, boolean isSelected) {
        super(String.valueOf(nuCodigo), sbNombre, "", isSelected);
    }
}
