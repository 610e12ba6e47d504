/*
 * Plain bean describing one raffle product, holding its id, the digit counts for its series and
 * its number, its price as a double, and a name and description, each with a getter and setter.
 */
package co.bralevo.caribbean.objects;

public class ProductosRifas {

    /**
     * The fields are package-private, so classes in this package can read and write them directly
     * and bypass the setters.
     */
    int nuIdRifa;
    int nuCantCifrasSerie;
    int nuCantCifrasNumero;
    /**
     * The numeric fields default to 0 until they are set.
     */
    double nuValorRifa;
    String sbNombreRifa;
    String sbDescripcion;

    public String getSbNombreRifa() {
        return sbNombreRifa;
    }
    public void setSbNombreRifa(String sbNombreRifa) {
        this.sbNombreRifa = sbNombreRifa;
    }

    public int getNuIdRifa() {
        return nuIdRifa;
    }

    public void setNuIdRifa(int nuIdRifa) {
        this.nuIdRifa = nuIdRifa;
    }

    public double getNuValorRifa() {
        return nuValorRifa;
    }

    public void setNuValorRifa(double nuValorRifa) {
        this.nuValorRifa = nuValorRifa;
    }

    public String getSbDescripcion() {
        return sbDescripcion;
    }

    public void setSbDescripcion(String sbDescripcion) {
        this.sbDescripcion = sbDescripcion;
    }

    public int getNuCantCifrasNumero() {
        return nuCantCifrasNumero;
    }

    public void setNuCantCifrasNumero(int nuCantCifrasNumero) {
        this.nuCantCifrasNumero = nuCantCifrasNumero;
    }

    public int getNuCantCifrasSerie() {
        return nuCantCifrasSerie;
    }

    public void setNuCantCifrasSerie(int nuCantCifrasSerie) {
        this.nuCantCifrasSerie = nuCantCifrasSerie;
    }
}
