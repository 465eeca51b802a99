/*
 * List-of-values field with a label below it that, after each value load, shows the selection
 * period for the context number held in the model's first row, second column, read as start and
 * end criteria from XCNF_SELECT_CRITERIA for view GEW_MESSWERT_GUETE.
 */
package gew.cp.utils;

import java.awt.BorderLayout;
import java.sql.SQLException;

import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.LovField;

public class LovFieldDate extends LovField {

	private static final Logger LOGGER = LoggerFactory.getLogger(LovFieldDate.class);

	private static final long serialVersionUID = 1L;

	private JLabel dateLabel;

	public LovFieldDate() {
		super();
		init();
	}

	public LovFieldDate(final int pdf) {
		super(pdf);
		init();
	}

	/**
	 * Called by both constructors, so the label exists before loadVal can update it.
	 */
	private void init() {
		dateLabel = new JLabel("Datum:");
		add(dateLabel, BorderLayout.SOUTH);
	}

	/**
	 * Returns the loaded value unchanged and only updates the label: if the value or the context
	 * number is null it reports no selection; otherwise each date shows the text before its first
	 * space, the whole text when it has no space, or "[-]" when null or empty.
	 */
	@Override
	protected Object loadVal() {
		final Object value = super.loadVal();
		final Object value2 = myModel.getValueAt(0, 1);
		if (value == null || value2 == null) {
			dateLabel.setText("Keine Selektion.");
		} else {
			try {
				String query = "select CRITERIA_VALUE from XCNF_SELECT_CRITERIA where CONTEXT_NR=? and CRITERIA_NAME=? and VIEW_NAME=?";
				String dateVon = (String) SqlExecutor.selectSingleValue(getDataModel().getViewContext(),
						query, String.class,
						value2, "start.datumVon", "GEW_MESSWERT_GUETE");
				String dateBis = (String) SqlExecutor.selectSingleValue(getDataModel().getViewContext(),
						query, String.class,
						value2, "start.datumBis", "GEW_MESSWERT_GUETE");

				final StringBuilder labelBuilder = new StringBuilder();
				labelBuilder.append("Zeitraum (Selektion): ");
				if (dateVon == null || dateVon.isEmpty()) {
					labelBuilder.append("[-]");
				} else {
					if (!dateVon.contains(" ")) {
						labelBuilder.append(dateVon);
					} else {
						labelBuilder.append(dateVon.substring(0, dateVon.indexOf(' ')));
					}
				}
				labelBuilder.append(" - ");
				if (dateBis == null || dateBis.isEmpty()) {
					labelBuilder.append("[-]");
				} else {
					if (!dateBis.contains(" ")) {
						labelBuilder.append(dateBis);
					} else {
						labelBuilder.append(dateBis.substring(0, dateBis.indexOf(' ')));
					}
				}
				dateLabel.setText(labelBuilder.toString());
			} catch (SQLException exc) {
				LOGGER.debug("Could not load dates from messwert selektion.", exc);
				dateLabel.setText("Keine Datum vorhanden.");
			}
		}
		return value;
	}

}
