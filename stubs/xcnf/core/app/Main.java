// Stand-in for the xcnf host framework's start class (not the maker's code): opens the database, builds the main window.
package xcnf.core.app;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import garvenor.dt.ui.BdoBrowser;
import garvenor.dt.ui.BdoBrowserUICreator;
import gew.Options;
import gew.pdf.Protokolle;
import wfis.taxa.TaxaImports;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.FileTools;
import xcnf.core.view.generator.ViewFrameGenerator;

/**
 * Settings come from xcnf.properties, each overridable by -Dkey=value. Tests call
 * {@code start("jdbc:h2:mem:<name>;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1", false)}.
 */
public final class Main {

    private static final String[] SCRIPTS = {"db/xcnf.sql", "db/schema.sql", "db/views.sql"};

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                start(null, true);
                if (Global.getMainFrame() == null) {
                    throw new IllegalStateException("Kein Bildschirm (headless)");
                }
                Global.getMainFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            } catch (SQLException e) {
                throw new IllegalStateException("Datenbank nicht erreichbar", e);
            }
        });
    }

    /**
     * Sets the German locale, opens the database (dbUrl, or the setting db.url when null), creates it from the SQL files
     * when new, and builds the main window with the BDO browser; shows it only when showWindow (errors then only logged).
     */
    public static ViewContext start(String dbUrl, boolean showWindow) throws SQLException {
        Locale.setDefault(Locale.GERMANY); // the locale the project's code assumes (calendar weeks, decimal comma)
        XCNFSettings settings = XCNFSettings.getInstance();
        String url = dbUrl != null ? dbUrl
                : settings.getProperty("db.url", "jdbc:h2:./wfis;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH");
        XCNFDataSource ds = new XCNFDataSource(url, settings.getProperty("db.user", "sa"),
                settings.getProperty("db.password", ""));
        createIfNew(ds);
        ViewContext ctx = new ViewContext(ds);
        Global.app = new XApplicationModel();
        Global.appName = settings.getProperty("app.name", "WFIS");
        Global.showDialogs = showWindow;
        if (!GraphicsEnvironment.isHeadless()) {
            JFrame frame = new JFrame(Global.appName + " - " + settings.getSystemType());
            frame.setJMenuBar(createMenuBar(ctx));
            frame.getContentPane().add(Global.getDesktop(), BorderLayout.CENTER);
            frame.setSize(1280, 900);
            Global.setMainFrame(frame);
            Options.setLocator(frame);
            frame.setVisible(showWindow);
        }
        Options.load(ctx); // the project's display options (view GEW_OPTIONS), changed in "Extras" > "Optionen"
        openBdoBrowser(ctx);
        return ctx;
    }

    private static void createIfNew(XCNFDataSource ds) throws SQLException {
        Connection c = ds.getConnection();
        try (Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery(
                    "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_NAME='XCNF_VIEW'")) {
                rs.next();
                if (rs.getInt(1) > 0) {
                    return;
                }
            }
            for (String script : SCRIPTS) {
                st.execute("RUNSCRIPT FROM 'classpath:/" + script + "' CHARSET 'UTF-8'");
            }
            for (String part : new String[] {"garvenor", "gew", "gew_ausw", "gew_cp", "was", "was_bio", "ofw", "wfis_view",
                    "wfis_perla"}) { // tables and views of each part of the project
                if (Main.class.getResource("/db/" + part + ".sql") != null) {
                    st.execute("RUNSCRIPT FROM 'classpath:/db/" + part + ".sql' CHARSET 'UTF-8'");
                }
            }
        }
    }

    private static JMenuBar createMenuBar(ViewContext ctx) throws SQLException {
        JMenu views = new JMenu("Ansichten");
        try (Statement st = ctx.getDataSource().getConnection().createStatement();
                ResultSet rs = st.executeQuery("select VIEW_NAME, nvl(TITLE, VIEW_NAME) from XCNF_VIEW "
                        + "where IN_MENU=1 order by 2")) {
            while (rs.next()) {
                String viewName = rs.getString(1);
                JMenuItem item = new JMenuItem(rs.getString(2));
                item.addActionListener(e -> openView(ctx, viewName));
                views.add(item);
            }
        }
        views.addSeparator();
        views.add(taxaImportItem(ctx));
        JMenu forms = new JMenu("Formulare"); // the empty field forms of the physiography (gew.pdf.Protokolle)
        JMenuItem fl = new JMenuItem("Leere Erfassungsseiten Fließgewässer");
        fl.addActionListener(e -> printEmptyForm(ctx, false));
        forms.add(fl);
        JMenuItem st = new JMenuItem("Leere Seite Standort");
        st.addActionListener(e -> printEmptyForm(ctx, true));
        forms.add(st);
        JMenu extras = new JMenu("Extras");
        JMenuItem options = new JMenuItem("Optionen");
        options.addActionListener(e -> {
            try {
                Options.doOptions(ctx);
            } catch (Exception x) {
                Global.err(ctx, "Optionen", x);
            }
        });
        extras.add(options);
        JMenuBar bar = new JMenuBar();
        bar.add(views);
        bar.add(forms);
        bar.add(extras);
        return bar;
    }

    private static void printEmptyForm(ViewContext ctx, boolean standort) {
        try {
            if (standort) {
                Protokolle.printEmptyPhysSt(ctx);
            } else {
                Protokolle.printEmptyPhysFl(ctx);
            }
        } catch (Exception e) {
            Global.err(ctx, "Leeres Formular kann nicht gedruckt werden", e);
        }
    }

    /** "Taxa-Import (XDE)": the taxa of the XDE ZIP file chosen (its folder taxa/) go into their views. */
    private static JMenuItem taxaImportItem(ViewContext ctx) {
        JMenuItem item = new JMenuItem("Taxa-Import (XDE)");
        item.addActionListener(e -> {
            String file = FileTools.retrieveXDEImportFileName(ctx, null);
            if (file != null) {
                try {
                    TaxaImports.importTaxaXde(ctx, new File(file));
                    JOptionPane.showMessageDialog(Global.getMainFrame(), "Taxa aus " + file + " importiert.", "Taxa-Import",
                            JOptionPane.INFORMATION_MESSAGE);
                } catch (IOException | RuntimeException x) {
                    Global.err(ctx, "Taxa-Import aus " + file + " fehlgeschlagen", x);
                }
            }
        });
        return item;
    }

    /** What the menu item of a view does. */
    public static void openView(ViewContext ctx, String viewName) {
        try {
            ViewFrameGenerator.generator(ctx).viewName(viewName).generateViewFrame();
        } catch (Exception e) {
            Global.err(ctx, "Ansicht " + viewName + " kann nicht geöffnet werden", e);
        }
    }

    private static void openBdoBrowser(ViewContext ctx) {
        try {
            Icon icon = null;
            try {
                icon = Global.app.createImageIcon("portfolio.icon");
            } catch (Exception e) {
                // no icon configured
            }
            BdoBrowser browser = new BdoBrowser(ctx);
            JInternalFrame frame = (JInternalFrame) new BdoBrowserUICreator("BDO-Browser", icon).createUI(browser);
            Global.getDesktop().add(frame);
            frame.setVisible(true);
            browser.preselect();
        } catch (Exception e) {
            Global.err(ctx, "BDO-Browser kann nicht geöffnet werden", e);
        }
    }
}
