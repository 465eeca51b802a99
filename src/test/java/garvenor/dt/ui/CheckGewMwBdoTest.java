/*
 * Checks which warnings "Aktualisieren" of an evaluation (OFW_AUSW_FRACHT) raises for its linked
 * measured-value selection. The test saves the selection with only its Zählnummer criterion ticked
 * and refreshes the evaluation. It then reopens the selection, records that criterion and chooses
 * the folder "H52 Mappe", deletes that folder by JDBC and refreshes again. Warnings caught by
 * MessageDialogs and the recorded criterion go into one list in order, so the final assertion also
 * proves that the first refresh raised nothing.
 */
package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import wfis.MessageDialogs;
import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;
import xcnf.xselectPackage.StructSelectPane;

/** "Aktualisieren" of an evaluation warns only of a criterion its saved selection has ticked and whose folder
 *  is gone, not of those its form left unticked. */
class CheckGewMwBdoTest {

    @Test
    void aktualisierenWarnsOnlyOfTickedCriteriaThatAreGone() throws Exception {
        JdbcTemplate db = TestHost.jdbc();
        db.update("insert into GEW_BDO (BDO_NR, NAME, BDO_TYP_NR, ERZ_BENUTZER_NR) values (935201, 'H52 Sel', 6, 1),"
                + " (935202, 'H52 Mappe', 1, 1), (935203, 'H52 Fracht', 12, 1)");
        db.update("insert into OFW_AUSW_FRACHT (BDO_NR, SEL_GUETE_NR, SEL_NAME, MW_NG_NR) values (935203, 935201, 'H52 Sel', 0)");
        List<String> shown = new ArrayList<>();
        // One-element holder: the second refresh reuses the panel made in the first lambda, and a
        // lambda can only capture an effectively final variable.
        ViewPanel[] fracht = new ViewPanel[1];
        TestHost.onEdt(() -> {
            ViewPanel sel = selection(935201);
            field(sel, "Zählnummer").setText("Z935211");
            tick(sel, "Zählnummer").setSelected(true);
            TestHost.button(sel, "Selektieren").doClick();
        });
        try (MessageDialogs warnings = new MessageDialogs()) {
            TestHost.onEdt(() -> {
                fracht[0] = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_AUSW_FRACHT")
                        .where("A.BDO_NR=935203").generateViewFrame().getViewPanel();
                TestHost.button(fracht[0], "Aktualisieren").doClick();
            });
            shown.addAll(warnings.messages);
        }
        TestHost.onEdt(() -> { // the selection again: its Zählnummer kept; the folder chosen, later deleted
            ViewPanel sel = selection(935201);
            shown.add(tick(sel, "Zählnummer").isSelected() + " " + field(sel, "Zählnummer").getText());
            // Queued with invokeLater, so it cannot run before the current event-thread task,
            // which clicks the button at offset 2 next. It then picks "H52 Mappe" in any showing
            // "Auswahl" dialog and presses the look-and-feel's OK text.
            SwingUtilities.invokeLater(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && "Auswahl".equals(((JDialog) w).getTitle()) && w.isShowing())
                    .forEach(w -> {
                        TestHost.find(w, JComboBox.class, c -> true).get(0).setSelectedItem("H52 Mappe");
                        TestHost.button(w, UIManager.getString("OptionPane.okButtonText")).doClick();
                    }));
            ((JButton) component(sel, "Mst-Mappe", 2)).doClick();
            TestHost.button(sel, "Selektieren").doClick();
        });
        // Deleted outside the UI, so the saved selection now points to a folder that no longer
        // exists.
        db.update("delete from GEW_BDO where BDO_NR=935202");
        try (MessageDialogs warnings = new MessageDialogs()) {
            TestHost.onEdt(() -> TestHost.button(fracht[0], "Aktualisieren").doClick());
            shown.addAll(warnings.messages);
        }
        assertEquals(List.of("true Z935211", "Messwert-Selektion: Die eingestellte Messstellenmappe existiert nicht mehr."),
                shown);
    }

    /** The search form of the selection, opened from "Messwert-Selektionen" as its double click does. */
    static ViewPanel selection(long bdoNr) throws Exception {
        SelBdosViewPanel list = (SelBdosViewPanel) ViewFrameGenerator.generator(TestHost.start())
                .viewName("GEW_MESSWERT_SEL").where("B.BDO_NR=" + bdoNr).generateViewFrame().getViewPanel();
        list.getJTable().setRowSelectionInterval(0, 0);
        // doOpen(false) gives the selection's search form; the list is filtered to the one BDO, so
        // row 0 is that BDO.
        return list.doOpen(false);
    }

    static JCheckBox tick(ViewPanel sel, String label) {
        return (JCheckBox) component(sel, label, 0);
    }

    static JTextField field(ViewPanel sel, String label) {
        return (JTextField) component(sel, label, 1);
    }

    /** The form's component that many places after the criterion's check box. */
    private static Component component(ViewPanel sel, String label, int offset) {
        StructSelectPane form = TestHost.find(sel, StructSelectPane.class, p -> true).get(0);
        JCheckBox box = TestHost.find(form, JCheckBox.class, b -> label.equals(b.getText())).get(0);
        // Offset 0 is the box, 1 the text field and 2 the button after it, so the form's children
        // must keep that order. get(0) throws IndexOutOfBoundsException when no box has the label.
        return form.getComponent(Arrays.asList(form.getComponents()).indexOf(box) + offset);
    }
}
