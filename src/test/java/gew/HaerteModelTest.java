/*
 * Loads three sites, one for each hardness band, and reads the table colour the view model gives
 * each row's GESAMT_HAERTE cell.
 */
package gew;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.util.XColourUtils;

/** The total hardness of the sites is coloured soft (< 1.4), medium (<= 1.8) and hard. */
class HaerteModelTest {

    @Test
    void coloursByHardness() throws Exception {
        // 1.2 lies below 1.4, 1.8 sits on the inclusive medium bound and 2.5 lies above it, so
        // each band is hit exactly once.
        TestHost.jdbc().update("insert into OFW_MST_F values (300801, 1.2), (300802, 1.8), (300803, 2.5)");
        List<Object> colours = new ArrayList<>();
        TestHost.onEdt(() -> {
            ViewPanel panel = ViewFrameGenerator.generator(TestHost.start()).viewName("OFW_MST_F")
                    .where("F.MST_NR between 300801 and 300803").generateViewFrame().getViewPanel();
            ViewModel model = panel.getViewModel();
            for (int r = 0; r < model.getRowCount(); r++) {
                colours.add(model.getTableColor(r, model.findColumn("GESAMT_HAERTE")));
            }
        });
        // Colours are compared in row order, so this assertion needs the view to list the sites by
        // ascending number.
        assertEquals(List.of(XColourUtils.getColor(43), XColourUtils.getColor(51), XColourUtils.getColor(35)), colours);
    }
}
