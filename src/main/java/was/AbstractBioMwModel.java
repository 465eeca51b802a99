package was;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioAusws;
import was.bio.BioConstants;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.util.Utilities;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.link.ViewSatellites;
import xcnf.core.view.model.LinearSearch;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.table.TableModels;

/**
 * Diese Klasse enthält Massenwechsel-spezifischen Logik, die in mehr als einem
 * Massenwechsel verwendet wird.
 * <p>
 * Enthalten sind z.B. Methoden, um abhängig von der Biokomponente, dem Taxon, usw. zu
 * prüfen, ob ein Eintrag schon vorhanden ist.
 * <p>
 * Die zur Verfügung stehenden Funktionen sind folgende (mit Aufruf von
 * {@link #enableCheckUnique(boolean)} abschaltbar)
 *
 * <ul>
 * <li>Einträge für Fische:<br>
 * Es darf ein Taxon/Organismus (dabei nur die TAXON_NR!) pro Größenklasse nur 1 mal in
 * einer Teilprobe vorkommen (Rückgabewert von {@link #checkUnique(int, int)}).</li>
 * <li>Einträge für MZB:<br>
 * Es darf ein Taxon/Organismus (dabei nur die TAXON_NR!) pro Lebensformtyp (FORM_NR),
 * Geschlecht (GESCHLECHT_NR), cf Status (CF) nur 1 mal in einer Teilprobe vorkommen
 * (Rückgabewert von {@link #checkUnique(int, int)}).</li>
 * <li>Einträge für Phyto:<br>
 * Taxon/Organismus (Taxon Name) darf nur einmal pro Zellvolumen bzw. (ohne Zellvolumen)
 * pro Faktor in einer Teilprobe vorkommen (Prüfung beim Zeilenwechsel,
 * {@link #uniqueConstraintsOnRowChangeViolated(int)}).</li>
 * <li>Einträge für Zooplankton:<br>
 * Taxon/Organismus (Taxon Name) darf nur einmal pro Lebensform, Geschlecht, Volumen,
 * Größenklasse und Faktor in einer Teilprobe vorkommen (Prüfung beim Zeilenwechsel,
 * {@link #uniqueConstraintsOnRowChangeViolated(int)}).</li>
 * <li>Einträge für Makrophyten:<br>
 * Es darf ein Taxon/Organismus (dabei nur die TAXON_NR!) pro Lebensformtyp (FORM_NR),
 * cf Status (CF) nur 1 mal in einer Teilprobe vorkommen (Rückgabewert von
 * {@link #checkUnique(int, int)}).</li>
 * <li>Einträge für Diatomeen:<br>
 * es darf ein Taxon/Organismus (dabei nur die TAXON_NR!) pro cf Status (CF) nur 1 mal in
 * einer Teilprobe vorkommen (Rückgabewert von {@link #checkUnique(int, int)}).</li>
 * </ul>
 * <p>
 * Zusätzlich werden in
 * {@link #setValueAt(java.lang.Object, int, int)} mehrere
 * Prüfmethoden aufgerufen, die zum einen prüfen, ob der Wert zur Dimension passt
 * ({@link #checkDimValue(int, int)}) und zum anderen, ob der Wert zur Biogkomponente
 * passt ({@link #checkDimTaxon(int, int)}).
 *
 * @see #checkUnique(int, int)
 * @see #checkDimValue(int, int)
 * @see #checkDimTaxon(int, int)
 */
public abstract class AbstractBioMwModel extends SimpleViewModel {

