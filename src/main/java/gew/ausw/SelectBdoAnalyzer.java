/*
 * Wraps a selection view panel built for one BDO number and gives callers typed access to its
 * selection criteria. init creates and initialises the panel, checks that the BDO row still
 * exists, and records whether the select dialog is case sensitive. It also copies the mstMappeNr
 * and parListeNr values out of the selector named by MAIN_CRITERIA_NAME. The date getters and
 * setters then read and write the start and end date of that same selector in the panel's base
 * model, so init must run before any other instance method. getSortedKeys splits a column's
 * selected keys with getKeys and orders them with sortKeys by the row order of a keylist.
 */
package gew.ausw;

import gew.GewMesswertSelectorValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import ofw.MwSelectorValue;

import garvenor.dt.ui.ViewCreator;

import wfis.view.select.AbstractGewMesswertGueteSelectorDesc;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * stellt einen Auswerteschlüssel bereit. muss maßgeschneidert werden abhängig von den Feldern der View und
 * der zur View zugehörigen Daten.
 */
public final class SelectBdoAnalyzer {
	@Deprecated(since = "11.1", forRemoval = true)
	private final static String MAIN_CRITERIA_NAME = "start";
	/**
	 * Set only by init; every other instance method dereferences it, so calling them before init
	 * throws a NullPointerException.
	 */
	private ViewPanel selectionViewPanel;

	/**
	 * Assigned in init only when the selector value's mstMappeEnabled flag is set, otherwise it
	 * stays null.
	 */
	private Long messstellenMappeId;

	/**
	 * Assigned in init only when the selector value's parListeEnabled flag is set, otherwise it
	 * stays null.
	 */
	private Long parameterListeId;
	/**
	 * Case sensitivity of the panel's select dialog, captured in init; false until init has run.
	 */
	private boolean myCaseDiff;
	
	/**
	 * Returns the panel's view model, or null if the panel has none, in which case neither id is
	 * assigned.
	 */
	public final ViewModel init(final ViewContext vpCtx, Long bdoNr, final String viewName) throws SQLException, UserErrorException {
		ViewModel selectionViewModel;

		// The panel must exist before verifyBdo runs, because that check runs its query through
		// the panel's view context.
		selectionViewPanel = ViewCreator.getSingleton().createViewPanel(vpCtx, new ViewParameter(viewName, null, null, null, true));

		// Runs before setContext and init, so a BDO that no longer exists fails with a
		// UserErrorException before any panel is initialised for it.
		verifyBdo(bdoNr);

		selectionViewPanel.setContext(bdoNr);
		selectionViewPanel.init();

		// Fallunterscheidung wg. case sensitiv/insensitiv ermitteln
		final ISelectDialogPanel sdp = selectionViewPanel.getSelectDialogPanel(false, true, null);
		myCaseDiff = sdp.isCaseSensitive();

		selectionViewModel = selectionViewPanel.getViewModel();

		if (null != selectionViewModel) {
			SelectorDesc[] sds;
			SelectorDesc sd;

			// The main selector is required: a model without selector descriptions, or without one
			// named MAIN_CRITERIA_NAME, is rejected with an IllegalArgumentException.
			if (null == (sds = selectionViewModel.getAllSelectorDescs()) || null == (sd = SelectorDesc.getByName(sds, MAIN_CRITERIA_NAME))) {
				throw new IllegalArgumentException("unexpected selector description encountered");
			}
			final Object val = sd.getSelectValue();

			// Each of the three accepted value types gets its own branch with identical field
			// reads; a value of any other type is rejected.
			if (val instanceof MwSelectorValue) {
				final MwSelectorValue mwSelectorValue = (MwSelectorValue) val;
				if (mwSelectorValue.mstMappeEnabled) {
					messstellenMappeId = mwSelectorValue.mstMappeNr;
				}
				if (mwSelectorValue.parListeEnabled) {
					parameterListeId = mwSelectorValue.parListeNr;
				}
			} else if (val instanceof GewMesswertSelectorValue) {
				final GewMesswertSelectorValue gewMesswertSelectorValue = (GewMesswertSelectorValue) val;
				if (gewMesswertSelectorValue.mstMappeEnabled) {
					messstellenMappeId = gewMesswertSelectorValue.mstMappeNr;
				}
				if (gewMesswertSelectorValue.parListeEnabled) {
					parameterListeId = gewMesswertSelectorValue.parListeNr;
				}
			} else if (val instanceof AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue) {
				final AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue gewMesswertGueteSelectorValue = (AbstractGewMesswertGueteSelectorDesc.AbstractGewMesswertGueteSelectorValue) val;
				if (gewMesswertGueteSelectorValue.mstMappeEnabled) {
					messstellenMappeId = gewMesswertGueteSelectorValue.mstMappeNr;
				}
				if (gewMesswertGueteSelectorValue.parListeEnabled) {
					parameterListeId = gewMesswertGueteSelectorValue.parListeNr;
				}
			} else {
				throw new IllegalArgumentException("unexpected select value encountered");
			}
		}

		return selectionViewModel;
	}
	
