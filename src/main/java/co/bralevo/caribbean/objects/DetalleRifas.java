/*
 * Holds sixteen strings, one int and a list of further DetalleRifas objects, all exposed through
 * getters and setters that store and return values unchanged. Because lstDetalles holds objects of
 * this same class, instances can nest to any depth. The class never builds or walks that list
 * itself, and it ties no field to any other.
 */
package co.bralevo.caribbean.objects;

import java.util.List;

public class DetalleRifas {

    /**
     * No field has an access modifier, so same-package code can read or write any of them directly
     * and skip the accessors.
     */
    String sbConsecutivo;
    String sbEncriptado;
    String sbFechaActual;
    String sbHoraActual;
    String sbFechaSorteo;
    String sbAbreviaturaLoteria;
    String sbAbreviaturaLoteriaSerie;
    String sbDescripcionRifa;
    String sbNombreRifa;
    String numeroPrincipal;
    String numeroSecundario;
    String serie;
    String valor;
    String sbImpresionAuxiliar;
    /**
     * Nested entries of this same class. The field is null until setLstDetalles runs, and the
     * reference passed in is kept, not copied, so changes the caller makes show through
     * getLstDetalles.
     */
    List<DetalleRifas> lstDetalles;
    /**
     * Despite the nu prefix this is a String, like nuIdBoleta below; only nuValorTotal is numeric.
     */
    String nuCantSerie;
    /**
     * An int, so it reads as 0 rather than null when never set. Nothing here derives it from valor
     * or from lstDetalles, so callers must set it themselves.
     */
    int nuValorTotal;
    String nuIdBoleta;

    /**
     * Sets nothing: every String and the list start null, and nuValorTotal starts at 0.
     */
    public DetalleRifas() {
    }

    public int getNuValorTotal() {
        return nuValorTotal;
    }

    public void setNuValorTotal(int nuValorTotal) {
        this.nuValorTotal = nuValorTotal;
    }

    public String getSbImpresionAuxiliar() {
        return sbImpresionAuxiliar;
    }

    public void setSbImpresionAuxiliar(String sbImpresionAuxiliar) {
        this.sbImpresionAuxiliar = sbImpresionAuxiliar;
    }

    public List<DetalleRifas> getLstDetalles() {
        return lstDetalles;
    }

    public void setLstDetalles(List<DetalleRifas> lstDetalles) {
        this.lstDetalles = lstDetalles;
    }

    public String getSbConsecutivo() {
        return sbConsecutivo;
    }

    public void setSbConsecutivo(String sbConsecutivo) {
        this.sbConsecutivo = sbConsecutivo;
    }

    public String getSbEncriptado() {
        return sbEncriptado;
    }

    public void setSbEncriptado(String sbEncriptado) {
        this.sbEncriptado = sbEncriptado;
    }

    public String getSbFechaActual() {
        return sbFechaActual;
    }

    public void setSbFechaActual(String sbFechaActual) {
        this.sbFechaActual = sbFechaActual;
    }

    public String getSbHoraActual() {
        return sbHoraActual;
    }

    public void setSbHoraActual(String sbHoraActual) {
        this.sbHoraActual = sbHoraActual;
    }

    public String getSbFechaSorteo() {
        return sbFechaSorteo;
    }

    public void setSbFechaSorteo(String sbFechaSorteo) {
        this.sbFechaSorteo = sbFechaSorteo;
    }

    public String getSbAbreviaturaLoteria() {
        return sbAbreviaturaLoteria;
    }

    public void setSbAbreviaturaLoteria(String sbAbreviaturaLoteria) {
        this.sbAbreviaturaLoteria = sbAbreviaturaLoteria;
    }

    public String getSbAbreviaturaLoteriaSerie() {
        return sbAbreviaturaLoteriaSerie;
    }

    public void setSbAbreviaturaLoteriaSerie(String sbAbreviaturaLoteriaSerie) {
        this.sbAbreviaturaLoteriaSerie = sbAbreviaturaLoteriaSerie;
    }

    public String getSbDescripcionRifa() {
        return sbDescripcionRifa;
    }

    public void setSbDescripcionRifa(String sbDescripcionRifa) {
        this.sbDescripcionRifa = sbDescripcionRifa;
    }

    public String getSbNombreRifa() {
        return sbNombreRifa;
    }

    public void setSbNombreRifa(String sbNombreRifa) {
        this.sbNombreRifa = sbNombreRifa;
    }

    public String getNumeroPrincipal() {
        return numeroPrincipal;
    }

    public String getNuCantSerie() {
        return nuCantSerie;
    }

    public void setNuCantSerie(String nuCantSerie) {
        this.nuCantSerie = nuCantSerie;
    }

    public String getNuIdBoleta() {
        return nuIdBoleta;
    }

    public void setNuIdBoleta(String nuIdBoleta) {
        this.nuIdBoleta = nuIdBoleta;
    }

    public void setNumeroPrincipal(String numeroPrincipal) {
        this.numeroPrincipal = numeroPrincipal;
    }

    public String getNumeroSecundario() {
        return numeroSecundario;
    }

    public void setNumeroSecundario(String numeroSecundario) {
        this.numeroSecundario = numeroSecundario;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }
}
