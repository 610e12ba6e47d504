/*
 * Holds four string values, sbCodigoTransaccion, sbHora, sbCodigoBoleto and sbNumeroBoleto, each
 * stored and returned unchanged by its setter and getter. The only constructor sets nothing, so
 * all four are null until assigned, and the class never checks or converts them.
 */
package co.bralevo.caribbean.objects;

public class BoletosLoteriaNacional {

    private String sbCodigoTransaccion;
    private String sbHora;
    private String sbCodigoBoleto;
    private String sbNumeroBoleto;

    public BoletosLoteriaNacional() {
    }

    public String getSbCodigoTransaccion() {
        return sbCodigoTransaccion;
    }

    public void setSbCodigoTransaccion(String sbCodigoTransaccion) {
        this.sbCodigoTransaccion = sbCodigoTransaccion;
    }

    public String getSbHora() {
        return sbHora;
    }

    public void setSbHora(String sbHora) {
        this.sbHora = sbHora;
    }

    public String getSbCodigoBoleto() {
        return sbCodigoBoleto;
    }

    public void setSbCodigoBoleto(String sbCodigoBoleto) {
        this.sbCodigoBoleto = sbCodigoBoleto;
    }

    public String getSbNumeroBoleto() {
        return sbNumeroBoleto;
    }

    public void setSbNumeroBoleto(String sbNumeroBoleto) {
        this.sbNumeroBoleto = sbNumeroBoleto;
    }
}
