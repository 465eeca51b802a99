/*
 * Fills an order's measurement-point list from a measuring network. The query gathers the
 * network's matching points, and each one is inserted as a row of the given view with its order
 * number and position, and then saved.
 */
package was;

import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class LimnoAuftragCreators {

    private LimnoAuftragCreators() {
    }

    /**
     * pnstTyp is a bit mask tested against each point's m_typ. A point is taken when any bit
     * overlaps.
     */
    static void newPnst(final ViewContext viewContext,
                        final String auftragToPnstViewName, final int pnstTyp,
                        final Long auftragNr,
                        final Long messnetzNr) throws Exception {
        // language=SQL
        String sql = "with selected_pnsts as (select pnst.pnst_nr,nvl((select LFD_NR from gew_zt_messnetz_mst mnzt where mnzt.messnetz_nr=zt.messnetz_nr and mnzt.mst_nr=pnst.mst_nr),MST_NR)MST_LFD_NR,pnst.SORTIERUNG PNST_LFD_NR from gew_zt_messnetz_mst_pnst zt join gew_pnst pnst on zt.pnst_nr=pnst.pnst_nr and bitand(?,pnst.m_typ)!=0 where zt.messnetz_nr=? union all select pnst.pnst_nr,nvl(zt.LFD_NR,zt.MST_NR),pnst.SORTIERUNG from gew_zt_messnetz_mst zt join gew_pnst pnst on zt.mst_nr=pnst.mst_nr and bitand(?,pnst.m_typ)!=0 where zt.messnetz_nr=? and not exists (select 1 from gew_zt_messnetz_mst_pnst zt2 join gew_pnst pnst2 on zt2.PNST_NR=pnst2.PNST_NR where pnst2.mst_nr=zt.mst_nr and zt2.messnetz_nr=zt.messnetz_nr))select pnst_nr from selected_pnsts order by MST_LFD_NR,PNST_LFD_NR";
        // Bind order follows the two halves of the union: type and network for the first half, and
        // again for the second.
        final List<Long> pnsts = SqlExecutor.selectList(viewContext, sql, Long.class,
                pnstTyp, messnetzNr, pnstTyp, messnetzNr);
        final ViewModel dst = ViewModelGenerators.generateViewModel(viewContext, auftragToPnstViewName, true);
        final int rows = pnsts.size();
        for (int i = 0; i < rows; i++) {
            final int newRow = dst.insertRow();
            ViewModels.setValueAt(dst, auftragNr, newRow, "AUFTRAG_NR");
            ViewModels.setValueAt(dst, pnsts.get(i), newRow, "PNST_NR");
            // SORTIERUNG is the 0-based position in query order. For example, three points get 0,
            // 1 and 2.
            ViewModels.setValueAt(dst, i, newRow, "SORTIERUNG");
        }
        dst.save(false);
    }

}
