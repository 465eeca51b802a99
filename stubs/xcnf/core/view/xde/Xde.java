// Stand-in helper of the xcnf host framework's XDE (not the maker's code): the file format `<viewData><viewMetadata/><data/>...</viewData>` and value texts.
package xcnf.core.view.xde;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

public final class Xde {
    public static final String ROOT = "viewData";
    public static final String METADATA = "viewMetadata";
    public static final String DATA = "data";
    private static JAXBContext context;

    private Xde() {
    }

    public static synchronized JAXBContext context() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(ViewMetadataType.class, DataType.class);
        }
        return context;
    }

    /** The XDE column type of a value: NUMBER, DATE, BOOLEAN, BLOB or VARCHAR. */
    public static String typeOf(Object v) {
        return v instanceof Number ? "NUMBER" : v instanceof Date ? "DATE" : v instanceof Boolean ? "BOOLEAN"
                : v instanceof byte[] ? "BLOB" : "VARCHAR";
    }

    public static String toText(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new Timestamp(((Date) v).getTime()).toLocalDateTime().toString();
        }
        if (v instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) v);
        }
        if (v instanceof Double || v instanceof Float || v instanceof BigDecimal) {
            return new BigDecimal(v.toString()).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    public static Object fromText(String text, String type) {
        if (text == null) {
            return null;
        }
        switch (type == null ? "VARCHAR" : type) {
            case "NUMBER":
                BigDecimal d = new BigDecimal(text.trim());
                if (d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) {
                    long l = d.longValueExact();
                    return l == (int) l ? (Object) Integer.valueOf((int) l) : Long.valueOf(l);
                }
                return d;
            case "DATE":
                return Timestamp.valueOf(LocalDateTime.parse(text.trim()));
            case "BOOLEAN":
                return Boolean.valueOf(text.trim());
            case "BLOB":
                return Base64.getDecoder().decode(text.trim());
            default:
                return text;
        }
    }
}
