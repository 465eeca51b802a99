/*
 * Links an order to the measuring points of a measurement network: it selects the GEW_PNST rows
 * that match the network and type mask, then writes one row per point into the named
 * order-to-point view and saves it.
 */
package was;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.creator.SimpleCreator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public abstract class AuftragCreator extends SimpleCreator {
	public boolean mayIgnore() {
		return true;
	}

	protected void newPnst(String auftragToPnstViewName, int pnstTyp, Long auftragNr, Long mnNr) throws Exception {
		String whereTerm;
		// Here a point qualifies if it is linked directly to the network, or if it belongs to a
		// network station that has no directly linked point. The type mask is a bitwise test, so
		// pnstTyp 3 matches m_typ 1, 2 or 3 but not 4.
		if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
			whereTerm = "bitand(" + pnstTyp + ",pnst.m_typ)!=0"
					+ " and pnst.pnst_nr in (select pnst_nr from gew_zt_messnetz_mst_pnst where messnetz_nr=" + mnNr
					+ " union select pnst_nr from gew_pnst where mst_nr in (select mst_nr from gew_zt_messnetz_mst where messnetz_nr="
					+ mnNr + ") and mst_nr not in " + "(select distinct mst_nr from gew_pnst where pnst_nr in"
					+ " (select pnst_nr from gew_zt_messnetz_mst_pnst where messnetz_nr=" + mnNr + ")))";
		} else {
			whereTerm = "pnst.mst_nr in (select mst_nr from gew_zt_messnetz_mst where messnetz_nr=" + mnNr
					+ " and bitand(" + pnstTyp + ",pnst.m_typ)!=0)";
		}
		ViewModel src = ViewModelGenerators.generateViewModel(myViewPanel.getViewContext(), "GEW_PNST", whereTerm,
				(context, viewDesc) -> {
					viewDesc.setSelectFirst(false);
				});
		ViewModel dst = ViewModelGenerators.generateViewModel(myViewPanel.getViewContext(), auftragToPnstViewName,
				true);
		final int rows = src.getRowCount();
		for (int i = 0; i < rows; i++) {
			final int row = dst.insertRow();
			ViewModels.setValueAt(dst, auftragNr, row, "AUFTRAG_NR");
			Object pnstNr = ViewModels.getValueAt(src, i, "PNST_NR");
			ViewModels.setValueAt(dst, pnstNr, row, "PNST_NR");
			// Sort order is the 0-based index in the source view.
			ViewModels.setValueAt(dst, i, row, "SORTIERUNG");
		}
		// Saves once after every row is inserted; if no point matches, nothing is inserted.
		dst.save(false);
	}
}
