/*
 * Loads images and whitespace-separated text tables from the application's resources, wraps text
 * to a pixel width with a Font, splits strings, and draws random numbers from one shared Random.
 * readTable is what the species, sprite and map loaders parse. A missing resource in either loader
 * comes out as an unchecked RuntimeException naming the path, not as a checked IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Text, image and random-number helpers.
 */
public final class StringUtil {

    static Random rand = new Random();

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException ex) {
            throw new RuntimeException("no image " + path);
        }
    }

    // the lines of a UTF-8 text file, each split at spaces; blank lines and # comments are left out
    public static String[][] readTable(String path) {
        try {
            // Resolved against this class, so a leading "/" makes the path absolute in the
            // resource tree; a null stream means nothing was found and becomes the "no file"
            // error.
            InputStream in = StringUtil.class.getResourceAsStream(path);
            if (in == null) {
                throw new IOException();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream, or 0.
            while ((n = in.read(chunk)) > 0) {
                bytes.write(chunk, 0, n);
            }
            in.close();
            String[] lines = split(new String(bytes.toByteArray(), "UTF-8"), "\n");
            Vector rows = new Vector();
            for (int i = 0; i < lines.length; ++i) {
                // trim also strips the "\r" left by CRLF line ends, so files saved either way
                // parse alike.
                String line = lines[i].trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    // Tokens are split on single spaces: two spaces in a row give an empty token,
                    // which then fails any Integer.parseInt on that column.
                    rows.addElement(split(line, " "));
                }
            }
            String[][] result = new String[rows.size()][];
            rows.copyInto(result);
            return result;
        } catch (IOException ex) {
            throw new RuntimeException("no file " + path);
        }
    }

    // breaks the text into lines no wider than width, one character at a time
    public static String[] wrap(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 1; i <= text.length(); ++i) {
            // Each new character is tested, and the line breaks before the one that overflows.
            // With room for three characters, "abcde" gives "abc" at i = 4 and then "de". A single
            // character wider than the width still stays on a line of its own, because of the i -
            // start > 1 test.
            if (i - start > 1 && font.substringWidth(text, start, i - start) > width) {
                lines.addElement(text.substring(start, i - 1));
                start = i - 1;
            }
        }
        // The rest always becomes the last line, so empty text gives one empty line.
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // a random int that is never negative
    public static int random() {
        // The unsigned shift clears the sign bit, giving 0 to 2^31 - 1.
        return rand.nextInt() >>> 1;
    }

    // true n times out of 'of'
    public static boolean chance(int n, int of) {
        return randomInt(of) < n;
    }

    // 0 to n - 1
    public static int randomInt(int n) {
        // n must be positive: n of 0 throws ArithmeticException.
        return random() % n;
    }

    // a to b, both included
    public static int randomRange(int a, int b) {
        // randomRange(3, 5) is 3 + randomInt(3), so 3, 4 or 5.
        return a + randomInt(b - a + 1);
    }
}
