// Stand-in for the operator's master data (users, terminal, lotteries, products, billers, raffles...):
// the records of stubs/server/datos.txt, one "<type>|<field>|..." line each (the file's header tells the rules).
package posserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class Datos {
    private final Map<String, List<String[]>> registros = new LinkedHashMap<>();

    Datos(Path archivo) throws IOException {
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            linea = linea.trim();
            if (linea.isEmpty() || linea.startsWith("#")) continue;
            String[] f = linea.split("\\|", -1);
            registros.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        }
    }

    /** Every record of a type (field 0 is the type). */
    List<String[]> todos(String tipo) { return registros.getOrDefault(tipo, List.of()); }

    /** The first record of a type. */
    String[] uno(String tipo) {
        List<String[]> l = todos(tipo);
        if (l.isEmpty()) throw new IllegalStateException("datos.txt sin registro " + tipo);
        return l.get(0);
    }

    /** The first record of a type whose field col equals valor, or null. */
    String[] buscar(String tipo, int col, String valor) {
        for (String[] f : todos(tipo)) if (f[col].equals(valor)) return f;
        return null;
    }

    /** A date as the data file or the app writes it: hoy, ayer, hoy-N, hoy+N, yyyy-M-d or yyyy/M/d. */
    static LocalDate fecha(String texto) {
        String t = texto.trim().toLowerCase();
        LocalDate hoy = LocalDate.now();
        if (t.equals("hoy")) return hoy;
        if (t.equals("ayer")) return hoy.minusDays(1);
        if (t.startsWith("hoy")) return hoy.plusDays(Integer.parseInt(t.substring(3).replace("+", "")));
        String[] p = t.split("[-/]");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
    }

    /** A small solid PNG (Base64, no line breaks) whose colour follows the text, for icons and logos. */
    static String png(String texto) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((texto.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