	public static final List<String> UNIQUE_COLUMNS = List.of("PROB_NR", "DV_NR", "NEW_TAXA",
			"FREITEXT_TAXON", "CF", "FORM_NR", "GESCHLECHT_NR", "MZB_GKL_NR",
			"USER_TAXA_VOLUMEN", "ORIGINAL");

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBioMwModel.class);

	/**
	 * Multiplier for dimension 19 in update(): a count for one subsample is scaled to all of them.
	 */
	private static final int ANZAHL_TEILPROBEN = 8;

	protected static final String INVALID_INPUT = "Ung\u00FCltige Eingabe";

	/**
	 * Starts with ")" to close the "(" that each duplicate message opens after "<html>".
	 */
	protected static final String ALREADY_SPECIFIED = ") bereits aufgef\u00FChrt!";

	/**
	 * Also read by the row-change listener, and switched off temporarily by paste.
	 */
	protected boolean uniqueChecksEnabled = true;

	private boolean myCheckDim = true;
	/**
	 * Takes effect only together with a row initializer (see setTaxon).
	 */
	private boolean myShowReplace = true;

	/**
	 * Read only in configure(), so changing it later has no effect on getGroesseColumnIndex.
	 */
	protected String groesseColumnName = "GROESSE";
	protected int myTaxonNameIndex;
	protected int myFormNrIndex;
	private int myGroesseIndex;
	private int myMzbGklNrIndex;
	private int myBiokomponenteNrIndex;
	protected int myDimensionIndex;
	private int myMesswertIndex;
	protected int myFaktorPhytoIndex;
	protected int myFaktorZooIndex;
	private int myAbundanzIndex;
	private int myIndividuenIndex;

	/**
	 * Memoized: the keylist is looked up on the first get() and reused afterwards, so the view
	 * context must be available by then, not at construction.
	 */
	protected final Supplier<Keylist> taxaKeylistSupplier = Suppliers.memoize(() -> getViewContext()
			.getInstance(KeylistManager.class).getKeylist("OFW_SL_TAXA"));

	private final Supplier<Keylist> formKeylistSupplier = Suppliers.memoize(() -> getViewContext()
			.getInstance(KeylistManager.class).getKeylist("OFW_SL_FORM"));

	private final Supplier<Keylist> geschlechtKeylistSupplier = Suppliers.memoize(() -> getViewContext()
			.getInstance(KeylistManager.class).getKeylist("OFW_SL_GESCHLECHT"));

	private final Supplier<Keylist> zgkNrKeylistSupplier = Suppliers.memoize(() -> getViewContext()
			.getInstance(KeylistManager.class).getKeylist("OFW_SL_ZGK"));

	/**
	 * Created and registered on the first get(), which setValueAt triggers on the first edit.
	 * Registration happens only in that call, so the view panel and both tables must exist by
	 * then.
	 */
	private final Supplier<ListSelectionListener> rowChangeSupplier = Suppliers.memoize(() -> {
		ListSelectionListener rowChangeListener = new ListSelectionListener() {

			int lastSelectedIndex = -1;

			@Override
			public void valueChanged( ListSelectionEvent event ) {
				// Ignores intermediate events while the selection is adjusting, and sources that
				// are not a ListSelectionModel, since the cast below needs one.
				if ( event.getValueIsAdjusting()
						|| !(event.getSource() instanceof ListSelectionModel) ) {
					return;
				}
				// Checks the previously selected row before lastSelectedIndex moves on. The bound
				// check covers rows deleted since that selection.
				if ( uniqueChecksEnabled && (lastSelectedIndex != -1)
						&& (lastSelectedIndex < getRowCount()) ) {
					uniqueConstraintsOnRowChangeViolated(lastSelectedIndex);
				}
				ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
				// Only a single-row selection is remembered. With several rows selected, the next
				// change checks nothing.
				lastSelectedIndex = (selectionModel.getMinSelectionIndex() == selectionModel
						.getMaxSelectionIndex()) ? selectionModel.getMinSelectionIndex() : -1;
			}
		};
		if ( (getViewPanel() != null) && (getViewPanel().getCnfTable() != null)
				&& (getViewPanel().getJTable() != null) ) {
			getViewPanel().getJTable().getSelectionModel().addListSelectionListener(rowChangeListener);
		}
		return rowChangeListener;
	});

	/**
	 * Static, so the column index of M_BIOKOMPONENTE in OFW_SL_DIMENSION is looked up once and
	 * shared by all instances.
	 */
	private static int myMBiokomponenteIndex = -1;

	/**
	 * Important: Use the annotated constructor for production code for the benefit of the type discovery mechanism!
	 * <p>
	 * Constructs a model.
	 *
	 * @deprecated use {@link #AbstractBioMwModel(ViewContext)} instead (e.g. for production code) for the benefit of the type discovery mechanism!
	 */
	@Deprecated(forRemoval = true)
	protected AbstractBioMwModel() {
		this(null);
	}

	@ConfigurableConstructor
	protected AbstractBioMwModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * Must run before any index field is read. A subclass must set groesseColumnName before this
	 * runs.
	 */
	@Override
	public void configure() {
		super.configure();
		myTaxonNameIndex = findColumn("TAXON_NAME");
		myFormNrIndex = findColumn("FORM_NR");
		myGroesseIndex = findColumn(groesseColumnName);
		myMzbGklNrIndex = findColumn("MZB_GKL_NR");
		myBiokomponenteNrIndex = findColumn("BIOKOMPONENTE_NR");
		myDimensionIndex = findColumn("DIMENSION_NR");
		myMesswertIndex = findColumn("MESSWERT");
		myFaktorPhytoIndex = findColumn("FAKTOR_PHYTO");
		myFaktorZooIndex = findColumn("FAKTOR_ZOO_PL");
		myAbundanzIndex = findColumn("ABUNDANZ");
		myIndividuenIndex = findColumn("INDIVIDUEN");
	}

	protected final int getGroesseColumnIndex() {
		return myGroesseIndex;
	}

	protected final int getBiokomponenteNrColumnIndex() {
		return myBiokomponenteNrIndex;
	}

	/**
	 * Prüft, ob aufgrund von Freigabe oder Status der Proben eingefügt werden darf. Dabei wird die Freigabe
	 * zuerst geprüft, nur wenn diese Spalte fehlt, wird der Status geprüft.
	 *
	 * @return <code>false</code>, wenn eine Probe freigegeben ist bzw. einen Status ungleich 1 hat, sonst das
	 * Ergebnis der Oberklasse.
	 */
	@Override
	public boolean canInsert( boolean accessControl ) {
		ViewSatellite probe = getSatellite();
		if ( probe == null ) {
			return super.canInsert(accessControl);
		}
		int freigegebenIndex = probe.findColumn("FREIGEGEBEN");
		int statusIndex = probe.findColumn("PROB_STATUS_NR");
		// FREIGEGEBEN takes precedence, and PROB_STATUS_NR is read only when that column is
		// absent. One released row, or one non-null status other than 1, blocks the insert.
		// Unresolved entries (-1) are skipped.
		if ( freigegebenIndex != -1 ) {
			int[] baseRowIndex = probe.getBaseRowIndizes();
			for ( int element : baseRowIndex ) {
				if ( element != -1 ) {
					Boolean freigegeben = (Boolean) probe.getValueAt(element, freigegebenIndex);
					if ( Boolean.TRUE.equals(freigegeben) ) {
						return false;
					}
				}
			}
		}
		else if ( statusIndex != -1 ) {
			int[] baseRowIndex = probe.getBaseRowIndizes();
			for ( int element : baseRowIndex ) {
				if ( element != -1 ) {
					Integer status = (Integer) probe.getValueAt(element, statusIndex);
					if ( status != null && status != 1 ) {
						return false;
					}
				}
			}
		}
		return super.canInsert(accessControl);
	}

	@Override
	public boolean canDelete( int rowIndex ) {
		// Frozen rows cannot be deleted, whatever the superclass allows.
		return !frozen(rowIndex) && super.canDelete(rowIndex);
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		// Once a row is released, its FREIGEGEBEN cell is locked as well, so the release cannot be
		// undone in this table.
		if ( ViewModels.isColumnIndexAnyOf(this, columnIndex, "FREIGEGEBEN")
				&& frozen(rowIndex) ) {
			return false;
		}
		if ( ViewModels.isColumnIndexAnyOf(this, columnIndex, "FORM_NR",
				"DIMENSION_NR", "FAKTOR_PHYTO", "FAKTOR_ZOO_PL") ) {
			// These columns become editable only after a taxon is chosen.
			if ( ViewModels.getValueAt(this, rowIndex, "TAXON_NAME") == null ) {
				return false;
			}
		}
		else if ( (columnIndex == findColumn("GESCHLECHT_NR"))
				&& !ViewContexts.isSuperUser(getViewContext()) ) {
			// Without superuser rights, GESCHLECHT_NR is read-only for Biokomponente values with
			// bit 4, the bit that checkUnique routes to the Makrophyten rule.
			Integer biok = ViewModels.getValueAt(this, rowIndex, "BIOKOMPONENTE_NR",
					Integer.class);
			if ( biok != null ) {
				if ( (biok & 4) != 0 ) {
					return false;
				}
			}
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}

	/**
	 * Same precedence as canInsert, but for the single base row of rowIndex. A row without a
	 * satellite or base row is never frozen.
	 */
	private boolean frozen( int rowIndex ) {
		ViewSatellite sat = getSatellite();
		if ( sat == null ) {
			return false;
		}
		int baseRowIndex = sat.resolveBaseRowIndex(rowIndex);
		if ( baseRowIndex == -1 ) {
			return false;
		}
		int freigegebenIndex = sat.findColumn("FREIGEGEBEN");
		int statusIndex = sat.findColumn("PROB_STATUS_NR");
		if ( freigegebenIndex != -1 ) {
			Boolean freigegeben = (Boolean) sat.getValueAt(baseRowIndex, freigegebenIndex);
			if ( Boolean.TRUE.equals(freigegeben) ) {
				return true;
			}
		}
		else if ( statusIndex != -1 ) {
			Integer status = (Integer) sat.getValueAt(baseRowIndex, statusIndex);
			if ( status != null && status != 1 ) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setValueAt( Object value, int rowIndex, int columnIndex ) {

		Object old = getValueAt(rowIndex, columnIndex);
		// Unchanged values are a no-op, so no check, dialog or update runs again.
		if ( Objects.equals(old, value) ) {
			return;
		}
		/* Damit der Rowlistener dann die Zeile eintragen kann */
		rowChangeSupplier.get();

		// Non-null TAXON_NAME or DV_NR values are written by setTaxonNeu, never by
		// super.setValueAt. Null values fall through to the branches below.
		if ( (value != null)
				&& ViewModels.isColumnIndexAnyOf(this, columnIndex, "TAXON_NAME", "DV_NR") ) {
			try {
				setTaxonNeu(value, rowIndex);
			}
			catch ( SQLException exc ) {
				// Wrapped unchecked because setValueAt cannot declare SQLException.
				throw new IllegalStateException(exc);
			}
		}
		else if ( columnIndex == findColumn("SYSTEM_NR") ) {
			// The taxon is cleared because setTaxon derives SYSTEM_NR from the taxon.
			// DV_NR_ORIGINAL is cleared only for new rows, where setTaxon writes it.
			ViewModels.setValueAt(this, null, rowIndex, "TAXON_NAME");
			ViewModels.setValueAt(this, null, rowIndex, "DV_NR");
			if ( isNew(rowIndex) ) {
				TableModels.setValueAtQuietly(this, null, rowIndex, "DV_NR_ORIGINAL");
			}
			super.setValueAt(value, rowIndex, columnIndex);
		}
		else if ( columnIndex == myBiokomponenteNrIndex ) {
			super.setValueAt(value, rowIndex, columnIndex);
			if ( value != null ) {
				// The value must be an Integer. Factors are defaulted to 1.0 only when empty, so
				// existing factors are kept. FAKTOR_PHYTO is defaulted for any of bits 0x80, 0x10
				// and 0x08.
				int bk = (int) value;
				int mask = 0x98;
				if ( ((bk & mask) != 0)
						&& (TableModels.getValueAtQuietly(this, rowIndex, myFaktorPhytoIndex) == null) ) {
					TableModels.setValueAtQuietly(this, (double) 1, rowIndex, myFaktorPhytoIndex);
				}
				if ( ((bk & 0x20) != 0)
						&& (TableModels.getValueAtQuietly(this, rowIndex, myFaktorZooIndex) == null) ) {
					TableModels.setValueAtQuietly(this, (double) 1, rowIndex, myFaktorZooIndex);
				}
			}
		}
		else {
			super.setValueAt(value, rowIndex, columnIndex);
		}

		if ( checkUnique(rowIndex, columnIndex) ) {
			// Bei geändertem Taxon wird die Lebensform geleert, sonst die geänderte Spalte
			int columnIndexToClear = (columnIndex == myTaxonNameIndex)
					? myFormNrIndex
					: columnIndex;
			// Each check rejects by writing null or the old value back after the new value was
			// stored. The write is never vetoed.
			setValue(null, rowIndex, columnIndexToClear);
		}
		if ( checkDimValue(rowIndex, columnIndex) ) {
			NotifyDialog.open(Global.getMainFrame(), "Ungültige Eingabe",
					"Wert und Dimension inkonsistent: " + getValueAt(rowIndex, myMesswertIndex)
							+ "/" + getValueAt(rowIndex, myDimensionIndex));
			setValue(null, rowIndex, columnIndex);
		}
		if ( checkDimTaxon(rowIndex, columnIndex) ) {
			if ( columnIndex == myTaxonNameIndex ) {
				// A taxon change with a mismatching dimension gets the default dimension for the
				// Biokomponente, which may be null and so clears the dimension.
				super.setValue(getDefaultDim(rowIndex), rowIndex, myDimensionIndex);
			}
			else {
				NotifyDialog.open(Global.getMainFrame(), "Ungültige Eingabe",
						"Taxon und Dimension inkonsistent: "
								+ getValueAt(rowIndex, myTaxonNameIndex) + "/"
								+ getValueAt(rowIndex, myDimensionIndex));
				// This branch is reached only for a DIMENSION_NR edit, so old is the previous
				// dimension, and it is restored.
				super.setValue(old, rowIndex, myDimensionIndex);
			}
		}
		// These are the columns that update() itself writes. Without this exclusion, the
		// setValueAt for ABUNDANZ in updateHK17Messwert would re-enter update() for the same row.
		if (
			!ViewModels.isColumnIndexAnyOf(this, columnIndex, "INDIVIDUEN",
					"INDIVIDUEN_TEILPROBE", "VOLUMEN", "IND_L", "PROZENT", "ABUNDANZ",
					"ANTEIL_VOLUMEN", "MOD_DATUM", "TROCKEN_MASSE")) {
			update(rowIndex);
		}
	}

	@Override
	public final int[] paste( TableModel srcModel,
			int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl,
			boolean bypassAccCtrl ) {

		// Row count before the paste; rows from this index on are the appended ones.
		int current = getRowCount();
		boolean save = uniqueChecksEnabled;
		// Disabled during the bulk paste so that no duplicate dialog opens per pasted cell.
		uniqueChecksEnabled = false;
		int[] result = super.paste(srcModel, selected, srcIndex, dstIndex, accessControl,
				bypassAccCtrl);
		uniqueChecksEnabled = save;
		int rows = getRowCount();
		for ( int i = current; i < rows; i++ ) {
			Object taxonName = getValueAt(i, myTaxonNameIndex);
			// The taxon is cleared first so that the equality short-circuit in setValueAt does not
			// skip the re-entry. Re-applying it runs setTaxonNeu and the checks with the restored
			// uniqueness flag. Only rows added by the paste, from index current onward, are
			// processed.
			super.setValue(null, i, myTaxonNameIndex);
			setValueAt(taxonName, i, myTaxonNameIndex);
		}
		return result;
	}

	/**
	 * Schaltet den Test auf Eindeutigkeit ein oder ab und gibt den alten Zustand zurück.
	 *
	 * @param enabled True, wenn Test eingeschalten werden soll, false, wenn abgeschaltet.
	 * @return Alter Zustand der Prüfung auf Eindeutigkeit.
	 */
	public final boolean enableCheckUnique( boolean enabled ) {
		boolean result = uniqueChecksEnabled;
		uniqueChecksEnabled = enabled;
		return result;
	}

	/**
	 * Schaltet die Prüfung "passt Dim zum Wert?" ein oder ab und gibt den alten Zustand zurück.
	 *
	 * @param enabled True, wenn Test eingeschalten werden soll, false, wenn abgeschaltet.
	 * @return Alter Zustand der Prüfung der Dimension.
	 */
	public final boolean enableCheckDim( boolean enabled ) {
		boolean result = myCheckDim;
		myCheckDim = enabled;
		return result;
	}

	/*
	 * Schaltet Meldung bei Taxon-Ersatz ein oder ab und gibt den alten Zustand zurück
	 */
	public final boolean enableShowReplace( boolean enabled ) {
		boolean result = myShowReplace;
		myShowReplace = enabled;
		return result;
	}

	/**
	 * Prüft abhängig von der Biokomponente, ob der Eintrag in der übergebenen Zeile doppelt vorkommt.
	 *
	 * @param rowIndex index des geänderten Wertes.
	 * @param columnIndex index der Spalte, die verändert wurde.
	 * @return <code>true</code> wenn der Eintrag doppelt vorkommt, sonst <code>false</code>. Bei
	 * <code>true</code> wird der Wert vom Aufrufer zurückgesetzt (auf <code>null</code> gesetzt).
	 */
	protected boolean checkUnique( int rowIndex, int columnIndex ) {
		if ( !uniqueChecksEnabled ) {
			return false;
		}
		Integer taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME",
				Integer.class);
		// An empty taxon or key 0 is never checked for duplicates.
		if ( (taxonName == null) || (taxonName == 0) ) {
			return false;
		}
		Integer biok = ViewModels.getValueAt(this, rowIndex, "BIOKOMPONENTE_NR",
				Integer.class);
		if ( biok != null ) {
			int bk = biok;
			// Zoo- und Phytoplankton werden beim Zeilenwechsel geprüft
			if ( ((bk & 0x20) != 0)
					|| ((bk & 0x10) != 0) ) {
				return false;
			}
			if ( (bk & 0x100) != 0 ) {
				return checkFischeUnique(rowIndex, columnIndex);
			}
			if ( (bk & 3) != 0 ) {
				return checkMZB(rowIndex, columnIndex);
			}
			if ( (bk & 4) != 0 ) {
				return checkMakrophyten(rowIndex, columnIndex);
			}
			if ( (bk & 0x80) != 0 ) {
				return checkDiatomeen(rowIndex, columnIndex);
			}
		}
		return checkMZB(rowIndex, columnIndex);
	}

	private boolean checkZooplanktonUnique( int rowIndex, int columnIndex ) {
		// Called only from the row-change check with TAXON_NAME as the column, so this filter
		// always passes there. FORM_NR and GESCHLECHT_NR must be set for a check.
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "FAKTOR_ZOO_PL",
				"TAXON_NAME", "FORM_NR", "GESCHLECHT_NR", "Z_VOLUMEN", "ZGK_NR") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object formNr = ViewModels.getValueAt(this, rowIndex, "FORM_NR");
		if ( formNr == null ) {
			return false;
		}
		Object geschlechtNr = ViewModels.getValueAt(this, rowIndex, "GESCHLECHT_NR");
		if ( geschlechtNr == null ) {
			return false;
		}
		Object zVolumen = ViewModels.getValueAtQuietly(this, rowIndex, "Z_VOLUMEN");
		Object zgkNr = ViewModels.getValueAtQuietly(this, rowIndex, "ZGK_NR");
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		Object zooplanktonFaktor = ViewModels.getValueAtQuietly(this, rowIndex,
				"FAKTOR_ZOO_PL");
		LinearSearch search = new LinearSearch(this);
		search.addValue(probNr, "PROB_NR");
		search.addValue(taxonName, "TAXON_NAME");
		search.addValue(formNr, "FORM_NR");
		search.addValue(geschlechtNr, "GESCHLECHT_NR");
		search.addValue(zVolumen, "Z_VOLUMEN");
		search.addValue(zgkNr, "ZGK_NR");
		search.addValue(zooplanktonFaktor, "FAKTOR_ZOO_PL");
		// findRowExcl skips rowIndex itself, so only another row counts as a duplicate.
		int row = search.findRowExcl(rowIndex);
		// This flag only chooses the message text. The search above always includes factor, volume
		// and size class, whether or not they are null.
		boolean checkWithFactor = (zgkNr == null) && (zVolumen == null);
		if ( row != -1 ) {
			reportZpErr(checkWithFactor, taxonName, formNr, geschlechtNr, zooplanktonFaktor,
					zVolumen, zgkNr);
		}
		return (row != -1);
	}

	private void reportZpErr( boolean checkWithFactor, Object taxonName, Object formNr,
			Object geschlechtNr, Object zooplanktonFaktor, Object zVolumen, Object zgkNr ) {
		if ( checkWithFactor ) {
			reportErrZPFaktor(taxonName, formNr, geschlechtNr, zooplanktonFaktor);
		}
		else {
			reportErrZPwithoutFaktor(taxonName, formNr, geschlechtNr, zVolumen, zgkNr);
		}
	}

	/**
	 * Prüft, ob MZB-Einträge bereits vorhanden sind.
	 * <p>
	 * Taxon wird mit dem Taxon der anderen Zeilen verglichen.
	 *
	 * @param rowIndex Die zu untersuchende Zeile in dieser Tabelle
	 * @param columnIndex Die betroffene Spalte
	 * @return <code>true</code> wenn der Eintrag doppelt vorkommt, <code>false</code>
	 * sonst.
	 */
	private boolean checkMZB( int rowIndex, int columnIndex ) {
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "TAXON_NAME", "FORM_NR",
				"GESCHLECHT_NR", "CF", "MZB_GKL_NR") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object formNr = ViewModels.getValueAt(this, rowIndex, "FORM_NR");
		if ( formNr == null ) {
			return false;
		}
		Object geschlechtNr = ViewModels.getValueAt(this, rowIndex, "GESCHLECHT_NR");
		if ( geschlechtNr == null ) {
			return false;
		}
		Object cfFlag = ViewModels.getValueAtQuietly(this, rowIndex, "CF");
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		LinearSearch linearSearch = new LinearSearch(this);
		linearSearch.addValue(probNr, "PROB_NR");
		linearSearch.addValue(taxonName, "TAXON_NAME");
		linearSearch.addValue(formNr, "FORM_NR");
		linearSearch.addValue(geschlechtNr, "GESCHLECHT_NR");
		linearSearch.addValue(cfFlag, "CF");
		// MZB_GKL_NR joins the key only when this table has that column.
		if ( myMzbGklNrIndex != -1 ) {
			Object mzbGklNr = getValueAt(rowIndex, myMzbGklNrIndex);
			linearSearch.addValue(mzbGklNr, myMzbGklNrIndex);
		}
		int row = linearSearch.findRowExcl(rowIndex);
		if ( row != -1 ) {
			reportMZBErr(taxonName, formNr, geschlechtNr, cfFlag);
		}
		return (row != -1);
	}

	/**
	 * Sucht in dieser Tabelle nach potentiellen duplikaten des übergebenen Teilprobennr aufgrund der
	 * Makrophytenfelder. Prüft, ob der übergebene Wert mit mindestens einer anderen Zeile identisch ist.
	 * Dazu wird geprüft, ob beide Werte den selben Taxon, die selbe Lebensform
	 * und den selben CF-Status haben.
	 *
	 * @param rowIndex Die zu untersuchende Zeile in dieser Tabelle
	 * @param columnIndex Die betroffene Spalte
	 * @return <code>true</code> wenn der Eintrag doppelt vorkommt, <code>false</code> sonst.
	 */
	private boolean checkMakrophyten( int rowIndex, int columnIndex ) {
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "TAXON_NAME", "FORM_NR",
				"CF") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object formNr = ViewModels.getValueAt(this, rowIndex, "FORM_NR");
		if ( formNr == null ) {
			return false;
		}
		Object cfFlag = ViewModels.getValueAtQuietly(this, rowIndex, "CF");
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		LinearSearch linearSearch = new LinearSearch(this);
		linearSearch.addValue(probNr, "PROB_NR");
		linearSearch.addValue(taxonName, "TAXON_NAME");
		linearSearch.addValue(formNr, "FORM_NR");
		linearSearch.addValue(cfFlag, "CF");
		int row = linearSearch.findRowExcl(rowIndex);
		if ( row != -1 ) {
			reportMakrophytenErr(taxonName, formNr, cfFlag);
		}
		return (row != -1);
	}

	/**
	 * Sucht in dieser Tabelle nach potentiellen duplikaten des übergebenen Teilprobennr aufgrund der Diatomeenfelder.
	 * Dazu wird geprüft, ob beide Werte den selben Taxon und den selben CF-Status haben.
	 *
	 * @param rowIndex Die zu untersuchende Zeile in dieser Tabelle
	 * @param columnIndex Die betroffene Spalte
	 * @return <code>true</code> wenn der Eintrag doppelt vorkommt, <code>false</code> sonst.
	 */
	private boolean checkDiatomeen( int rowIndex, int columnIndex ) {
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "TAXON_NAME", "CF") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object cfFlag = ViewModels.getValueAtQuietly(this, rowIndex, "CF");
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		LinearSearch linearSearch = new LinearSearch(this);
		linearSearch.addValue(probNr, "PROB_NR");
		linearSearch.addValue(taxonName, "TAXON_NAME");
		linearSearch.addValue(cfFlag, "CF");
		int row = linearSearch.findRowExcl(rowIndex);
		if ( row != -1 ) {
			reportDiatomeenErr(taxonName, cfFlag);
		}
		return (row != -1);
	}

	private boolean checkPhytoplanktonUnique( int rowIndex, int columnIndex ) {
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "FAKTOR_PHYTO",
				"TAXON_NAME", "Z_VOLUMEN") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object zVolumen = ViewModels.getValueAtQuietly(this, rowIndex, "Z_VOLUMEN");
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		Object phytoplanktonFaktor = ViewModels.getValueAtQuietly(this, rowIndex,
				"FAKTOR_PHYTO");
		boolean checkWithFactor = (zVolumen == null);

		LinearSearch search = new LinearSearch(this);
		search.addValue(probNr, "PROB_NR");
		search.addValue(taxonName, "TAXON_NAME");
		// With a Z_VOLUMEN, the factor is ignored. For example, same taxon and volume 100 with
		// factors 1 and 2 counts as a duplicate. Without a volume, the factor is the key, so
		// factors 1 and 2 are distinct.
		if ( checkWithFactor ) {
			search.addValue(phytoplanktonFaktor, "FAKTOR_PHYTO");
		}
		else {
			search.addValue(zVolumen, "Z_VOLUMEN");
		}
		int row = search.findRowExcl(rowIndex);
		if ( row != -1 ) {
			reportPpErr(taxonName, zVolumen, phytoplanktonFaktor, checkWithFactor);
		}
		return (row != -1);
	}

	private void reportPpErr( Object taxonName, Object zVolumen, Object phytoplanktonFaktor,
			boolean checkWithFactor ) {
		if ( checkWithFactor ) {
			reportErrPPFaktor(taxonName, zVolumen, phytoplanktonFaktor);
		}
		else {
			reportErrPPwithoutFaktor(taxonName, zVolumen);
		}
	}

	/**
	 * Sucht in dieser Tabelle nach potentiellen duplikaten des übergebenen Teilprobennr aufgrund der Fischfelder. Prüft,
	 * ob der übergebene Wert mit mindestens einer anderen Zeile identisch ist. Dazu wird geprüft, ob beide Werte
	 * den selben Taxon und die gleiche Größenklasse (GROESSE) haben.
	 *
	 * @param rowIndex Die zu untersuchende Zeile in dieser Tabelle
	 * @param columnIndex Die betroffene Spalte
	 * @return <code>true</code> wenn der Eintrag doppelt vorkommt, <code>false</code> sonst.
	 */
	private boolean checkFischeUnique( int rowIndex, int columnIndex ) {
		if ( !ViewModels.isColumnIndexAnyOf(this, columnIndex, "TAXON_NAME", "GROESSE") ) {
			return false;
		}
		Object taxonName = ViewModels.getValueAt(this, rowIndex, "TAXON_NAME");
		if ( (taxonName == null)
				|| ((taxonName instanceof Integer) && (((Integer) taxonName) == 0)) ) {
			return false;
		}
		Object groesse = ViewModels.getValueAtQuietly(this, rowIndex, "GROESSE");
		// Fish rows without a size class are never checked.
		if ( groesse == null ) {
			return false;
		}
		Object probNr = ViewModels.getValueAt(this, rowIndex, "PROB_NR");
		LinearSearch search = new LinearSearch(this);
		search.addValue(probNr, "PROB_NR");
		search.addValue(taxonName, "TAXON_NAME");
		search.addValue(groesse, "GROESSE");
		int row = search.findRowExcl(rowIndex);
		if ( row != -1 ) {
			reportErrF(row, taxonName, groesse);
		}
		return (row != -1);
	}

	/**
	 * Wenn sich die Spalte "DIMENSION_NR" oder "MESSWERT" geändert hat, wird geprüft, ob die Dimension dem Wert entspricht.
	 * Ist das nicht der Fall, wird der Wert zurückgesetzt.
	 * <p>
	 * Dabei werden je nach Dimension die Werte auf Ganzzahligkeit oder Wertebereich geprüft.
	 *
	 * @param rowIndex Zeilenindex des geänderten Wertes.
	 * @param columnIndex Spaltenindex de geänderten Wertes.
	 * @return <code>true</code> wenn Wert und Dimension nicht zusammenpassen, sonst
	 * <code>false</code>.
	 */
	private boolean checkDimValue( int rowIndex, int columnIndex ) {
		if ( !myCheckDim ) {
			return false;
		}
		// Only edits of DIMENSION_NR or MESSWERT trigger this check. checkDimTaxon is not affected
		// by myCheckDim.
		if ( !(columnIndex == findColumn("DIMENSION_NR")
				|| columnIndex == findColumn("MESSWERT")) ) {
			return false;
		}
		Integer dimension = (Integer) ViewModels.getValueAt(this, rowIndex, "DIMENSION_NR",
				Integer.class);
		if ( dimension == null ) {
			return false;
		}
		Double messwertObject = (Double) ViewModels.getValueAt(this, rowIndex, "MESSWERT",
				Double.class);
		if ( messwertObject == null ) {
			return false;
		}
		double messwert = messwertObject;
		// Range rules per dimension. 2 allows whole numbers 0..7, 3 allows whole numbers 0..5, 13
		// allows 0..100 including fractions, 8 allows any value of at least 0. Dimensions not
		// listed are not checked. For example, dimension 2 rejects 3.5 and 8.
		switch ( dimension ) {
			case 1:
			case 4:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
				// Delegated so that subclasses can widen the default rule of strictly positive
				// values.
				return checkDimValueForIndAndZellen(messwert);
			case 2:
				if ( (messwert < 0) || (messwert > 7) ) {
					return true;
				}
				return checkInteger(messwertObject);
			case 3:
				if ( (messwert < 0) || (messwert > 5) ) {
					return true;
				}
				return checkInteger(messwertObject);
			case 13:
				if ( (messwert < 0) || (messwert > 100) ) {
					return true;
				}
				break;
			case 8:
				if ( (messwert < 0) ) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * Prüft, ob die Messwerte, die mit den Dimensionen IND, IND/L, IND/M2, Zellen/l
	 * darstellbar sind, "logisch" sind. Standardmäßig sind das Werte > 0, mögliche
	 * Ausnahmen sind aber zulässig.
	 *
	 * @param messwert Der gelesene Messwert
	 * @return <code>true</code>, wenn das Ergebnis einen der allgemein zulässigen
	 * Bereich verlässt.
	 */
	protected boolean checkDimValueForIndAndZellen( double messwert ) {
		return (messwert <= 0);
	}

	private static boolean checkInteger( Double messwert ) {
		// True for fractional values: 3.0 gives false, 3.5 gives true.
		return (!messwert.equals((double) messwert.intValue()));
	}

	/**
	 * Prüft, ob die Dimension auch für den angegebenen Taxon taugt.
	 * <p>
	 * Prüfregeln:
	 *
	 * <ul>
	 * <li>Wenn Taxon nicht gesetzt ist, ist Dimension willkürlich, also immer false.</li>
	 * <li>Wenn Dimension nicht gesetzt ist, passt die auch immer.</li>
	 * <li>Ist keine Biokomponente gesetzt, passt die Dimension nicht.</li>
	 * <li>Dimension 1500 ist nur für Biokomponente mit Bit 0x80 erlaubt.</li>
	 * <li>Sonst entscheidet M_BIOKOMPONENTE der Dimension in OFW_SL_DIMENSION.</li>
	 * </ul>
	 *
	 * @param rowIndex Zeilennummer des entsprechenden Eintrags
	 * @param columnIndex Spaltenauslöser für die Prüfung
	 * @return <code>true</code> wenn Taxon und Dimension nicht zusammenpassen, <code>false</code> sonst
	 */
	private boolean checkDimTaxon( int rowIndex, int columnIndex ) {
		if ( (columnIndex != myTaxonNameIndex) && (columnIndex != myDimensionIndex) ) {
			return false;
		}
		Integer dimNr = (Integer) getValueAt(rowIndex, myDimensionIndex);
		if ( dimNr == null ) {
			return false;
		}
		Integer taxonName = (Integer) getValueAt(rowIndex, myTaxonNameIndex);
		if ( taxonName == null ) {
			return false;
		}
		// ab hier wird auf jeden Fall ein Eintrag überprüft ...
		Integer bkNr = (Integer) getValueAt(rowIndex, myBiokomponenteNrIndex);
		if ( bkNr == null ) {
			return true;
		}
		// Dimension 1500 is decided by bit 0x80 alone, without a keylist lookup.
		if ( dimNr == 1500 ) {
			return (bkNr & 0x80) == 0;
		}
		Keylist kl = getViewContext().getInstance(KeylistManager.class)
				.getKeylist("OFW_SL_DIMENSION");
		ViewModel klModel = kl.getBaseModel();
		int row = kl.getRow(dimNr);
		if ( myMBiokomponenteIndex == -1 ) {
			myMBiokomponenteIndex = klModel.findColumn("M_BIOKOMPONENTE");
		}
		Integer mBiokomponente = (Integer) klModel.getValueAt(row, myMBiokomponenteIndex);
		// M_BIOKOMPONENTE is a bit set compared with BIOKOMPONENTE_NR. For example, 0x30 fits
		// Biokomponente 0x10, while Biokomponente 0x04 shares no bit and is rejected.
		return (mBiokomponente & bkNr) == 0;
	}

	/**
	 * Liefert Default-Dimension für BK.
	 *
	 * @param rowIndex Zeilennummer des entsprechenden Eintrags
	 * @return default-Dim entsprechend gemäß BK.
	 */
	private Object getDefaultDim( int rowIndex ) {
		Integer bkNr = (Integer) getValueAt(rowIndex, myBiokomponenteNrIndex);
		if ( bkNr != null ) {
			// 0xc is a bit test, while 128 must match exactly. So 0x84 gives 3, and 0x90 gives
			// null.
			if ( (bkNr & 0xc) != 0 ) {
				return 3;
			}
			if ( bkNr == 128 ) {
				return 13;
			}
		}
		return null;
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem MZB-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Eintrag
	 * @param form Form des doppelten Eintrags
	 * @param geschlecht Geschlecht des doppelten Eintrags
	 * @param cfFlag CF Status des doppelten Eintrags
	 */
	private void reportMZBErr( Object taxonName, Object form, Object geschlecht,
			Object cfFlag ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		Object mappedForm = formKeylistSupplier.get().getValue(form);
		Object mappedGeschlecht = geschlechtKeylistSupplier.get().getValue(geschlecht);
		JOptionPane.showMessageDialog(Global.getMainFrame(), "<html>" + "("
				+ mappedTaxonName + "," + mappedForm + "," + mappedGeschlecht + "," + cfFlag
				+ ALREADY_SPECIFIED, INVALID_INPUT, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Meldet einen Fehler aufgrund von doppeltem Makrophyten-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Eintrag
	 * @param form Lebensform-Nummer des doppelten Eintrags
	 * @param cfFlag Status des doppelten Eintrags
	 */
	private void reportMakrophytenErr( Object taxonName, Object form, Object cfFlag ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		Object mappedForm = formKeylistSupplier.get().getValue(form);
		JOptionPane.showMessageDialog(Global.getMainFrame(), "<html>" + "("
				+ mappedTaxonName + "," + mappedForm + "," + cfFlag + ALREADY_SPECIFIED,
				INVALID_INPUT, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Diatomeen-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Eintrag
	 * @param cfFlag Status des doppelten Eintrags
	 */
	private void reportDiatomeenErr( Object taxonName, Object cfFlag ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		JOptionPane.showMessageDialog(Global.getMainFrame(), "<html>" + "("
				+ mappedTaxonName + "," + cfFlag + ALREADY_SPECIFIED, INVALID_INPUT,
				JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Faktor-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Taxon-Eintrag
	 * @param form Lebensform-Nummer des doppelten Eintrags
	 * @param geschlecht Geschlechtsnummer des doppelten Eintrags
	 * @param faktor Faktor des doppelten Eintrags
	 */
	private void reportErrZPFaktor( Object taxonName, Object form, Object geschlecht,
			Object faktor ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		Object mappedForm = formKeylistSupplier.get().getValue(form);
		Object mappedGeschlecht = geschlechtKeylistSupplier.get().getValue(geschlecht);
		NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT, "<html>" + "("
				+ mappedTaxonName + "," + mappedForm + "," + mappedGeschlecht
				+ ",Faktor Zooplankton = " + faktor + ALREADY_SPECIFIED);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Faktor-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Taxon-Eintrag
	 * @param zVolumen Z_Volumen des doppelten Eintrags
	 * @param faktor Faktor des doppelten Eintrags
	 */
	private void reportErrPPFaktor( Object taxonName, Object zVolumen, Object faktor ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT,
				"<html>" + "(" + mappedTaxonName + "," + zVolumen + ",Faktor Phytoplankton = "
						+ faktor + ALREADY_SPECIFIED);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Zellvolumen-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Taxon-Eintrag
	 * @param zVolumen Z_Volumen des doppelten Eintrags
	 */
	private void reportErrPPwithoutFaktor( Object taxonName, Object zVolumen ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT,
				"<html>" + "(" + mappedTaxonName + "," + zVolumen + ALREADY_SPECIFIED);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Zellvolumen-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Taxon-Eintrag
	 * @param form Lebensform-Nummer des doppelten Eintrags
	 * @param geschlecht Geschlechtsnummer des doppelten Eintrags
	 * @param zVolumen Z_Volumen des doppelten Eintrags
	 * @param zgkNr Zooplankton-Grössenklassen-Nummer des doppelten Eintrags
	 */
	private void reportErrZPwithoutFaktor( Object taxonName, Object form, Object geschlecht,
			Object zVolumen, Object zgkNr ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		Object mappedForm = formKeylistSupplier.get().getValue(form);
		Object mappedGeschlecht = geschlechtKeylistSupplier.get().getValue(geschlecht);
		Object mappedZgkNr = zgkNrKeylistSupplier.get().getValue(zgkNr);
		NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT, "<html>" + "("
				+ mappedTaxonName + "," + mappedForm + "," + mappedGeschlecht + ","
				+ mappedZgkNr + "," + zVolumen + ALREADY_SPECIFIED);
	}

	/**
	 * Meldet einen Fehler aufgrund doppeltem Fisch-Eintrag in Popup Dialog
	 *
	 * @param taxonName Der doppelte Eintrag
	 * @param groesse Größenklasse des doppelten Eintrags
	 */
	private void reportErrF( int row, Object taxonName, Object groesse ) {
		Object mappedTaxonName = taxaKeylistSupplier.get().getValue(taxonName);
		if ( groesse != null ) {
			String renderedGroesse = getColumnDesc(myGroesseIndex).getRenderedValue(this,
					row, groesse);
			NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT, "<html>" + "("
					+ mappedTaxonName + ",Größe = " + renderedGroesse + ALREADY_SPECIFIED);
		}
		else {
			NotifyDialog.open(Global.getMainFrame(), INVALID_INPUT,
					(mappedTaxonName + " bereits aufgeführt!"));
		}
	}

	/**
	 * Setzt den Taxon in der übergebenen Zeile. Verweist der Taxon in OFW_SL_TAXA über
	 * DV_NR_NEU auf einen neueren Taxon, wird diesem Verweis gefolgt und der zuletzt
	 * gefundene Taxon gesetzt. Ist der Taxon nicht in der Liste, wird er unverändert gesetzt.
	 *
	 * @param value Zu überprüfender Taxon
	 * @param rowIndex Zeilenindex für die Wertänderung
	 * @throws SQLException Bei einem Datenbankfehler
	 */
	private void setTaxonNeu( Object value, int rowIndex ) throws SQLException {
		Object original = value;
		Object newValue = original;
		Keylist taxaKeylist = taxaKeylistSupplier.get();
		ViewModel taxaModel = taxaKeylist.getBaseModel();
		int taxaRow = taxaKeylist.getRow(newValue);
		// An unknown taxon is written as given. DV_NR and the taxon-derived columns are left
		// untouched.
		if ( taxaRow == -1 ) {
			setValue(newValue, rowIndex, myTaxonNameIndex);
		}
		else {
			Object dvNrNeu = ViewModels.getValueAt(taxaModel, taxaRow, "DV_NR_NEU");
			Set<Object> visited = new HashSet<>();
			visited.add(original);
			// Follows the DV_NR_NEU chain to the newest taxon. For A→B→C with C having no
			// successor, C is set. For A→B→A it stops at B. The visited set ends any other cycle
			// at the last new taxon.
			while ( dvNrNeu != null ) {
				if ( original.equals(dvNrNeu) ) {
					// Verweis zurück auf das Original (inkl. Selbstzeigend)
					break;
				}
				if ( !visited.add(dvNrNeu) ) {
					// Verweis auf einen bereits besuchten Taxon (inkl. Selbstzeigend)
					break;
				}
				int oldRow = taxaRow;
				taxaRow = taxaKeylist.getRow(dvNrNeu);
				// The successor is not in the keylist, so the last taxon that was found, with its
				// own row, is used instead.
				if ( taxaRow == -1 ) {
					// wenn Eintrag nicht (mehr) als Liste vorhanden ist
					setTaxon(original, newValue, rowIndex, oldRow);
					return;
				}
				newValue = dvNrNeu;
				dvNrNeu = ViewModels.getValueAt(taxaModel, taxaRow, "DV_NR_NEU");
			}
			setTaxon(original, newValue, rowIndex, taxaRow);
		}
	}

	private void setTaxon( Object oldValue, Object newValue, int rowIndex, int taxRow )
			throws SQLException {
		Keylist taxaKeylist = taxaKeylistSupplier.get();
		ViewModel taxaModel = taxaKeylist.getBaseModel();
		// The replacement notice appears only when the chain changed the taxon, a row initializer
		// exists, and enableShowReplace is on.
		if ( !oldValue.equals(newValue) ) {
			String oldName = (String) taxaKeylist.getValue(oldValue);
			String newName = (String) taxaKeylist.getValue(newValue);
			if ( (getRowInitializer() != null) && myShowReplace ) {
				JOptionPane.showMessageDialog(Global.getMainFrame(), "<html>" + "Altes Taxon '"
						+ oldName + "' <br>" + "wird durch neues Taxon '" + newName
						+ "' ersetzt.", "Hinweis!", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		// TAXON_NAME, DV_NR and D_NAME all receive the same key. DV_NR_ORIGINAL is written only
		// for new rows, matching the SYSTEM_NR branch in setValueAt.
		setValue(newValue, rowIndex, myTaxonNameIndex);
		setValue(newValue, rowIndex, findColumn("DV_NR"));
		ViewModels.setValueAtQuietly(this, newValue, rowIndex, "D_NAME");
		int dvNrOriginalIndex = findColumn("DV_NR_ORIGINAL");
		if ( (dvNrOriginalIndex != -1) && isNew(rowIndex) ) {
			setValue(newValue, rowIndex, dvNrOriginalIndex);
		}
		// newValue must be a Number here. A non-numeric taxon key would fail this cast.
		boolean isDvNr0 = (((Number) newValue)).intValue() == 0;

		Object systemNr = ViewModels.getValueAt(taxaModel, taxRow, "SYSTEM_NR");
		Object kategorie3 = ViewModels.getValueAt(taxaModel, taxRow, "KATEGORIE_3");
		Object kategorie4 = ViewModels.getValueAt(taxaModel, taxRow, "KATEGORIE_4");
		Object mForm = ViewModels.getValueAt(taxaModel, taxRow, "M_FORM"); // muss vor Lebensform gesetzt werden
		Object formNr = ViewModels.getValueAt(taxaModel, taxRow, "FORM_NR");
		Object biokomponenteNr;
		// For DV_NR 0 the Biokomponente comes from the satellite's M_BIOKOMPONENTE instead of the
		// taxa row. Without a satellite it is null.
		if ( isDvNr0 ) {
			ViewSatellite sat = getSatellite();
			biokomponenteNr = (sat == null ? null : ViewSatellites.getValueAtQuietly(sat, rowIndex,
					"M_BIOKOMPONENTE"));
		}
		else {
			biokomponenteNr = ViewModels.getValueAt(taxaModel, taxRow, "BIOKOMPONENTE_NR");
		}
		Object volumen = ViewModels.getValueAt(taxaModel, taxRow, "VOLUMEN");
		Object trockenGewicht = ViewModels.getValueAtQuietly(taxaModel, taxRow, "T_GEWICHT");
		Object statusNr = ViewModels.getValueAt(taxaModel, taxRow, "STATUS_NR");
		Object ordnungNr = ViewModels.getValueAtQuietly(taxaModel, taxRow, "ORDNUNG_NR");
		Object familieNr = ViewModels.getValueAtQuietly(taxaModel, taxRow, "FAMILIE_NR");
		Object lftNr = ViewModels.getValueAt(taxaModel, taxRow, "LFT_NR");
		// Rows of OFW_ZT_ZOO_GRP are looked up by the final taxon, not the one entered.
		Optional<Integer> nrValue = SqlExecutor.selectOptionalValue(getViewContext(),
				"select nr from OFW_ZT_ZOO_GRP where dv_nr=?", Integer.class,
				newValue);
		// Reihenfolge beachten
		setValue(systemNr, rowIndex, findColumn("SYSTEM_NR"));
		ViewModels.setValueAt(this, kategorie3, rowIndex, "KATEGORIE_3");
		ViewModels.setValueAt(this, kategorie4, rowIndex, "KATEGORIE_4");
		// M_FORM muss vor Lebensform gesetzt werden
		ViewModels.setValueAtQuietly(this, mForm, rowIndex, "M_FORM");
		ViewModels.setValueAt(this, formNr, rowIndex, "FORM_NR");
		ViewModels.setValueAt(this, biokomponenteNr, rowIndex, "BIOKOMPONENTE_NR");
		ViewModels.setValueAtQuietly(this, volumen, rowIndex, "T_VOLUMEN");
		ViewModels.setValueAt(this, statusNr, rowIndex, "STATUS_NR");
		ViewModels.setValueAtQuietly(this, ordnungNr, rowIndex, "ORDNUNG_NR");
		ViewModels.setValueAtQuietly(this, familieNr, rowIndex, "FAMILIE_NR");
		ViewModels.setValueAtQuietly(this, trockenGewicht, rowIndex, "T_T_GEWICHT");
		ViewModels.setValueAt(this, lftNr, rowIndex, "LFT_NR");
		// Ohne Zooplankton-Gruppe wird 0 gesetzt
		ViewModels.setValueAtQuietly(this, nrValue.orElse(0), rowIndex, "NR");
	}

	/**
	 * Macht immer das gleiche beim {@link #update(int)}.
	 *
	 * @param messwert
	 * @param row
	 */
	protected void updateHK17Messwert( Number messwert, int row ) {
		Double individuen = BioConstants.abundanzToIndividuen(messwert);
		// Goes through this.setValueAt. ABUNDANZ is excluded from update() there, so no recursion
		// follows.
		setValueAt(messwert.intValue(), row, myAbundanzIndex);
		setValueIfNotDoubleEquals(individuen, row, myIndividuenIndex);
	}

	/**
	 * Macht ggf. weitere Berechnungen, etwa Umrechnung der Einheiten (Concrete Model),
	 * Zellzahlberechnung (Phyto), Berechnung der Individuenzahl aufgrund der Häufigkeit
	 * (HK17).
	 *
	 * @param row Zu modifizierende Zeile
	 */
	public final void update( int row ) {
		// All of DIMENSION_NR, BIOKOMPONENTE_NR and MESSWERT must be set. Otherwise the derived
		// values keep their old content.
		Integer dimNr = ViewModels.getValueAt(this, row, "DIMENSION_NR", Integer.class);
		if ( dimNr == null ) {
			return;
		}
		Integer biokomponenete = ViewModels.getValueAt(this, row, "BIOKOMPONENTE_NR",
				Integer.class);
		if ( biokomponenete == null ) {
			return;
		}
		Number messwert = ViewModels.getValueAt(this, row, "MESSWERT", Number.class);
		if ( messwert == null ) {
			return;
		}
		// Cleared on every update, and only dimension 19 fills it again.
		TableModels.setValueAtQuietly(this, null, row, findColumn("INDIVIDUEN_TEILPROBE"));
		if ( (biokomponenete & 3) != 0 ) {
			switch ( dimNr ) {
				case 1:
					Double mw = indToIndM2(messwert.doubleValue(), row);
					if ( mw != null ) {
						super.setValueAt(BioConstants.individuenToAbundanz(mw), row,
								myAbundanzIndex);
						setValueIfNotDoubleEquals(mw, row, myIndividuenIndex);
					}
					else {
						// Without sampled area or lab factor, INDIVIDUEN is cleared while ABUNDANZ
						// keeps its previous value.
						super.setValueAt(null, row, myIndividuenIndex);
					}
					break;
				case 2:
					updateHK17Messwert(messwert, row);
					break;
				case 8:
					super.setValueAt(BioConstants.individuenToAbundanz(messwert), row,
							myAbundanzIndex);
					setValueIfNotDoubleEquals(messwert, row, myIndividuenIndex);
					break;
				// Multiplies by ANZAHL_TEILPROBEN after truncation. For example, MESSWERT 3.7
				// gives INDIVIDUEN 3 × 8 = 24, and INDIVIDUEN_TEILPROBE keeps 3.7.
				case 19:
					super.setValueAt(
							BioConstants.individuenToAbundanz(messwert.intValue()
									* ANZAHL_TEILPROBEN),
							row, myAbundanzIndex);
					super.setValueAt(messwert.intValue() * ANZAHL_TEILPROBEN, row,
							myIndividuenIndex);
					TableModels.setValueAtQuietly(this, messwert, row,
							findColumn("INDIVIDUEN_TEILPROBE"));
					break;
				default:
					super.setValueAt(null, row, myIndividuenIndex);
					break;
			}
		}
		// Bit 0x10 takes precedence over 0x20. USER_TAXA_VOLUMEN becomes 0 when no volume can be
		// determined.
		if ( (biokomponenete & 0x10) != 0 ) {
			updatePlankton(row, true);
			ViewModels.setValueAtQuietly(this,
					Objects.requireNonNullElse(BioAusws.retrievePhytoVolumen(this, row), 0d), row,
					"USER_TAXA_VOLUMEN");
		}
		else if ( (biokomponenete & 0x20) != 0 ) {
			updateZooPlankton(row);
			ViewModels.setValueAtQuietly(this,
					Objects.requireNonNullElse(BioAusws.retrieveZooVolumen(this, row), 0d), row,
					"USER_TAXA_VOLUMEN");
		}
		if ( mustUpdateBiovolumen(row) ) {
			BioAusws.updatePlankton(this, row, false);
		}
	}

	protected boolean mustUpdateBiovolumen( int row ) {
		ViewSatellite sat = getSatellite();
		if ( (sat == null) || (ViewSatellites.getValueAt(sat, row, "M_BIOKOMPONENTE", Integer.class)
				& 0x10) == 0 ) {
			return false;
		}
		int biokomponenete = ViewModels
				.getOptionalValueAt(this, row, "BIOKOMPONENTE_NR", Integer.class).orElse(0);
		int lebensform = ViewModels.getOptionalValueAt(this, row, "LFT_NR", Integer.class)
				.orElse(0);
		// Missing BIOKOMPONENTE_NR or LFT_NR count as 0, and LFT_NR 0 is one of the accepted
		// forms.
		if ( ((biokomponenete & 0x80) != 0)
				&& ((lebensform == 12)
						|| (lebensform == 5)
						|| (lebensform == 10)
						|| (lebensform == 0)) ) {
			return true;
		}
		return ((biokomponenete & 8) != 0)
				&& ((lebensform == 10) || (lebensform == 5)
						|| (lebensform == 6) || (lebensform == 0));
	}

	private void setValueIfNotDoubleEquals( Number value, int row, int column ) {
		Double oldValue = (Double) ViewModels.getValueAt(this, row, column, Double.class);
		// A null on either side always writes. Otherwise the write is skipped when
		// Utilities.isDoubleEquals treats the values as equal.
		if ( (value == null) || (oldValue == null)
				|| !Utilities.isDoubleEquals(value.doubleValue(), oldValue) ) {
			super.setValueAt(value, row, column);
		}
	}

	/**
	 * Aktualisiert die Planktonwerte der übergebenen Zeile über {@link BioAusws}.
	 */
	protected final void updatePlankton( int row, boolean phyto ) {

		BioAusws.updatePlankton(this, row, phyto);
	}

	protected void updateZooPlankton( int row ) {
		updateZooPlankton(this, row);
	}

	public static void updateZooPlankton( ViewModel model, int row ) {
		if ( XCNFSettings.getInstance().getSystemType() != Global.SystemType.FISGEW ) {
			updateZooPlanktonLimno(model, row);
			return;
		}
		Integer dim = ViewModels.getValueAt(model, row, "DIMENSION_NR", Integer.class);
		if ( dim == null ) {
			return;
		}
		Double mw;
		switch ( dim ) {
			case 1:
				mw = (Double) ViewModels.getValueAt(model, row, "MESSWERT", Double.class);
				if ( mw == null ) {
					return;
				}
				// Every early return in this case leaves IND_L unchanged.
				Long probNr = ViewModels.getValueAt(model, row, "PROB_NR", Long.class);
				ViewSatellite probe = model.getSatellite();
				if ( probe == null ) {
					return;
				}
				int masterBaseRow = getMasterBaseRow(probe, probNr);
				if ( masterBaseRow == -1 ) {
					return;
				}
				Double ausgangsVol = (Double) ViewSatellites.getValueAtQuietlyForBaseRow(probe,
						masterBaseRow, "AUSGANGS_VOL", Double.class);
				if ( (ausgangsVol == null) || (ausgangsVol == 0d) ) {
					return;
				}
				double sv = ausgangsVol;
				Double zaehlVol = (Double) ViewModels.getValueAt(model, row, "ZAEHL_VOL", Double.class);
				if ( zaehlVol == null ) {
					return;
				}
				double zv = zaehlVol;
				double hoehe = getHoeheNew(model, row);
				if ( hoehe == -1 ) {
					return;
				}
				Double radius = (Double) ViewSatellites.getValueAtQuietlyForBaseRow(probe, masterBaseRow,
						"RADIUS", Double.class);
				if ( radius == null ) {
					return;
				}
				// IND_L = MESSWERT / (π·r²·h · ZAEHL_VOL/AUSGANGS_VOL) × 1000, rounded to one
				// decimal. For example, r=1, h=1, ZAEHL_VOL 50, AUSGANGS_VOL 100, MESSWERT 10
				// gives 10 / 1.5708 × 1000 = 6366.2.
				double filterVolumen = radius * radius * Math.PI * hoehe;
				double nenner = filterVolumen * (zv / sv);
				// A height of 0, which getHoeheNew allows, ends here without writing.
				if ( nenner == 0 ) {
					return;
				}
				double indl = mw / nenner * 1000;
				indl = Utilities.roundDouble(indl, 1);
				ViewModels.setValueAt(model, indl, row, "IND_L");
				break;
			case 4:
				Number messwert = (Number) ViewModels.getValueAt(model, row, "MESSWERT",
						Number.class);
				ViewModels.setValueAt(model, messwert, row, "IND_L");
				break;
			default:
				TableModels.setValueAtQuietly(model, null, row, "IND_L");
				break;
		}
	}

	private static Double indToIndL( ViewModel model, int row, double messwert ) {
		ViewSatellite probeSatellite = model.getSatellite();
		if ( probeSatellite == null ) {
			return null;
		}
		Long probNr = ViewModels.getValueAt(model, row, "PROB_NR", Long.class);
		int masterBaseRow = getMasterBaseRow(probeSatellite, probNr);
		if ( masterBaseRow == -1 ) {
			return null;
		}
		Double zugvolumen = ViewSatellites.getValueAtForBaseRow(probeSatellite, masterBaseRow,
				"ZUGVOLUMEN", Double.class);
		Double ausgangsVolumen = ViewSatellites.getValueAtForBaseRow(probeSatellite, masterBaseRow,
				"AUSGANGS_VOL", Double.class);
		Double zaehlVolumen = ViewModels.getValueAt(model, row, "ZAEHL_VOL", Double.class);
		if ( (zugvolumen == null) || (ausgangsVolumen == null) || (zaehlVolumen == null) ) {
			return null;
		}
		// Example: MESSWERT 20, AUSGANGS_VOL 100, ZAEHL_VOL 10, ZUGVOLUMEN 50 gives 20 × 10 / 50 =
		// 4.
		return messwert * (ausgangsVolumen / zaehlVolumen) / zugvolumen;
	}

	/**
	 * Berechnet IND/L aus dem Messwert und daraus mit dem Zellvolumen Volumen und
	 * Trockenmasse der Zeile.
	 */
	protected static void updateZooPlanktonLimno( ViewModel model, int row ) {
		// Cleared first so that no stale value survives any of the early returns below.
		ViewModels.setValueAt(model, null, row, "VOLUMEN");
		ViewModels.setValueAtQuietly(model, null, row, "TROCKEN_MASSE");
		Long form = ViewModels.getValueAt(model, row, "FORM_NR", Long.class);
		// FORM_NR 32 returns here, after VOLUMEN and TROCKEN_MASSE were already cleared, so such
		// rows keep both empty and IND_L is not written.
		if ( (form != null) && (form == 32) ) {
			return;
		}
		Double messwert = (Double) ViewModels.getValueAt(model, row, "MESSWERT", Double.class);
		if ( messwert == null ) {
			return;
		}
		Integer dimension = ViewModels.getValueAt(model, row, "DIMENSION_NR", Integer.class);
		if ( dimension == null ) {
			return;
		}
		double messwertProLiter;
		switch ( dimension ) {
			case 1:
				Double transformedMesswert = indToIndL(model, row, messwert);
				if ( transformedMesswert == null ) {
					return;
				}
				messwertProLiter = transformedMesswert;
				break;
			case 4:
			case 11:
				messwertProLiter = messwert;
				break;
			case 7:
			case 12:
				messwertProLiter = messwert * 1000;
				break;
			default:
				// Other dimensions leave IND_L as it was.
				return; // default Ignorieren
		}
		// IND/L auf jeden fall setzen
		ViewModels.setValueAtQuietly(model, messwertProLiter, row, "IND_L");
		Double zellVolumen = BioAusws.retrieveZooVolumen(model, row);
		if ( zellVolumen == null ) {
			return;
		}
		// Example: 4 IND/L with a cell volume of 250000 gives 4 × 250000 / 1E9 = 0.001.
		double volumen = messwertProLiter * zellVolumen / 1E9;
		ViewModels.setValueAt(model, volumen, row, "VOLUMEN");
		ViewModels.setValueAtQuietly(model,
				BioAusws.calculateTrockenmasse(model, row, messwertProLiter), row, "TROCKEN_MASSE");
	}

	/**
	 * Bei Wechsel der Zeile wird überprüft, ob zur bisher selektierten Zeile Doppelte
	 * Einträge vorkommen würden; diese werden per Dialog gemeldet.
	 *
	 * @param rowIndex Der Zeilenindex der bisher selektierten Zeile.
	 * @return immer <code>false</code>
	 */
	protected boolean uniqueConstraintsOnRowChangeViolated( int rowIndex ) {
		// Taxa Doppelt?
		Integer biok = ViewModels.getValueAt(this, rowIndex, "BIOKOMPONENTE_NR",
				Integer.class);
		// Only reports duplicates and reverts nothing. It always returns false, and Biokomponente
		// values without bit 0x20 or 0x10 are not checked.
		if ( biok != null ) {
			int bk = biok;
			if ( (bk & 0x20) != 0 ) {
				checkZooplanktonUnique(rowIndex, findColumn("TAXON_NAME"));
			}
			else if ( (bk & 0x10) != 0 ) {
				checkPhytoplanktonUnique(rowIndex, findColumn("TAXON_NAME"));
			}
		}
		return false;
	}

	/**
	 * Ermittelt die Baserownummer, die diese Proben-Nummer in der Master-Teil-Ansicht repräsentiert.
	 *
	 * @param sat Die betroffen Probe, korrespondiert direkt mit der Master-Teil-Ansicht.
	 * @param probNr Die zu suchende Teilprobennr.
	 * @return Die Baserownummer dieser Teilprobe in der Master-Teil-Ansicht oder -1, wenn nicht gefunden.
	 */
	protected static int getMasterBaseRow( ViewSatellite sat, Long probNr ) {
		int probNrIndex = sat.findColumn("PROB_NR");
		int[] baseRowIndex = sat.getBaseRowIndizes();
		for ( int element : baseRowIndex ) {
			Long pnr = (Long) sat.getValueAt(element, probNrIndex);
			// Objects.equals lets a null probNr match a row with a null PROB_NR. The first match
			// wins.
			if ( Objects.equals(probNr, pnr) ) {
				return element;
			}
		}
		return -1;
	}

	private static double getHoeheNew( ViewModel model, int row ) {
		try {
			Double tiefeBereich = (Double) ViewModels.getValueAtQuietly(model, row, "TIEFE_BEREICH",
					Double.class);
			if ( tiefeBereich == null ) {
				return -1;
			}
			Keylist tiefeBereichKeylist = (model.getViewContext()).getInstance(KeylistManager.class)
					.getKeylist("OFW_TIEFE_BEREICH");
			int tiefeBreichRow = tiefeBereichKeylist.getRow(tiefeBereich);
			ViewModel keylistModel = tiefeBereichKeylist.getBaseModel();
			double von = (Double) ViewModels.getValueAt(keylistModel, tiefeBreichRow, "TIEFE_VON",
					Double.class);
			double bis = (Double) ViewModels.getValueAt(keylistModel, tiefeBreichRow, "TIEFE_BIS",
					Double.class);
			// Height is TIEFE_BIS minus TIEFE_VON. For example, 2 to 5 gives 3. A negative span, a
			// missing TIEFE_BEREICH, or a NoSuchElementException all give -1.
			double res = bis - von;
			return (res >= 0 ? res : -1);
		}
		catch ( NoSuchElementException exc ) {
			LOGGER.debug("ignored Exception", exc);
			return -1;
		}
	}

	/**
	 * Rechnet den Messwert (IND) über beprobte Fläche und Laborfaktor in IND/M2 um.
	 *
	 * @param messwert Der Messwert
	 * @param row Die zu untersuchende Zeile in <code>this</code>
	 * @return Den umgerechneten Wert oder <code>null</code>, wenn die Angaben dazu fehlen.
	 */
	private Double indToIndM2( double messwert, int row ) {
		ViewSatellite sat = getSatellite();
		// Without a satellite, both columns must exist in this model. With a satellite they are
		// read from it, and missing values are left to BioAusws.indToIndM2.
		if ((sat == null) && ((findColumn("BEPROBTE_FLAECHE") < 0)
				|| (findColumn("LABOR_FAKTOR") < 0))) {
			return null;
		}
		Double beprobteFlaeche = sat == null ? (Double) ViewModels.getValueAt(this, row,
				"BEPROBTE_FLAECHE", Double.class)
				: (Double) ViewSatellites.getValueAtQuietly(sat, row, "BEPROBTE_FLAECHE", Double.class);
		Number laborFaktor = sat == null ? (Number) ViewModels.getValueAt(this, row,
				"LABOR_FAKTOR", Number.class)
				: (Number) ViewSatellites.getValueAtQuietly(sat, row, "LABOR_FAKTOR", Number.class);
		return BioAusws.indToIndM2(messwert, beprobteFlaeche, laborFaktor);
	}

	/**
	 * Schaltet sowohl Test auf Eindeutigkeit als auch die Prüfung "passt Dim zum Wert?" ein oder ab.
	 *
	 * @param enabled True, wenn Test eingeschalten werden soll, false, wenn abgeschaltet.
	 */
	public final void enableChecks( boolean enabled ) {
		// Unlike the single toggles, this returns no previous state and leaves myShowReplace
		// untouched.
		uniqueChecksEnabled = enabled;
		myCheckDim = enabled;
	}
}
