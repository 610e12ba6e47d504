/*
 * Summary table model with a title and up to six labelled values, each made of a name string
 * paired with a value string. The first four pairs have no flag. The fifth and sixth pairs each
 * have a boolean flag recording whether they are present. The chosen constructor sets those flags:
 * the nine-argument form leaves both false, the eleven-argument form sets only the fifth, and the
 * thirteen-argument form sets both. Setters can later change any field, flags included, without
 * the class keeping flags and values in agreement.
 */
package co.bralevo.caribbean.objects;

public class TableResumen {

    /**
     * Title of the table; it is null when the no-argument constructor is used.
     */
    private String sbTituloTabla;
    private String sbNamePrimerDato;
    private String sbPrimerDato;
    private String sbNameSegundoDato;
    private String sbSegundoDato;
    private String sbNameTercerDato;
    private String sbTercerDato;
    private String sbNameCuartoDato;
    private String sbCuartoDato;
    private String sbNameQuintoDato;
    private String sbQuintoDato;
    /**
     * Defaults to false, so isBlQuintoDato reports no fifth pair unless the eleven- or
     * thirteen-argument constructor or setBlQuintoDato turns it on.
     */
    private boolean blQuintoDato = false;
    private String sbNameSextoDato;
    private String sbSextoDato;
    /**
     * Defaults to false, and only the thirteen-argument constructor or setBlSextoDato turns it on.
     */
    private boolean blSextoDato = false;

    /**
     * Leaves every string null and both flags false; fill the fields through the setters, and set
     * the flags explicitly if a fifth or sixth pair is used.
     */
    public TableResumen() {
    }

    /**
     * Four pairs only; both optional flags keep their false defaults, and the fifth and sixth
     * fields stay null.
     */
    public TableResumen(String sbTituloTabla, String sbNamePrimerDato, String sbPrimerDato, String sbNameSegundoDato, String sbSegundoDato, String sbNameTercerDato, String sbTercerDato, String sbNameCuartoDato, String sbCuartoDato) {
        this.sbTituloTabla = sbTituloTabla;
        this.sbNamePrimerDato = sbNamePrimerDato;
        this.sbPrimerDato = sbPrimerDato;
        this.sbNameSegundoDato = sbNameSegundoDato;
        this.sbSegundoDato = sbSegundoDato;
        this.sbNameTercerDato = sbNameTercerDato;
        this.sbTercerDato = sbTercerDato;
        this.sbNameCuartoDato = sbNameCuartoDato;
        this.sbCuartoDato = sbCuartoDato;
    }

    /**
     * Sets blQuintoDato to true whatever values are passed, so a null fifth value still counts as
     * present.
     */
    public TableResumen(String sbTituloTabla, String sbNamePrimerDato, String sbPrimerDato, String sbNameSegundoDato, String sbSegundoDato, String sbNameTercerDato, String sbTercerDato, String sbNameCuartoDato, String sbCuartoDato, String sbNameQuintoDato, String sbQuintoDato) {
        this.sbTituloTabla = sbTituloTabla;
        this.sbNamePrimerDato = sbNamePrimerDato;
        this.sbPrimerDato = sbPrimerDato;
        this.sbNameSegundoDato = sbNameSegundoDato;
        this.sbSegundoDato = sbSegundoDato;
        this.sbNameTercerDato = sbNameTercerDato;
        this.sbTercerDato = sbTercerDato;
        this.sbNameCuartoDato = sbNameCuartoDato;
        this.sbCuartoDato = sbCuartoDato;
        this.sbNameQuintoDato = sbNameQuintoDato;
        this.sbQuintoDato = sbQuintoDato;
        this.blQuintoDato = true;
    }
    /**
     * Both flags become true. A sixth pair can only come through a constructor that also takes a
     * fifth pair, because no constructor takes six pairs without five.
     */
    public TableResumen(String sbTituloTabla, String sbNamePrimerDato, String sbPrimerDato,
                        String sbNameSegundoDato, String sbSegundoDato,
                        String sbNameTercerDato, String sbTercerDato,
                        String sbNameCuartoDato, String sbCuartoDato,
                        String sbNameQuintoDato, String sbQuintoDato,
                        String sbNameSextoDato, String sbSextoDato) {
        this.sbTituloTabla = sbTituloTabla;
        this.sbNamePrimerDato = sbNamePrimerDato;
        this.sbPrimerDato = sbPrimerDato;
        this.sbNameSegundoDato = sbNameSegundoDato;
        this.sbSegundoDato = sbSegundoDato;
        this.sbNameTercerDato = sbNameTercerDato;
        this.sbTercerDato = sbTercerDato;
        this.sbNameCuartoDato = sbNameCuartoDato;
        this.sbCuartoDato = sbCuartoDato;
        this.sbNameQuintoDato = sbNameQuintoDato;
        this.sbQuintoDato = sbQuintoDato;
        this.blQuintoDato = true;
        this.sbNameSextoDato = sbNameSextoDato;
        this.sbSextoDato = sbSextoDato;
        this.blSextoDato = true;
    }

