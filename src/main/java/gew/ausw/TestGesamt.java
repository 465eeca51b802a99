package gew.ausw;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Merkt sich die letzte Gütenummer innerhalb des Zeitraumes.
 * 
 *
 */
public final class TestGesamt implements IGesamt {

	/**
	 * Last non-null quality class seen. It stays null until a row provides one.
	 */
	private Object last;

	@Override
	public void reset() {
		// the last value is kept across resets
	}

	@Override
	public void lookAt(ViewModel viewModel, int row) {
		final Object klasse = ViewModels.getValueAt(viewModel, row, "GUETE_KLASSE", String.class);
		// A row without a class keeps the previous value.
		if (klasse != null) {
			last = klasse;
		}
	}

	@Override
	public Object getGesamt() {
		return last;
	}

	@Override
	public int getBgColour() {
		return 54;
	}

	@Override
	public int getFgColour() {
		return 2;
	}
}
