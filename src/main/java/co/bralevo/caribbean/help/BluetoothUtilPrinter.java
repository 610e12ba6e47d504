package co.bralevo.caribbean.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * ESC/POS formatting of the receipts. The text wrappers put the printer's control codes inside the
 * String (7-bit, so the same text works over Bluetooth and raw USB). The paper is 32 columns wide
 * in the normal font.
 */
public class BluetoothUtilPrinter {

    private static final char ESC = 0x1B;
    private static final char GS = 0x1D;
    private static final int COLUMNAS = 32;

    public static String bold(String text) {
        return ESC + "E\001" + text + ESC + "E\000";
    }

    public static String center(String text) {
        return ESC + "a\001" + text;
    }

    public static String left(String text) {
        return ESC + "a\000" + text;
    }

    /** Double width and height: 16 columns. */
    public static String fontLarge(String text) {
        return size(0x11, text);
    }

    public static String fontNormal(String text) {
        return GS + "!\000" + text;
    }

    /** Double height only, so the line keeps its 32 columns. */
    public static String fontNormalLarge(String text) {
        return size(0x01, text);
    }

    /** Triple width and height. */
    public static String fontSuperLarge(String text) {
        return size(0x22, text);
    }

    private static String size(int n, String text) {
        return GS + "!" + (char) n + text + GS + "!\000";
    }

    /**
     * QR block (GS ( k): model 2, module size, error correction L, store the data, print it.
     */
    public static byte[] getDataQRCode(String text, int size) {
        byte[] data = text.getBytes();
        int len = data.length + 3;
        byte[] head = {GS, '(', 'k', 4, 0, 49, 65, 50, 0,
                GS, '(', 'k', 3, 0, 49, 67, (byte) size,
                GS, '(', 'k', 3, 0, 49, 69, 48,
                GS, '(', 'k', (byte) (len % 256), (byte) (len / 256), 49, 80, 48};
        byte[] print = {GS, '(', 'k', 3, 0, 49, 81, 48};
        return concat(head, data, print);
    }

    /**
     * Prints the QR of qr through the same printer library as the receipt text.
     */
    public static void printQR(String qr, Activity activity) throws Exception {
        com.playtechla.bluetoothlink.Printer.printString(concat(getDataQRCode(qr, 5), "\n\n".getBytes()), activity, 0, "", BarcodeFormat.QR_CODE);
    }

