/*
 * Checks the length bytes of the QR store block built by getDataQRCode for 11 and for 300
 * characters of text.
 */
package co.bralevo.caribbean.help;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QrBlockLengthTest {

    /** Store function GS ( k pL pH 49 80 48: pL + 256 * pH = data length + 3. */
    private static void assertStoreLength(int nuLargo) {
        byte[] arrBloque = BluetoothUtilPrinter.getDataQRCode(new String(new char[nuLargo]).replace('\0', 'A'), 5);
        int i = 0;
        // Scans for the store command: GS at i, with function bytes 49 and 80 at i + 5 and i + 6.
        while (!(arrBloque[i] == 0x1d && arrBloque[i + 5] == 49 && arrBloque[i + 6] == 80)) {
            i++;
        }
        // For 300 characters, 303 = 47 + 256 × 1, so pL is 47 and pH is 1; for 11, pL is 14 and pH
        // is 0.
        assertEquals(nuLargo + 3, (arrBloque[i + 3] & 0xff) + 256 * (arrBloque[i + 4] & 0xff));
        // Eight header bytes, then the data, then eight more bytes end the block.
        assertEquals(i + 8 + nuLargo + 8, arrBloque.length);
    }

    @Test
    public void shortText() {
        assertStoreLength(11);
    }

    @Test
    public void textLongerThan253UsesHighByte() {
        assertStoreLength(300);
    }
}
