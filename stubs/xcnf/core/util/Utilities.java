// Stand-in for the xcnf host framework's Utilities (not the maker's code): formatting, rounding, ranking.
package xcnf.core.util;

import java.awt.Component;
import java.awt.Dialog;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

public final class Utilities {

    private Utilities() {
    }

    /** Rounds to the given number of significant digits. */
    public static double sizeDouble(double value, int digits) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).round(new MathContext(digits, RoundingMode.HALF_UP)).doubleValue();
    }

    /** Rounds a Double to 3 significant digits; other numbers stay as they are. */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T sizeDouble(T value) {
        return value instanceof Double d ? (T) Double.valueOf(sizeDouble(d, 3)) : value;
    }

    /** Rounds to the given number of decimal places. */
    public static double roundDouble(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    public static String roundDoubleStr(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Formats with the given number of significant digits, without trailing zeros, German decimal comma. */
    public static String formatDouble(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal rounded = BigDecimal.valueOf(sizeDouble(value, digits)).stripTrailingZeros();
        return (rounded.scale() < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString()).replace('.', ',');
    }

    /** As formatDouble(double, int); null stays null. */
    public static String formatDouble(Double value, int digits) {
        return value == null ? null : formatDouble(value.doubleValue(), digits);
    }

    public static boolean isDoubleEquals(double a, double b) {
        return Math.abs(a - b) <= 1e-9 * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }

    public static String formatToAtLeastTwoDigits(int value) {
        return String.format("%02d", value);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date);
    }

    /** Formats a duration in milliseconds as h:mm:ss.SSS. */
    public static String formatTimeInterval(long millis) {
        return String.format("%d:%02d:%02d.%03d", millis / 3_600_000, millis / 60_000 % 60, millis / 1000 % 60,
                millis % 1000);
    }

    /** formatType 1: years, 2: months, otherwise days (dd.MM.yyyy - dd.MM.yyyy). */
    public static String formatZeitraum(Date start, Date end, int formatType) {
        String pattern = formatType == 1 ? "yyyy" : formatType == 2 ? "MM.yyyy" : "dd.MM.yyyy";
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String from = start == null ? "" : format.format(start);
        String to = end == null ? "" : format.format(end);
        return from.equals(to) ? from : from + " - " + to;
    }

    /** Parses "TT.MM." (day and month of the year 1970); null if the text is not such a day. */
    public static Date parseTimeOfYear(String text) {
        Matcher m = Pattern.compile("\\s*(\\d{1,2})\\.(\\d{1,2})\\.?\\s*").matcher(text == null ? "" : text);
        if (!m.matches()) {
            return null;
        }
        int day = Integer.parseInt(m.group(1));
        int month = Integer.parseInt(m.group(2));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(1970, month - 1, day);
        return cal.getTime();
    }

    /** "1, 2 3" -> "(1,2,3)" for an SQL in-list; a text that is no such list of integers is refused. */
    public static String getIntegerSet(String text) {
        if (text == null || !text.matches("[\\s,]*-?\\d+([\\s,]+-?\\d+)*[\\s,]*")) {
            throw new NumberFormatException("ungültiger Wert: " + text);
        }
        Matcher m = Pattern.compile("-?\\d+").matcher(text);
        StringBuilder sb = new StringBuilder("(");
        while (m.find()) {
            sb.append(sb.length() > 1 ? "," : "").append(Long.parseLong(m.group()));
        }
        return sb.append(')').toString();
    }

    public static int skipDelimiters(String delimiters, String text, int pos) {
        while (pos < text.length() && delimiters.indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        return pos;
    }

    public static int skipNonDelimiters(String delimiters, String text, int pos) {
        while (pos < text.length() && delimiters.indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        return pos;
    }

    /** ranking[i] = position of values[i] in sorted order (nulls last). */
    public static <T extends Comparable<? super T>> int[] getRanking(T[] values, boolean ascending) {
        Comparator<T> cmp = Comparator.nullsLast(Comparator.<T>naturalOrder());
        Integer[] order = new Integer[values.length];
        Arrays.setAll(order, i -> i);
        Arrays.sort(order, (a, b) -> ascending ? cmp.compare(values[a], values[b]) : cmp.compare(values[b], values[a]));
        int[] ranking = new int[values.length];
        for (int pos = 0; pos < order.length; pos++) {
            ranking[order[pos]] = pos;
        }
        return ranking;
    }

    /** Moves values[i] to position ranking[i]; ranking becomes the identity. */
    public static void sortObject(int[] ranking, Object[] values) {
        Object[] copy = values.clone();
        for (int i = 0; i < ranking.length; i++) {
            values[ranking[i]] = copy[i];
        }
        Arrays.setAll(ranking, i -> i);
    }

    public static void sortDouble(int[] ranking, double[] values) {
        double[] copy = values.clone();
        for (int i = 0; i < ranking.length; i++) {
            values[ranking[i]] = copy[i];
        }
        Arrays.setAll(ranking, i -> i);
    }

    public static ParseException newParseException(Stream stream, Symbol sym, String msg) {
        return new ParseException(msg + " (Symbol '" + sym.getValue() + "', Zeile " + sym.getLine() + ", Spalte "
                + sym.getColumn() + ")", sym.getPos());
    }

    public static JInternalFrame getParentJInternalFrame(Component comp) {
        return comp instanceof JInternalFrame f ? f
                : (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, comp);
    }

    public static void centerDialogToReference(Dialog dialog, Component reference) {
        dialog.setLocationRelativeTo(reference);
    }

    /** "file:/C:/a b/c.pdf" -> URI with the path percent-encoded. */
    public static URI createURIwithEncodedPathFrom(String urlSpec) throws URISyntaxException {
        Matcher m = Pattern.compile("([A-Za-z][A-Za-z0-9+.-]*):(//([^/]*))?(.*)").matcher(urlSpec.replace('\\', '/'));
        if (!m.matches()) {
            throw new URISyntaxException(urlSpec, "kein URL");
        }
        String path = m.group(4);
        return new URI(m.group(1), m.group(3) == null ? null : m.group(3), path.startsWith("/") ? path : "/" + path,
                null, null);
    }
}
