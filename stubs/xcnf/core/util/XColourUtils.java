// Stand-in for the xcnf host framework's XColourUtils (not the maker's code): the numbered colour palette. The numbers
// the project uses are taken from its callers (2 black, 54 white and the class colours blue/green/yellow/orange/red).
package xcnf.core.util;

import java.awt.Color;
import java.util.Map;

public final class XColourUtils {

    private static final Map<Integer, Color> PALETTE = Map.of(
            2, Color.BLACK, 54, Color.WHITE,
            26, new Color(0, 112, 192), 21, new Color(0, 176, 80), 55, new Color(255, 255, 0),
            28, new Color(255, 153, 0), 42, new Color(255, 0, 0),
            43, new Color(153, 204, 255), 51, new Color(204, 255, 204), 35, new Color(255, 204, 153));

    private XColourUtils() {
    }

    /** A palette colour; numbers without an entry give a shade of grey. */
    public static Color getColor(int number) {
        Color c = PALETTE.get(number);
        if (c == null) {
            int level = 64 + Math.floorMod(number * 37, 160);
            c = new Color(level, level, level);
        }
        return c;
    }
}
