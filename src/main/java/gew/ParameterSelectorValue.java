/*
 * Holds a selector's Par-Liste, Par-Gruppe and Messprogramm, each as a record number, a display
 * name and an enabled flag, and checks against the database whether the chosen records still
 * exist. The Mst-Mappe and Messnetz parts of the interface are fixed at -1, null and false. verify
 * runs the check for each enabled part. A check that finds no row sets the number to -1, marks the
 * name and shows a warning dialog, and verify then returns true. Database access goes through
 * SqlExecutor with the ViewContext given to the constructor.
 */
package gew;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.view.select.CtrlSortableSelectorValue;

import xcnf.basicPackage.ISelectorVerify;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

public final class ParameterSelectorValue implements CtrlSortableSelectorValue, ISelectorVerify {

	private final static Logger LOGGER = LoggerFactory.getLogger(ParameterSelectorValue.class);

	private final ViewContext viewContext;

	private final ViewContext getViewContext() {
		return viewContext;
	}

	public ParameterSelectorValue(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	@Override
	public final long getMstMappeNr() {
		return -1;
	}

	@Override
	public final String getMstMappe() {
		return null;
	}

	@Override
	public final boolean isMstMappeEnabled() {
		return false;
	}

	@Override
	public final long getMessnetzNr() {
		return -1;
	}

	@Override
	public final String getMessnetz() {
		return null;
	}

	@Override
	public final boolean isMessnetzEnabled() {
		return false;
	}

	// ##########################################################Par-Liste
	public long parListeNr;

	/**
	 * The getters of the three groups return the public fields directly. The verify methods below
	 * overwrite the number and name when the record is gone.
	 */
	@Override
	public final long getParListeNr() {
		return parListeNr;
	}

	public String parListe;

	@Override
	public final boolean isParListeEnabled() {
		return parListeEnabled;
	}

	public boolean parListeEnabled;

	@Override
	public final String getParListe() {
		return parListe;
	}

	// ##########################################################Par-Gruppe
	public long parGruppeNr;

	@Override
	public final long getParGruppeNr() {
		return parGruppeNr;
	}

	public String parGruppe;

	@Override
	public final String getParGruppe() {
		return parGruppe;
	}

	public boolean parGruppeEnabled;

	@Override
	public final boolean isParGruppeEnabled() {
		return parGruppeEnabled;
	}

	// ###########################################################Messprogramm
	public long messprogrammNr;

	@Override
	public final long getMessprogrammNr() {
		return messprogrammNr;
	}

	public String messprogramm;

	@Override
	public final String getMessprogramm() {
		return messprogramm;
	}

	public boolean messprogrammEnabled;

	@Override
	public final boolean isMessprogrammEnabled() {
		return messprogrammEnabled;
	}

	/**
	 * Each enabled part is checked separately with no short circuit, so every stale part gets its
	 * own marker and warning. Parts whose flag is off are not queried.
	 */
	@Override
	public boolean verify() {
		// wenn Wert nicht mehr gelten, true zurückgeben
		boolean res = false;
		// ##########################################################Par-Liste
		if (this.parListeEnabled)
			if (this.verifyParListe())
				res = true;

		// ##########################################################Par-Gruppe
		if (this.parGruppeEnabled)
			if (this.verifyParGruppe()) 
				res = true;
		// ##########################################################Messprogramm
		if (this.messprogrammEnabled)
			if (this.verifyMessprogramm()) 
				res = true;
		return res;
	}

	private String loadOptionalValue(String sql, Object... args) {
		try {
			// Yields the first column as a String, or null when no row matches. A SQLException is
			// logged and also turned into null, so callers treat a failed query like a vanished
			// record.
			return SqlExecutor.selectOptionalValue(this.getViewContext(), sql, String.class, args).orElse(null);
		} catch (SQLException exc) {
			LOGGER.error("", exc);
			return null;
		}
	}
	
	private boolean verifyParListe() {
		// A null name means nothing is selected, so no query runs and the part counts as valid.
		// Only whether a row exists matters; the returned name is not copied back.
		if (this.parListe != null) {
			String sql = "select NAME from GEW_BDO where BDO_NR=?";
			String pl = this.loadOptionalValue(sql, this.parListeNr);
			if (pl == null) {
				// Example: parListe "A" with no GEW_BDO row becomes number -1 and name "*** A:
				// existiert nicht mehr". The dialog is modal on the main frame, so verify blocks
				// until the user dismisses it.
				this.parListeNr = -1;
				this.parListe = "*** " + this.parListe + ": existiert nicht mehr";
				JOptionPane.showMessageDialog(Global.getMainFrame(),
						"Die eingestellte Messgrößenmappe existiert nicht mehr", "Warnung", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}
	
	private boolean verifyParGruppe() {
		// Same pattern as verifyParListe, looked up in GEW_PGRUPPE by PGRUPPE_NR.
		if (this.parGruppe != null) {
			String sql = "select KURZNAME from GEW_PGRUPPE where PGRUPPE_NR=?";
			String pg = this.loadOptionalValue(sql, this.parGruppeNr);
			if ((pg == null)) {
				this.parGruppeNr = -1;
				this.parGruppe = "*** " + this.parGruppe + ": existiert nicht mehr";
				JOptionPane.showMessageDialog(Global.getMainFrame(), "Die eingestellte Messgrößengruppe existiert nicht mehr",
						"Warnung", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}
		
	private boolean verifyMessprogramm() {
		// Same pattern again, looked up in GEW_MESSPROGRAMM by MP_NR.
		if (this.messprogramm != null) {
			String sql = "select KURZNAME from GEW_MESSPROGRAMM where MP_NR=?";
			String mp = this.loadOptionalValue(sql, this.messprogrammNr);
			if ((mp == null)) {
				this.messprogrammNr = -1;
				this.messprogramm = "*** " + this.messprogramm + ": existiert nicht mehr";
				JOptionPane.showMessageDialog(Global.getMainFrame(), 
						"Das eingestellte Messprogramm existiert nicht mehr", "Warnung", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}
	
}
