/*
 * After the base insert adds a row, doInsert saves it to read its AUFTRAG_NR. It then copies every
 * GEW_ZT_MP_PAR row for the satellite's MP_NR into GEW_ZT_AUFTRAG_PAR under that number, calls
 * LimnoAuftragCreators.newPnst with the satellite's MESSNETZ_NR, and commits. Any exception in
 * those steps is reported through Global.err, and the new row index is returned either way.
 */
package was;

import xcnf.core.Global;
import xcnf.core.view.creator.SimpleCreator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class GewAuftragCreator extends SimpleCreator {

	public boolean mayIgnore() {
		return true;
	}

	@Override
	protected int doInsert(ViewPanel panel, ViewSatellite sat) {
		int newRow = super.doInsert(panel, sat);
		int messnetzNrIndex = sat.findColumn("MESSNETZ_NR");
		int messprogrammNrIndex = sat.findColumn("MP_NR");
		// Both casts expect Long values. Any other type throws ClassCastException here, outside
		// the try block.
		Long messnetzNr = (Long) sat.getValueAt(messnetzNrIndex);
		Long messprogrammNr = (Long) sat.getValueAt(messprogrammNrIndex);
		try {
			ViewModel viewModel = panel.getViewModel();
			// The save comes before AUFTRAG_NR is read, so the child rows receive the number as it
			// stands after saving.
			viewModel.save(false);
			Long auftragNr = (Long) ViewModels.getValueAt(viewModel, newRow, "AUFTRAG_NR", Long.class);
			newPar(auftragNr, messprogrammNr);
			LimnoAuftragCreators.newPnst(myViewPanel.getViewContext(), "GEW_ZT_AUFTRAG_PNST", 0x1080, auftragNr, messnetzNr);
			// The commit is reached only if every step above succeeded; on failure the catch
			// reports the error and nothing is committed.
			viewModel.commit();
		} catch (Exception exc) {
			Global.err(panel.getViewContext(), "can't create Auftrag", exc);
		}
		return newRow;
	}

	/**
	 * Source rows are selected by the concatenated filter ZT.MP_NR=<mpNr>. SORTIERUNG receives the
	 * source row position, so the copies keep the source order starting at 0; the third source
	 * row, for example, gets 2.
	 */
	private void newPar(final Long auftragNr, Long mpNr) throws Exception {
		ViewModel src = ViewModelGenerators.generateViewModel(myViewPanel.getViewContext(), "GEW_ZT_MP_PAR", "ZT.MP_NR=" + mpNr);
		ViewModel dst = ViewModelGenerators.generateViewModel(myViewPanel.getViewContext(), "GEW_ZT_AUFTRAG_PAR", true);
		int rows = src.getRowCount();
		for (int i = 0; i < rows; i++) {
			int newRow = dst.insertRow();
			ViewModels.setValueAt(dst, auftragNr, newRow, "AUFTRAG_NR");
			Object pNr = ViewModels.getValueAt(src, i, "PARAMETER_NR");
			ViewModels.setValueAt(dst, pNr, newRow, "PARAMETER_NR");
			Object vorbehNr = ViewModels.getValueAt(src, i, "VORBEH_NR");
			ViewModels.setValueAt(dst, vorbehNr, newRow, "VORBEH_NR");
			ViewModels.setValueAt(dst, i, newRow, "SORTIERUNG");
		}
		// The save runs once, after all rows are inserted; with no source rows, nothing is
		// inserted before it.
		dst.save(false);
	}
}
