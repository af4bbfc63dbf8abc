/*
 * Static helpers for the game: absolute values, an integer square root, a frames-per-second
 * counter, two ways to cut a sprite sheet into tile images, and a string splitter. getFps keeps
 * its counters in static fields, so it gives a real rate only when it is called once per rendered
 * frame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
    static int fpsValue = 0;
    static int frameCount = 0;
    static int lastSecond = 0;

    public static final int abs(int value) {
        return value >= 0 ? value : -value;
    }

    public static final long abs(long value) {
        return value >= 0 ? value : -value;
    }

    // integer square root, one result bit per step
    public static int sqrt(int n) {
        int bit = 32768;
        int root = 0;
        long remainder = 0;
        int b = 15;
        do {
            long temp;
            // temp is (root + bit) squared, built as root² + 2·root·bit + bit² because bit is 1 <<
            // b, and remainder holds root². For n = 10 the bits 2 and then 1 both fit (4, then 9),
            // giving 3. A negative n lets no bit in and returns 0.
            if ((temp = remainder + ((long) root << (b + 1)) + ((long) bit << b)) <= n) {
                root |= bit;
                remainder = temp;
            }
            bit >>= 1;
        } while (--b >= 0);
        return root;
    }

    public static final long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    public static int getFps() {
        frameCount++;
        int currentSecond = (int) currentTimeSeconds();
        // Counts calls until the wall-clock second changes, then publishes that count. The first
        // call sees lastSecond 0 and reports 1.
        if (currentSecond != lastSecond) {
            fpsValue = frameCount;
            frameCount = 0;
            lastSecond = currentSecond;
        }
        return fpsValue;
    }

    // cuts 16x16 tiles; the tile size arguments are not used
    public static Image[] sliceImages(int rows, int columns, int tileWidth, int tileHeight, Image sourceImage) {
        try {
            Image[] result = new Image[rows * columns];
            int index = 0;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    // Tile (i, j) is stored at i * columns + j, and any exception makes the method
                    // return null.
                    result[index++] = Image.createImage(sourceImage, j * 16, i * 16, 16, 16, 0);
                    System.out.println(result[index-1].getWidth());
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes blank mutable images, then draws the source shifted so each one shows one cell. Cell
     * (x, y) is stored at y * columns + x.
     */
    public static Image[] tileImages(int rows, int columns, int tileWidth, int tileHeight, Image sourceImage) {
        Image[] result = new Image[rows * columns];
        int i = 0;

        while (i < rows * columns) {
            result[i] = Image.createImage(tileWidth, tileHeight);
            i++;
        }
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < columns; x++) {
                // The negative offset puts the wanted cell at the image origin. For example, cell
                // x = 2 with width 16 draws the source at -32, and the rest is clipped.
                result[y * columns + x].getGraphics().drawImage(sourceImage, -(x * tileWidth), -(y * tileHeight), Graphics.LEFT | Graphics.TOP);
            }
        }
        return result;
    }

    public static String[] splitString(String source, char separator) {
        int numSeparators = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == separator) {
                numSeparators++;
            }
        }
        // There is one slot per separator plus one, so adjacent separators give empty strings. "a
        // b" split on ' ' gives "a", "", "b", and an empty source gives one empty string.
        String[] result = new String[numSeparators + 1];
        int i;
        for (i = 0; i < result.length; i++) {
            result[i] = "";
        }
        i = 0;
        for (int j = 0; j < source.length(); j++) {
            if (source.charAt(j) != separator) {
                result[i] = new StringBuffer().append(result[i]).append(source.charAt(j)).toString();
            } else {
                i++;
            }
        }
        return result;
    }
}