    public String getSbTituloTabla() {
        return sbTituloTabla;
    }

    public void setSbTituloTabla(String sbTituloTabla) {
        this.sbTituloTabla = sbTituloTabla;
    }

    public String getSbNamePrimerDato() {
        return sbNamePrimerDato;
    }

    public void setSbNamePrimerDato(String sbNamePrimerDato) {
        this.sbNamePrimerDato = sbNamePrimerDato;
    }

    public String getSbPrimerDato() {
        return sbPrimerDato;
    }

    public void setSbPrimerDato(String sbPrimerDato) {
        this.sbPrimerDato = sbPrimerDato;
    }

    public String getSbNameSegundoDato() {
        return sbNameSegundoDato;
    }

    public void setSbNameSegundoDato(String sbNameSegundoDato) {
        this.sbNameSegundoDato = sbNameSegundoDato;
    }

    public String getSbSegundoDato() {
        return sbSegundoDato;
    }

    public void setSbSegundoDato(String sbSegundoDato) {
        this.sbSegundoDato = sbSegundoDato;
    }

    public String getSbNameTercerDato() {
        return sbNameTercerDato;
    }

    public void setSbNameTercerDato(String sbNameTercerDato) {
        this.sbNameTercerDato = sbNameTercerDato;
    }

    public String getSbTercerDato() {
        return sbTercerDato;
    }

    public void setSbTercerDato(String sbTercerDato) {
        this.sbTercerDato = sbTercerDato;
    }

    public String getSbNameCuartoDato() {
        return sbNameCuartoDato;
    }

    public void setSbNameCuartoDato(String sbNameCuartoDato) {
        this.sbNameCuartoDato = sbNameCuartoDato;
    }

    public String getSbCuartoDato() {
        return sbCuartoDato;
    }

    public void setSbCuartoDato(String sbCuartoDato) {
        this.sbCuartoDato = sbCuartoDato;
    }

    public String getSbNameQuintoDato() {
        return sbNameQuintoDato;
    }

    public void setSbNameQuintoDato(String sbNameQuintoDato) {
        this.sbNameQuintoDato = sbNameQuintoDato;
    }

    public String getSbQuintoDato() {
        return sbQuintoDato;
    }

    public void setSbQuintoDato(String sbQuintoDato) {
        this.sbQuintoDato = sbQuintoDato;
    }

    /**
     * Reports the flag only and does not check whether sbQuintoDato is null, so setting a value
     * through setSbQuintoDato alone leaves this false.
     */
    public boolean isBlQuintoDato() {
        return blQuintoDato;
    }

    /**
     * The flag is independent of the value fields; turning it on without a fifth name and value
     * leaves those null.
     */
    public void setBlQuintoDato(boolean blQuintoDato) {
        this.blQuintoDato = blQuintoDato;
    }

    public String getSbNameSextoDato() {
        return sbNameSextoDato;
    }

    public void setSbNameSextoDato(String sbNameSextoDato) {
        this.sbNameSextoDato = sbNameSextoDato;
    }

    public String getSbSextoDato() {
        return sbSextoDato;
    }

    public void setSbSextoDato(String sbSextoDato) {
        this.sbSextoDato = sbSextoDato;
    }

    /**
     * Follows the same rule as the fifth flag: setSbSextoDato does not update it, and through the
     * setters it can be true while blQuintoDato is false.
     */
    public boolean isBlSextoDato() {
        return blSextoDato;
    }

    public void setBlSextoDato(boolean blSextoDato) {
        this.blSextoDato = blSextoDato;
    }

    /**
     * Lists every field including both flags. String fields are quoted, so an unset title prints
     * as sbTituloTabla='null'.
     */
    @Override
    public String toString() {
        return "TableResumen{" +
                "sbTituloTabla='" + sbTituloTabla + '\'' +
                ", sbNamePrimerDato='" + sbNamePrimerDato + '\'' +
                ", sbPrimerDato='" + sbPrimerDato + '\'' +
                ", sbNameSegundoDato='" + sbNameSegundoDato + '\'' +
                ", sbSegundoDato='" + sbSegundoDato + '\'' +
                ", sbNameTercerDato='" + sbNameTercerDato + '\'' +
                ", sbTercerDato='" + sbTercerDato + '\'' +
                ", sbNameCuartoDato='" + sbNameCuartoDato + '\'' +
                ", sbCuartoDato='" + sbCuartoDato + '\'' +
                ", sbNameQuintoDato='" + sbNameQuintoDato + '\'' +
                ", sbQuintoDato='" + sbQuintoDato + '\'' +
                ", blQuintoDato=" + blQuintoDato +
                ", sbNameSextoDato='" + sbNameSextoDato + '\'' +
                ", sbSextoDato='" + sbSextoDato + '\'' +
                ", blSextoDato=" + blSextoDato +
                '}';
    }
}
