// Stand-in for the xcnf host framework's XCNFSettings (not the maker's code): the settings of xcnf.properties, each overridable by -D.
package xcnf.core.app;

import java.awt.Color;
import java.awt.Insets;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import xcnf.core.Global;

public final class XCNFSettings {

    /** Maps a view name to a system-specific one (none configured here). */
    public interface ViewNameModifier {
        String modifyViewName(String viewName);
    }

    private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
    private static XCNFSettings instance;

    private final Properties properties = new Properties();

    private XCNFSettings() {
        try (InputStream in = XCNFSettings.class.getResourceAsStream("/xcnf.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized XCNFSettings getInstance() {
        if (instance == null) {
            instance = new XCNFSettings();
        }
        return instance;
    }

    /** The setting: system property (-D) first, then xcnf.properties. */
    public String getProperty(String key, String dflt) {
        return System.getProperty(key, properties.getProperty(key, dflt));
    }

    /** All settings with their -D overrides. */
    public Properties getProperties() {
        Properties all = new Properties();
        properties.stringPropertyNames().forEach(k -> all.setProperty(k, getProperty(k, null)));
        return all;
    }

    public Global.SystemType getSystemType() {
        return Global.SystemType.valueOf(getProperty("system.type", "FISGEW").trim().toUpperCase(Locale.ROOT));
    }

    public DecimalFormat createDoubleFormat() {
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.GERMANY));
    }

    public DecimalFormat createUsDoubleFormat() {
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US));
    }

    public static DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    public static DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormatter.ofPattern(DATE_TIME_PATTERN);
    }

    public Color getNotNullColor() {
        return new Color(255, 255, 200);
    }

    public Border getFieldBorder() {
        return BorderFactory.createLineBorder(Color.GRAY);
    }

    public Insets getDataBorder() {
        return new Insets(5, 5, 5, 5);
    }

    public Insets getAreaBorder() {
        return new Insets(2, 2, 2, 2);
    }

    public boolean isSaveSel() {
        return Boolean.parseBoolean(getProperty("save.selection", "true"));
    }

    public ViewNameModifier getViewNameModifier() {
        return null;
    }
}
