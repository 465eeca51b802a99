// Stand-in for the xcnf host framework's ColumnDescDate (not the maker's code): date column (dd.MM.yyyy [HH:mm[:ss]]), SQL literal via to_date.
package xcnf.core.view.column;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public class ColumnDescDate extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;
    private static final String[] PATTERNS = {"d.M.yyyy H:mm:ss", "d.M.yyyy H:mm", "d.M.yyyy", "yyyy-MM-dd H:mm:ss", "yyyy-MM-dd H:mm", "yyyy-MM-dd"};
    private final boolean withTime;

    public ColumnDescDate() {
        this(false);
    }

    public ColumnDescDate(boolean withTime) {
        this.withTime = withTime;
    }

    public ColumnDescDate(String columnName) {
        super(columnName);
        this.withTime = false;
    }

    @Override
    public Class<?> getColumnClass() {
        return Date.class;
    }

    public static Object parseDateValue(String text) {
        return parseDateValue(text, true);
    }

    /** The date of the text in one of the column's forms; not lenient: an impossible date (31.13.) is refused. */
    public static Date parseDateValue(String text, boolean lenient) {
        String t = text.trim();
        for (String p : PATTERNS) {
            SimpleDateFormat f = new SimpleDateFormat(p);
            f.setLenient(lenient); // the column lenient as the host: 31.02. is the 03.03. (see ofw.MwDateEditor)
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                return d;
            }
        }
        throw new IllegalArgumentException("ungültiges Datum: " + text);
    }

    @Override
    public Object loadValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof LocalDate) {
            return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        String t = value.toString();
        return t.isBlank() ? null : parseDateValue(t);
    }

    @Override
    public String formatValue(Object value) {
        Object d = loadValue(value);
        if (d == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime((Date) d);
        boolean time = withTime || c.get(Calendar.HOUR_OF_DAY) != 0 || c.get(Calendar.MINUTE) != 0 || c.get(Calendar.SECOND) != 0;
        return new SimpleDateFormat(time ? "dd.MM.yyyy HH:mm" + (c.get(Calendar.SECOND) != 0 ? ":ss" : "") : "dd.MM.yyyy").format(d);
    }

    @Override
    public String storeValue(Object value) {
        Object d = loadValue(value);
        return d == null ? "null"
                : "to_date('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d) + "','YYYY-MM-DD HH24:MI:SS')";
    }

    @Override
    public String xmlType() {
        return "date";
    }
}
