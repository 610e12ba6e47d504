/*
 * Checks how MessageError reads a server reply and how validateTypeError reports errors. A reply
 * is a numeric code, optionally followed by & and a text. Code 0 with text after & is a success
 * with products, while a bare "0" reports no products. Other codes, or text that is not a code,
 * count as failure.
 */
package co.bralevo.caribbean.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

public class MessageErrorTest {

    @Test
    public void successAndErrorReplies() throws Exception {
        MessageError objOk = new MessageError("0&1.0.0");
        assertTrue(objOk.esExitosa());
        assertTrue(objOk.hasProducts());
        assertFalse(new MessageError("0").hasProducts());

        MessageError objError = new MessageError("107&E|Sin apuestas|Intente luego");
        assertFalse(objError.esExitosa());
        assertFalse(objError.hasProducts());
        assertEquals(107, objError.nuCodigoError);
        // The description is everything after the first &, pipes included.
        assertEquals("E|Sin apuestas|Intente luego", objError.sbDescripcion);

        // A reply that is not a code keeps the whole text as its description.
        MessageError objTexto = new MessageError("java.net.ConnectException: refused");
        assertFalse(objTexto.esExitosa());
        assertEquals("java.net.ConnectException: refused", objTexto.sbDescripcion);
    }

    @Test(expected = AppException.class)
    public void noReplyIsAnAppException() throws Exception {
        // A missing reply throws AppException instead of yielding a failed message.
        new MessageError(null);
    }

    @Test
    public void validateTypeErrorFlagsOnlyExceptions() {
        assertEquals("sin red", MessageError.validateTypeError(new IOException("sin red")));
        // With no message, the exception's class name is returned.
        assertEquals("java.lang.NullPointerException", MessageError.validateTypeError(new NullPointerException()));
        // Input that is not an exception, null included, gives an empty string.
        assertEquals("", MessageError.validateTypeError("1&Usuario no existe"));
        assertEquals("", MessageError.validateTypeError(null));
    }
}
