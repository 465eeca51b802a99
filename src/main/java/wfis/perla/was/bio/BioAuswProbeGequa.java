/*
 * Variant of BioAuswProbe that counts any non-null Rote-Liste-D value as listed and supplies no
 * default diatom sum.
 */
package wfis.perla.was.bio;

import was.bio.BioAuswProbe;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;

public class BioAuswProbeGequa extends BioAuswProbe {

	public BioAuswProbeGequa(ViewContext viewContext, ProgressTracker progressTracker) {
		super(viewContext, progressTracker);
	}

	@Override
	protected boolean isRoteListeD(String roteListeD) {
		return roteListeD != null;
	}

	@Override
	protected Integer sumDiatomeenDefaultValue() {
		return null;
	}
}