    /**
     * Renders a national-lottery ticket as one raster image (GS v 0) nuAncho dots wide: header logo,
     * the formatted text, the CODE 128 barcode of sbCodigoBarras (when blCodigoBarras), sbTextoPie
     * and the footer logo. The logos are Base64 images; an empty one is left out.
     */
    public static byte[] printLoterianNacional(Context context, int nuAncho, String sbTexto, String sbLogoCabecera, String sbLogoPie,
                                               boolean blCodigoBarras, String sbCodigoBarras, String sbTextoPie) throws Exception {
        Bitmap bmBarras = null;
        if (blCodigoBarras) {
            BitMatrix objMatriz = new MultiFormatWriter().encode(sbCodigoBarras, BarcodeFormat.CODE_128, nuAncho, 80);
            int[] arrPixeles = new int[objMatriz.getWidth() * objMatriz.getHeight()];
            for (int y = 0; y < objMatriz.getHeight(); y++) {
                for (int x = 0; x < objMatriz.getWidth(); x++) {
                    arrPixeles[y * objMatriz.getWidth() + x] = objMatriz.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            bmBarras = Bitmap.createBitmap(arrPixeles, objMatriz.getWidth(), objMatriz.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Object[] arrPartes = {leerLogo(sbLogoCabecera, nuAncho), leerLineas(sbTexto), bmBarras, leerLineas(sbTextoPie), leerLogo(sbLogoPie, nuAncho)};

        Paint objPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        objPaint.setTypeface(Typeface.MONOSPACE);
        objPaint.setColor(Color.BLACK);
        // Monospaced glyphs advance about 0.6 em, so this size fills one column per character.
        objPaint.setTextSize(nuAncho / (float) COLUMNAS / 0.6f);

        int nuAlto = componer(null, objPaint, nuAncho, arrPartes);
        Bitmap bmTicket = Bitmap.createBitmap(nuAncho, Math.max(nuAlto, 1), Bitmap.Config.ARGB_8888);
        Canvas objCanvas = new Canvas(bmTicket);
        objCanvas.drawColor(Color.WHITE);
        componer(objCanvas, objPaint, nuAncho, arrPartes);
        return concat(raster(bmTicket), "\n\n\n".getBytes());
    }

    /**
     * Lays the parts out top to bottom and returns the total height; with a null canvas it only
     * measures.
     */
    @SuppressWarnings("unchecked")
    private static int componer(Canvas objCanvas, Paint objPaint, int nuAncho, Object[] arrPartes) {
        float nuTexto = objPaint.getTextSize();
        float nuCelda = nuAncho / (float) COLUMNAS;
        int y = 0;
        for (Object objParte : arrPartes) {
            if (objParte instanceof Bitmap) {
                Bitmap bm = (Bitmap) objParte;
                if (objCanvas != null) {
                    objCanvas.drawBitmap(bm, (nuAncho - bm.getWidth()) / 2f, y, null);
                }
                y += bm.getHeight();
            } else if (objParte instanceof List) {
                for (Linea objLinea : (List<Linea>) objParte) {
                    float x = objLinea.nuAlineacion == 1 ? (COLUMNAS - objLinea.nuColumnas) / 2f * nuCelda
                            : objLinea.nuAlineacion == 2 ? (COLUMNAS - objLinea.nuColumnas) * nuCelda : 0;
                    float nuBase = y + objLinea.nuAlto * nuTexto;
                    for (Tramo objTramo : objLinea.lstTramos) {
                        if (objCanvas != null) {
                            objPaint.setFakeBoldText(objTramo.blNegrita);
                            objCanvas.save();
                            objCanvas.scale(objTramo.nuAncho, objTramo.nuAlto, x, nuBase);
                            objCanvas.drawText(objTramo.sbTexto.toString(), x, nuBase, objPaint);
                            objCanvas.restore();
                        }
                        x += objTramo.sbTexto.length() * objTramo.nuAncho * nuCelda;
                    }
                    y += Math.round(objLinea.nuAlto * nuTexto * 1.2f);
                }
            }
        }
        return y;
    }

    private static Bitmap leerLogo(String sbLogo, int nuAncho) {
        if (Utilities.isEmpty(sbLogo)) {
            return null;
        }
        byte[] arrImagen = Base64.decode(sbLogo, Base64.DEFAULT);
        Bitmap bm = BitmapFactory.decodeByteArray(arrImagen, 0, arrImagen.length);
        if (bm != null && bm.getWidth() > nuAncho) {
            bm = Bitmap.createScaledBitmap(bm, nuAncho, Math.max(1, bm.getHeight() * nuAncho / bm.getWidth()), true);
        }
        return bm;
    }

    /** A run of text printed with one style. */
    private static class Tramo {
        StringBuilder sbTexto = new StringBuilder();
        boolean blNegrita;
        int nuAncho, nuAlto;
    }

    /** One printed line: alignment (0 left, 1 center, 2 right), used columns, tallest size, runs. */
    private static class Linea {
        int nuAlineacion, nuColumnas, nuAlto = 1;
        List<Tramo> lstTramos = new ArrayList<>();
    }

    /**
     * Splits text with ESC/POS codes into lines as the printer would print them: ESC E and
     * GS ! change the style; ESC a counts only at the start of a line; lines wrap at 32 columns.
     */
    private static List<Linea> leerLineas(String sbTexto) {
        List<Linea> lstLineas = new ArrayList<>();
        boolean blNegrita = false;
        int nuAlineacion = 0, nuAncho = 1, nuAlto = 1;
        Linea objLinea = new Linea();
        Tramo objTramo = null;
        for (int i = 0; i < sbTexto.length(); i++) {
            char c = sbTexto.charAt(i);
            if ((c == ESC || c == GS) && i + 2 < sbTexto.length()) {
                char cmd = sbTexto.charAt(i + 1);
                int n = sbTexto.charAt(i + 2);
                if (c == ESC && cmd == 'E') {
                    blNegrita = (n & 1) == 1;
                } else if (c == ESC && cmd == 'a') {
                    if (objLinea.nuColumnas == 0) {
                        nuAlineacion = n & 3;
                        objLinea.nuAlineacion = nuAlineacion;
                    }
                } else if (c == GS && cmd == '!') {
                    nuAncho = ((n >> 4) & 7) + 1;
                    nuAlto = (n & 7) + 1;
                } else {
                    continue;
                }
                i += 2;
                objTramo = null;
                continue;
            }
            if (c < ' ' && c != '\n') {
                continue;
            }
            if (c == '\n' || objLinea.nuColumnas + nuAncho > COLUMNAS) {
                lstLineas.add(objLinea);
                objLinea = new Linea();
                objLinea.nuAlineacion = nuAlineacion;
                objTramo = null;
                if (c == '\n') {
                    continue;
                }
            }
            if (objTramo == null) {
                objTramo = new Tramo();
                objTramo.blNegrita = blNegrita;
                objTramo.nuAncho = nuAncho;
                objTramo.nuAlto = nuAlto;
                objLinea.lstTramos.add(objTramo);
                objLinea.nuAlto = Math.max(objLinea.nuAlto, nuAlto);
            }
            objTramo.sbTexto.append(c);
            objLinea.nuColumnas += nuAncho;
        }
        if (objLinea.nuColumnas > 0) {
            lstLineas.add(objLinea);
        }
        return lstLineas;
    }

    /** GS v 0: the image packed 1 bit per dot, 8 dots a byte, dark pixels printed. */
    private static byte[] raster(Bitmap bm) {
        int nuAncho = bm.getWidth(), nuAlto = bm.getHeight(), nuBytesFila = (nuAncho + 7) / 8;
        byte[] arrSalida = new byte[8 + nuBytesFila * nuAlto];
        byte[] head = {GS, 'v', '0', 0, (byte) (nuBytesFila % 256), (byte) (nuBytesFila / 256), (byte) (nuAlto % 256), (byte) (nuAlto / 256)};
        System.arraycopy(head, 0, arrSalida, 0, head.length);
        int[] arrPixeles = new int[nuAncho * nuAlto];
        bm.getPixels(arrPixeles, 0, nuAncho, 0, 0, nuAncho, nuAlto);
        for (int y = 0; y < nuAlto; y++) {
            for (int x = 0; x < nuAncho; x++) {
                int p = arrPixeles[y * nuAncho + x];
                int nuLuz = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) > 127 && nuLuz < 128) {
                    arrSalida[8 + y * nuBytesFila + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return arrSalida;
    }

    private static byte[] concat(byte[]... arrPartes) {
        int nuLargo = 0;
        for (byte[] arr : arrPartes) {
            nuLargo += arr.length;
        }
        byte[] arrSalida = new byte[nuLargo];
        int nuPos = 0;
        for (byte[] arr : arrPartes) {
            System.arraycopy(arr, 0, arrSalida, nuPos, arr.length);
            nuPos += arr.length;
        }
        return arrSalida;
    }
}
