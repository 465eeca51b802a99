package wfis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import xcnf.cnfViewPackage.ViewDialog;
import xcnf.core.Global;
import xcnf.core.app.Main;
import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/** Starts the host once per test run, as its main class does, on an in-memory database, no window shown. */
public final class TestHost {

    /**
     * Guarded by the class lock of start(). It is set once and never reset, so all tests share one
     * database and use distinct ids.
     */
    private static ViewContext ctx;

    private TestHost() {
    }

    /**
     * The first call must come from outside the Swing thread, because invokeAndWait cannot run on
     * it. The tests call jdbc() or start() before onEdt.
     */
    public static synchronized ViewContext start() throws Exception {
        if (ctx == null) {
            // An array carries the context out of the lambda.
            ViewContext[] started = new ViewContext[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    // An in-memory H2 database in Oracle mode. DB_CLOSE_DELAY=-1 keeps it alive
                    // between connections, and DEFAULT_NULL_ORDERING=HIGH sorts nulls as the
                    // highest values.
                    started[0] = Main.start("jdbc:h2:mem:wfis;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1", false);
                } catch (Exception e) {
                    // Checked exceptions cannot leave the Runnable. invokeAndWait hands this one
                    // back wrapped in an InvocationTargetException.
                    throw new IllegalStateException(e);
                }
            });
            ctx = started[0];
        }
        return ctx;
    }

    public static JdbcTemplate jdbc() throws Exception {
        // A new template on each call, over the one shared data source.
        return new JdbcTemplate(start().getDataSource());
    }

    /** Runs r on the Swing thread and waits for it; its exception is thrown here. */
    public static void onEdt(ThrowingRunnable r) throws Exception {
        // Catching inside the Runnable rethrows the exception unwrapped on the caller's thread.
        // Errors such as AssertionError are not caught and arrive wrapped by invokeAndWait.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** All components of type t under root (menus included) that satisfy p. */
    public static <T> List<T> find(Component root, Class<T> t, Predicate<T> p) {
        List<T> found = new ArrayList<>();
        collect(root, t, p, found);
        return found;
    }

    private static <T> void collect(Component c, Class<T> t, Predicate<T> p, List<T> found) {
        if (t.isInstance(c) && p.test(t.cast(c))) {
            found.add(t.cast(c));
        }
        // A JMenu's items sit in its popup, not among its components, so getMenuComponents is
        // used.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            collect(child, t, p, found);
        }
    }

    /** The button with that text under root. */
    public static AbstractButton button(Component root, String text) {
        // When several buttons match, the first in depth-first order wins.
        List<AbstractButton> b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
        if (b.isEmpty()) {
            throw new AssertionError("no button " + text);
        }
        return b.get(0);
    }

    /** Opens the menu view as its menu item does; the panel opened. */
    public static ViewPanel openView(String view) throws Exception {
        // Panels open before the call are excluded, so a second view of the same name is found.
        // get(0) throws if none opened.
        List<ViewPanel> before = find(desktop(), ViewPanel.class, p -> true);
        Main.openView(start(), view);
        return find(desktop(), ViewPanel.class, p -> view.equals(p.getViewName()) && !before.contains(p)).get(0);
    }

    public static Component desktop() {
        return Global.getDesktop();
    }

    /** The newest PDF named prefix… in the temporary folder, written since start (a job's protocol). */
    public static File newestPdf(String prefix, long start) {
        // One second of slack allows for file systems that store modification times coarsely.
        // orElseThrow fails when no PDF matches.
        return Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles(f -> f.getName().startsWith(prefix)
                && f.getName().endsWith(".pdf") && f.lastModified() >= start - 1000))
                .max(Comparator.comparingLong(File::lastModified)).orElseThrow();
    }

    /** The text of all pages of the PDF. */
    public static String pdfText(File pdf) throws Exception {
        StringBuilder text = new StringBuilder();
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            // PdfReader counts pages from 1.
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                text.append(new PdfTextExtractor(reader).getTextFromPage(p));
            }
        }
        return text.toString();
    }

    /** Runs r in the modal view dialog that the next step opens (the user reads or edits it there), then closes it. */
    public static void inNextDialog(Consumer<ViewPanel> r) {
        // Queued before the step that opens the modal dialog, so it runs once the dialog pumps
        // events. If no ViewDialog is showing at that moment, r is never called.
        SwingUtilities.invokeLater(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ViewDialog && w.isShowing()) {
                    try { // the dialog closes also when its table does not paint
                        r.accept(((ViewDialog) w).getViewPanel());
                    } finally {
                        w.dispose();
                    }
                }
            }
        });
    }

    /** The text that the table shows in a cell (view row, model column), as its renderer paints it. */
    public static String shownText(JTable table, int row, int modelColumn) {
        // Both the renderer and getValueAt take view indexes, so the model column is converted
        // first.
        int v = table.convertColumnIndexToView(modelColumn);
        return ((JLabel) table.getCellRenderer(row, v).getTableCellRendererComponent(table, table.getValueAt(row, v), false,
                false, row, v)).getText();
    }
}
