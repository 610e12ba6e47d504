package co.bralevo.caribbean.help;

/**
 * Status of a server reply: "0&payload" is a success, "code&description" an error.
 */
public class MessageError {

    public static final int EXITOSO = 0;

    public int nuCodigoError;

    public String sbDescripcion;

    public MessageError(String response) throws AppException {
        if (response == null) {
            throw new AppException("El servidor no respondió.");
        }
        int separador = response.indexOf(Constants.SEPARADOR_REGISTRO);
        String sbCodigo = separador < 0 ? response : response.substring(0, separador);
        sbDescripcion = separador < 0 ? "" : response.substring(separador + 1);
        try {
            nuCodigoError = Integer.parseInt(sbCodigo.trim());
        } catch (NumberFormatException e) {
            // Not a server reply (a transport error text): shown as it came.
            nuCodigoError = -1;
            sbDescripcion = response;
        }
    }

    public boolean esExitosa() {
        return nuCodigoError == EXITOSO;
    }

    public boolean hasProducts() {
        return esExitosa() && !sbDescripcion.isEmpty();
    }

    /**
     * Text to show when an async task's result is not a server reply (an exception);
     * empty for a reply text or for no result.
     */
    public static String validateTypeError(Object result) {
        if (result instanceof Throwable) {
            Throwable error = (Throwable) result;
            return error.getMessage() != null ? error.getMessage() : error.toString();
        }
        return "";
    }

    @Override
    public String toString() {
        return nuCodigoError + Constants.SEPARADOR_REGISTRO + sbDescripcion;
    }
}
