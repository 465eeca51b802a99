package wfis.perla.was.bio;

import was.bio.BioAuswProbe;
import was.bio.CmdPanelProbe;

import xcnf.core.swing.progress.ProgressTracker;

/**
 * Die Schaltflächen der Bioproben in GEQUA: "Auswerten" mit der GEQUA-Auswertung {@link BioAuswProbeGequa}.
 */
public class CmdPanelProbeGequa extends CmdPanelProbe {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaces the evaluation that "Auswerten" uses with the GEQUA one, reporting to the given
	 * tracker.
	 */
	@Override
	protected BioAuswProbe createBioAuswProbe(final ProgressTracker tracker) {
		return new BioAuswProbeGequa(getViewContext(), tracker);
	}
}
