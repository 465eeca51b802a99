/*
 * Holds the selection settings for taxa lists and sample folders and, on verify, rechecks each
 * stored reference against the database. verify runs five private checks in turn. Each check
 * either refreshes the name field from the lookup result, or marks the entry as gone, shows a
 * warning dialog and reports true. The number fields must be set before verify runs, because the
 * lookups read them and then rewrite the name fields in place.
 */
package was.bio;

import gew.BasicMesswertSelectorValue;

import java.sql.SQLException;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

public class PbSelectorValue extends BasicMesswertSelectorValue 
{
	protected final transient Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Separator handed to buildBdoMappenString when the multi-folder display strings are rebuilt.
	 */
	protected static final String OR = " or ";
	public long orTaxaListeNr;
	public String orTaxaListe;
	public boolean orTaxaListeEnabled;
	public long andTaxaListeNr;
	public String andTaxaListe;
	public boolean andTaxaListeEnabled;
	public Long probenMappeNr;
	public String probenMappe;
	public boolean probenMappeEnabled;
	public String probenMappeStringNr;
	public String probenMappeString;
	public boolean probenMappeStringEnabled;
	public String kombiMappeStringNr;
	public String kombiMappeString;
	public boolean kombiMappeStringEnabled;
	
	public PbSelectorValue(ViewContext viewContext)
	{
		super (viewContext);
	}
	
	/**
	 * Result is true if the superclass check or any of the five checks reports true. Every check
	 * runs even after an earlier one has returned true, so all names are refreshed and several
	 * warnings can appear one after another.
	 */
	@Override
	public boolean verify()
	{
		boolean res = super.verify();
		try
		{
			if (verifyOrTaxaListe())
				res = true;
			if (verifyAndTaxaListe())
				res = true;
			if (verifyProbenMappe())
				res = true;
			if (verifyProbenMappeString())
				res = true;
			if (verifyKombiMappeString())
				res = true;
			
		}	catch (SQLException exc)
		{
			// A database error skips the checks that remain. It is logged, shown as a warning and
			// reported as true, the same as a missing entry.
			logger.error("", exc);
			JOptionPane.showMessageDialog(Global.getMainFrame(),
					"BDO-verification: " + exc.getMessage(),
					"Warnung",
					JOptionPane.WARNING_MESSAGE);
			res = true;
		}
		return res;
	}
	
	/**
	 * Runs only when a name is set, but looks the entry up by orTaxaListeNr. Returns true and
	 * marks the name when the lookup is empty; otherwise it replaces the name with the current
	 * one.
	 */
	private boolean verifyOrTaxaListe() throws SQLException 
	{
		if (orTaxaListe != null)
		{
			Optional<String> orTaxaListeName = queryBdoNameOf(orTaxaListeNr);
			if (!orTaxaListeName.isPresent()) {
				// -1 replaces the number, and the old name stays inside the marked text: "Liste A"
				// becomes "*** Liste A: existiert nicht mehr".
				orTaxaListeNr = -1;
				orTaxaListe = "*** " + orTaxaListe + ": existiert nicht mehr";
				JOptionPane.showMessageDialog(Global.getMainFrame(),
						"Die eingestellte Taxamappe (oder) existiert nicht mehr",
						"Warnung",
						JOptionPane.WARNING_MESSAGE);
				return true;
			}
			orTaxaListe = orTaxaListeName.get();
		}
		return false;
	}
	
	/**
	 * Same steps as verifyOrTaxaListe, applied to the and-combined taxa list.
	 */
	private boolean verifyAndTaxaListe() throws SQLException 
	{
		if (andTaxaListe != null)
		{
			Optional<String> andTaxaListeName = queryBdoNameOf(andTaxaListeNr);
			if (!andTaxaListeName.isPresent()) {
				andTaxaListeNr = -1;
				andTaxaListe = "*** " + andTaxaListe + ": existiert nicht mehr";
				JOptionPane.showMessageDialog(Global.getMainFrame(),
						"Die eingestellte Taxamappe (und) existiert nicht mehr",
						"Warnung",
						JOptionPane.WARNING_MESSAGE);
				return true;
			}
			andTaxaListe = andTaxaListeName.get();
		}
		return false;
	}
	
	/**
	 * Unlike the taxa lists, the guard here is the number itself, which is set to null when the
	 * lookup comes back empty.
	 */
	private boolean verifyProbenMappe() throws SQLException 
	{
		if (probenMappeNr != null)
		{
			Optional<String> probeMappeName = queryBdoNameOf(probenMappeNr);
			if (!probeMappeName.isPresent()) {
				// The text is built before the number is cleared on the next line, because it
				// embeds the number: 42 gives "*** Proben-Mappe: 42: existiert nicht mehr".
				probenMappe = "*** Proben-Mappe: " + probenMappeNr + ": existiert nicht mehr";
				probenMappeNr = null;
				JOptionPane.showMessageDialog(Global.getMainFrame(),
						"Die eingestellte Probenmappe existiert nicht mehr",
						"Warnung",
						JOptionPane.WARNING_MESSAGE);
				return true;
			}
			probenMappe = probeMappeName.get();
		}
		return false;
	}

	/**
	 * Rebuilds the display text from probenMappeStringNr, joined with OR. A true result from the
	 * builder triggers the warning and is passed up to verify.
	 */
	private boolean verifyProbenMappeString() throws SQLException {
		boolean res = false;
		if (probenMappeString != null) {
			// Cleared first, so if the builder throws, the field holds an empty string rather than
			// the old text.
			probenMappeString = "";
			StringBuilder probenMappeStringBuilder = new StringBuilder();
			res = buildBdoMappenString(probenMappeStringBuilder, probenMappeStringNr, OR, "Bioprobenmappe");
			probenMappeString = probenMappeStringBuilder.toString();
		}
		if (res) {
			JOptionPane.showMessageDialog(Global.getMainFrame(),
					"Die eingestellte(n) Bioprobennmappe(n) existiert(en) nicht mehr",
					"Warnung",
					JOptionPane.WARNING_MESSAGE);
		}
		return res;
	}

	/**
	 * Same steps as verifyProbenMappeString, applied to the combined sample folders in
	 * kombiMappeStringNr.
	 */
	private boolean verifyKombiMappeString() throws SQLException {
		boolean res = false;
		if (kombiMappeString != null) {
			kombiMappeString = "";
			StringBuilder kombiMappeStringBuilder = new StringBuilder();
			res = buildBdoMappenString(kombiMappeStringBuilder, kombiMappeStringNr, OR, "Kombiprobenmappe");
			kombiMappeString = kombiMappeStringBuilder.toString();
		}
		if (res) {
			JOptionPane.showMessageDialog(Global.getMainFrame(),
					"Die eingestellte(n) Kombiprobennmappe(n) existiert(en) nicht mehr",
					"Warnung",
					JOptionPane.WARNING_MESSAGE);
		}
		return res;
	}
	

}
