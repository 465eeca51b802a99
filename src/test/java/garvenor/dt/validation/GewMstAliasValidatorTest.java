/*
 * Opens a site from M_GEW_MST and adds an alias in its Aliase detail, then saves twice. The first
 * save, with a nine-digit value, must leave no alias row. The second, with a ten-digit value that
 * another site already holds, must still store it.
 */
package garvenor.dt.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** A site's FIS-Gewässer-Nummer must have ten digits; a used number only warns. */
class GewMstAliasValidatorTest {

    @Test
    void tenDigitsRequiredUsedNumberOnlyWarns() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME, TOP_KARTE_NR) values (100301, 'J13 Quelle', '5031')");
        // Site 100302 already holds the ten-digit number typed second, so that save meets a number
        // in use.
        TestHost.jdbc().update("insert into GEW_MST_ALIAS values (100302, 0, '5031900001')");
        TestHost.onEdt(() -> {
            ViewPanel sites = ViewFrameGenerator.generator(TestHost.start()).viewName("M_GEW_MST")
                    .where("MST.MST_NR=100301").generateViewFrame().getViewPanel();
            sites.getJTable().setRowSelectionInterval(0, 0);
            ViewPanel aliases = sites.getDetailPanel("Aliase");
            TestHost.button(aliases, "Neu").doClick();
            ViewModel m = aliases.getViewModel();
            // The alias number is 0, as in site 100302's row, so the two rows differ only in site
            // and value.
            m.setValueAt(0, 0, m.findColumn("ALIAS_NR"));
            m.setValueAt("503190001", 0, m.findColumn("ALIAS"));
            TestHost.button(aliases, "Speichern").doClick(); // nine digits: refused
            // Checked inside the event-thread block, between the saves, so the refused save is
            // seen before the second attempt edits the same new row.
            assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_MST_ALIAS where MST_NR=100301", Integer.class));
            m.setValueAt("5031900001", 0, m.findColumn("ALIAS"));
            TestHost.button(aliases, "Speichern").doClick(); // already used by 100302: a warning only
        });
        // Exactly one row: the refused save left nothing behind and the save that only warned
        // stored the value.
        assertEquals(List.of("5031900001"),
                TestHost.jdbc().queryForList("select ALIAS from GEW_MST_ALIAS where MST_NR=100301", String.class));
    }
}
