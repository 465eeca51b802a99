/*
 * Tracks, over the rows passed to lookAt, the row with the highest SORTIERUNG rank and keeps that
 * row's class and colours as the overall result.
 */
package gew.ausw;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Nimmt die Klasse die einen Rang am weitesten von Rang 0 entfernt ist.
 * 
 *
 */
public final class WorstCaseClass implements IGesamt {

	private Object myKlasse;
	private int myRang;
	private Integer myBgFarbe;
	private Integer myFgFarbe;

	public WorstCaseClass() {
		reset();
	}

	@Override
	public void reset() {
		// Only the rank is reset: at -1, the next row, even one with rank 0, replaces the kept
		// class and colours, which stay readable until then.
		myRang = -1;
	}

	@Override
	public void lookAt(ViewModel viewModel, int row) {
		final Integer rang = ViewModels.getValueAt(viewModel, row, "SORTIERUNG", Integer.class);
		// A missing rank counts as 0, and ties keep the earlier row because only a strictly higher
		// rank replaces it.
		final int r = (rang != null) ? rang : 0;
		if (r > myRang) {
			myRang = r;
			myKlasse = ViewModels.getValueAt(viewModel, row, "GUETE_KLASSE");
			myBgFarbe = ViewModels.getValueAt(viewModel, row, "BG_FARBE", Integer.class);
			myFgFarbe = ViewModels.getValueAt(viewModel, row, "FG_FARBE", Integer.class);
		}
	}

	@Override
	public Object getGesamt() {
		return myKlasse;
	}

	@Override
	public int getBgColour() {
		// A missing colour falls back to 0.
		return myBgFarbe != null ? myBgFarbe : 0;
	}

	@Override
	public int getFgColour() {
		return myFgFarbe != null ? myFgFarbe : 0;
	}

}