	public boolean isCaseDiff() {
		return myCaseDiff;
	}

	private void verifyBdo(final Long bdoNr) throws SQLException, UserErrorException {
		// The BDO number is bound as a query parameter and the count is read as an Integer; the
		// cast unboxes it, so any count above zero means the row exists.
		final boolean exists = (int) SqlExecutor.selectSingleValue(selectionViewPanel.getViewContext(), "select count(*) from gew_bdo where bdo_nr=?", Integer.class, new Object[] { bdoNr }) > 0;
		if (!exists) {
			throw new UserErrorException("BDO " + bdoNr + " existiert nicht mehr");
		}
	}
	
	/**
	 * Returns datumVon only when it is non-null and enabled; for the Guete selector value that
	 * init accepts, and for any other type, the result is null.
	 */
	public Date getSelStartDate() {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
		final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, MAIN_CRITERIA_NAME);

		if (selectorDesc.selectValue instanceof MwSelectorValue) {
			final MwSelectorValue value = (MwSelectorValue) selectorDesc.selectValue;
			if (value.datumVon != null && value.datumVonEnabled) {
				return value.datumVon;
			} else {
				return null;
			}
		} else if (selectorDesc.selectValue instanceof GewMesswertSelectorValue) {
			final GewMesswertSelectorValue value = (GewMesswertSelectorValue) selectorDesc.selectValue;
			if (value.datumVon != null && value.datumVonEnabled) {
				return value.datumVon;
			} else {
				return null;
			}
		} else
			return null;
	}

	/**
	 * A null date only clears datumVonEnabled and keeps the old datumVon, so a later
	 * getSelStartDate returns null; Guete selector values are left unchanged.
	 */
	public void setSelStartDate(final Date startDate) {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
		final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, MAIN_CRITERIA_NAME);

		if (selectorDesc.selectValue instanceof MwSelectorValue) {
			final MwSelectorValue value = (MwSelectorValue) selectorDesc.selectValue;
			if (startDate != null) {
				value.datumVon = startDate;
				value.datumVonEnabled = true;
			} else {
				value.datumVonEnabled = false;
			}
		} else if (selectorDesc.selectValue instanceof GewMesswertSelectorValue) {
			final GewMesswertSelectorValue value = (GewMesswertSelectorValue) selectorDesc.selectValue;
			if (startDate != null) {
				value.datumVon = startDate;
				value.datumVonEnabled = true;
			} else {
				value.datumVonEnabled = false;
			}
		}
	}

	/**
	 * Mirrors getSelStartDate, using datumBis and datumBisEnabled.
	 */
	public Date getSelEndDate() {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
		final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, MAIN_CRITERIA_NAME);

		if (selectorDesc.selectValue instanceof MwSelectorValue) {
			final MwSelectorValue value = (MwSelectorValue) selectorDesc.selectValue;
			if (value.datumBis != null && value.datumBisEnabled) {
				return value.datumBis;
			} else {
				return null;
			}
		} else if (selectorDesc.selectValue instanceof GewMesswertSelectorValue) {
			final GewMesswertSelectorValue value = (GewMesswertSelectorValue) selectorDesc.selectValue;
			if (value.datumBis != null && value.datumBisEnabled) {
				return value.datumBis;
			} else {
				return null;
			}
		} else
			return null;
	}

	/**
	 * Mirrors setSelStartDate: null disables the end date without clearing datumBis.
	 */
	public void setSelEndDate(final Date endDate) {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final SelectorDesc[] selectorDescs = selModel.getAllSelectorDescs();
		final SelectorDesc selectorDesc = SelectorDesc.getByName(selectorDescs, MAIN_CRITERIA_NAME);

		if (selectorDesc.selectValue instanceof MwSelectorValue) {
			final MwSelectorValue value = (MwSelectorValue) selectorDesc.selectValue;
			if (endDate != null) {
				value.datumBis = endDate;
				value.datumBisEnabled = true;
			} else {
				value.datumBisEnabled = false;
			}
		} else if (selectorDesc.selectValue instanceof GewMesswertSelectorValue) {
			final GewMesswertSelectorValue value = (GewMesswertSelectorValue) selectorDesc.selectValue;
			if (endDate != null) {
				value.datumBis = endDate;
				value.datumBisEnabled = true;
			} else {
				value.datumBisEnabled = false;
			}
		}
	}

	/**
	 *
	 * @return Mstellenmappe der Selektion oder null wenn keine
	 */
	public Long getMstMappeNr() {
		// An id of 0 counts as no selection, so callers only ever see null or a nonzero id.
		if (messstellenMappeId != null && messstellenMappeId != 0)
			return messstellenMappeId;
		else
			return null;
	}

	/**
	 * Art-Probe-Nr
	 * ermitteln, wenn eindeutig mit "=" selektiert
	 */
	public Integer getUniqueArtProbeNr() {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(selModel, "ART_PROBE_NR");

		// A value is returned only for an enabled, non-negated column selected with the "="
		// modifier; any other modifier, a negated or disabled column, or a missing column gives
		// null.
		if (columnDesc != null && columnDesc.isEnabled() && !columnDesc.isNegated() && "=".equals(columnDesc.getModifier())) {
			return (Integer) columnDesc.getSelectValue();
		} else{
			return null;
		}
	}

	/**
	 *
	 * @return Parameterlistennummer der Selektion oder null wenn keine
	 */
	public Long getParListNr() {
		if (parameterListeId != null && parameterListeId != 0)
			return parameterListeId;
		else
			return null;
	}

	/**
	 * liefert eine sortierte Liste von Keys durch 
	 * Zusammenfuehren eines Keylist-Inhaltes mit den definierten Keys
	 * Dieses Verfahren dient dem Erhalt der Sortierung eines Keylist-Inhaltes,
	 * der nicht fortlaufend numerische Keys enthaelt.
	 */
	public Integer[] getSortedKeys(final ViewContext ctx, final String keyListName, final String columnName) {
		final ViewModel selModel = selectionViewPanel.getViewModel().getBaseModel();
		final AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(selModel, columnName);

		// The column's select value is split into integer keys and ordered by the named keylist;
		// an empty selection returns an empty array.
		return sortKeys(ctx, getKeys(columnDesc.selectValue), keyListName);
	}

	/**
	 * Sortiert eine Collection von Keys, dazu koennen entsprechende Keylist-Keys vorhanden sein
	 * Alle Nicht-Integer-Werte werden in Integer-Werte umgewandelt
	 * Das Verfahren liefert eine leere Liste, wenn kein Key uebereinstimmt.
	 * @param srcKeys Wird modifiziert
	 * @param keyListName zum Auflösen der Sortierungs-Schlüssel
	 */
	public static Integer[] sortKeys(final ViewContext ctx, Collection<? extends Number> srcKeys, final String keyListName) {
		// Example: srcKeys [7, 3, 9] with keylist rows keyed 3, 5, 7 yields [3, 7]; 9 has no row,
		// so it is dropped, stays in srcKeys, and the array is trimmed to length 2.
		int size = srcKeys.size();
		// An empty input returns before the keylist is looked up.
		if (0 == size) {
			return new Integer[0];
		}

		Keylist keylist = null;
		// A missing keylist is logged and yields an empty array instead of propagating the
		// NoSuchElementException.
		try {
			keylist = ctx.getInstance(KeylistManager.class).getKeylist(keyListName);
		} catch (NoSuchElementException exc) {
			Global.err(ctx, "can't find keylist " + keyListName, exc);
			return new Integer[0];
		}

		ViewModel keylistModel = keylist.getModel();
		int keyIndex = keylist.getKeyIndex();
		int rows = keylistModel.getRowCount();
		int count = 0;
		int maxCount = size;
		Object number;
		Integer key;
		Integer srcKey;

		Integer[] sortedKeys = new Integer[maxCount];
		// Keylist row order drives the output order; both row values and source keys are converted
		// to Integer via intValue, so Long and Integer keys compare equal.
		for (int i = 0; i < rows; i++) {
			number = keylistModel.getValueAt(i, keyIndex);
			key = (number instanceof Integer) ? (Integer) number : Integer.valueOf(((Number) number).intValue());

			for (final Number n2 : srcKeys) {
				srcKey = (n2 instanceof Integer) ? (Integer) n2 : Integer.valueOf(((Number) n2).intValue());

				if (key.equals(srcKey)) {
					sortedKeys[count++] = srcKey;
					// Removing the matched key stops a later keylist row with the same key from
					// placing the same entry twice, and it shortens the inner scan.
					srcKeys.remove(srcKey);
					--size;
					break;
				}
			}
			// Stops scanning the keylist once every source key has been placed.
			if (count == maxCount) {
				// schneller Ausstieg
				break;
			}
		}

		// Unmatched source keys leave trailing null slots, which copyOf cuts off.
		if (count < maxCount) {
			sortedKeys = Arrays.copyOf(sortedKeys, count);
		}

		return sortedKeys;
	}

	/**
	 * 
	 * Zerlegt einen Edit-Wert vom Typ Schluessel in ein Array von Keys
	 */
	private static ArrayList<Integer> getKeys(final Object selectValue) {
		// Splits on whitespace and skips the token "or", so "3 or 7 or 9" gives [3, 7, 9]; a
		// non-numeric token makes Integer.valueOf throw NumberFormatException, and a null value
		// gives an empty list.
		final ArrayList<Integer> keys = new ArrayList<>();

		if (selectValue != null) {
			final StringTokenizer tokenizer = new StringTokenizer(selectValue.toString());
			String token;
			while (tokenizer.hasMoreElements()) {
				token = tokenizer.nextToken();
				if (token.equals("or")) {
					continue;
				}
				keys.add(Integer.valueOf(token));
			}
		}

		return keys;
	}
}
