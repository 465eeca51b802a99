/*
 * After a store, finds every saved (not new) base-model row whose DIMENSION_NR was modified and
 * converts the stored BG values of the GEW_BG_UPDATE view into that new dimension. For each such
 * row, updateValidBg loads the BG rows with the same medium and parameter but another dimension.
 * It rewrites their numeric limits with Dimension and their BGS/LAST_BGS text through convertBgs,
 * then saves that view. Column indices are cached in fields on the first call. Any exception,
 * including a failed conversion, reaches the caller wrapped in UpdaterException.
 */
package gew;

import javax.swing.JOptionPane;

import ofw.parameterPackage.Dimension;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class ValidBgUpdater extends UpdaterAdapter {

    /**
     * -1 marks the three indices as not yet looked up; getIndizes tests only this field before
     * filling all three.
     */
    private int myMediumNrIndex = -1;

    private int myParameterNrIndex;

    private int myDimensionNrIndex;

    public void updateAfterStore(final ViewModel model) throws UpdaterException {
        try {
            getIndizes(model);
            final ViewModel baseModel = model.getBaseModel();
            final int rows = baseModel.getRowCount();
            for (int i = 0; i < rows; i++) {
                // New rows are skipped, since only a changed dimension on an existing row leaves
                // older BG rows in the old unit.
                if (!baseModel.isNew(i)) {
                    if (baseModel.isModified(i, myDimensionNrIndex)) {
                        final Integer medium = (Integer) baseModel.getValueAt(i, myMediumNrIndex);
                        final Integer parameter = (Integer) baseModel.getValueAt(i, myParameterNrIndex);
                        final Integer newDim = (Integer) baseModel.getValueAt(i, myDimensionNrIndex);
                        // medium and parameter are placed into the SQL where term by their string
                        // form.
                        updateValidBg(baseModel.getViewContext(), medium, parameter, newDim);
                    }
                }
            }
        } catch (final Exception exc) {
            // This also wraps the UpdaterException thrown for a non-convertible dimension, so that
            // one arrives nested.
            throw new UpdaterException(exc);
        }
    }

    private static void updateValidBg(final ViewContext ctx, final Object medium, final Object parameter,
            final Integer newDim) throws Exception {
        // The != condition skips BG rows that already use the new dimension, so a second run finds
        // nothing for them.
        final String whereTerm = "BG.MEDIUM_NR=" + medium + " and BG.PARAMETER_NR=" + parameter
                + " and BG.DIMENSION_NR!=" + newDim;
        final ViewModel bgUpdateModel = ViewModelGenerators.generateViewModel(ctx, "GEW_BG_UPDATE", whereTerm);
        final Dimension dimension = new Dimension(ctx);
        final int rows = bgUpdateModel.getRowCount();
        // The dialog blocks until it is confirmed and is shown only when at least one row will be
        // changed.
        if (rows > 0) {
            JOptionPane.showMessageDialog(Global.getMainFrame(), rows + " valide BGs werden aktualisiert", "Speichern",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        for (int i = 0; i < rows; i++) {
            final Integer oldDim = ViewModels.getValueAt(bgUpdateModel, i, "DIMENSION_NR", Integer.class);
            final Double usrBg = ViewModels.getValueAt(bgUpdateModel, i, "USR_BG", Double.class);
            final Double valideBg = ViewModels.getValueAt(bgUpdateModel, i, "VALIDE_BG", Double.class);
            // Rows without USR_BG and VALIDE_BG are skipped entirely, so their DIMENSION_NR also
            // stays unchanged.
            if (usrBg == null && valideBg == null) {
                continue;
            }
            // The first non-convertible row aborts the loop before save, so rows converted so far
            // in this call are not stored.
            if (!dimension.convertable(oldDim, newDim)) {
                throw new UpdaterException("can't convert dim " + oldDim + " into dim " + newDim);
            }
            ViewModels.setValueAt(bgUpdateModel, newDim, i, "DIMENSION_NR");
            if (usrBg != null) {
                final Double value = dimension.transformValue(usrBg, oldDim, newDim);
                ViewModels.setValueAt(bgUpdateModel, value, i, "USR_BG");
            }
            if (valideBg != null) {
                final Double value = dimension.transformValue(valideBg, oldDim, newDim);
                ViewModels.setValueAt(bgUpdateModel, value, i, "VALIDE_BG");
            }
            // The text limits are divided by this factor in convertBgs, unlike the numeric values,
            // which go through transformValue.
            final double factor = dimension.getFactor(oldDim, newDim);
            final String bgs = (String) ViewModels.getValueAt(bgUpdateModel, i, "BGS", String.class);
            if (bgs != null) {
                ViewModels.setValueAt(bgUpdateModel, convertBgs(bgs, factor), i, "BGS");
            }
            final String lastBgs = (String) ViewModels.getValueAt(bgUpdateModel, i, "LAST_BGS", String.class);
            if (lastBgs != null) {
                ViewModels.setValueAt(bgUpdateModel, convertBgs(lastBgs, factor), i, "LAST_BGS");
            }
        }
        bgUpdateModel.save(false);
    }

    /**
     * Rewrites each "count * limit : n" line as written by ValidBgUpgrader.setBgs, dividing only
     * the limit by the factor. For example, "3 * 0,5 : 1" with factor 2 gives starPos 2 and
     * colonPos 8. It keeps "3 * ", parses " 0,5 " to 0.5, appends 0.25 in the configured double
     * format and keeps " : 1". An empty source returns an empty string.
     */
    private static String convertBgs(final String src, final double factor) {
        final StringBuilder res = new StringBuilder();
        final int length = src.length();
        int startPos = 0;
        int endPos = src.indexOf('\n');
        endPos = endPos != -1 ? endPos : length;
        while (startPos < length) {
            // The separator is written before every line except the first, so a blank line still
            // keeps its newline. A trailing newline in src is not reproduced.
            if (startPos > 0) {
                res.append('\n');
            }
            final String v = src.substring(startPos, endPos);
            if (!v.trim().isEmpty()) {
                final int starPos = v.indexOf('*'); // findet die 1. Position
                final int colonPos = v.indexOf(':'); // findet die 1. Position
                // starPos + 2 takes the star and the blank after it, and colonPos - 1 keeps the
                // blank before the colon.
                res.append(v.substring(0, starPos + 2)); // inkl. einem Leerzeichen
                // A decimal comma is turned into a point so that Double.parseDouble accepts the
                // value.
                final double val = Double.parseDouble(v.substring(starPos + 1, colonPos).trim().replace(',', '.'));
                res.append(XCNFSettings.getInstance().createDoubleFormat().format(val / factor));
                res.append(v.substring(colonPos - 1)); // inkl. einem Leerzeichen
            }
            startPos = endPos + 1;
            if (startPos >= length) {
                break;
            }
            endPos = src.indexOf('\n', startPos);
            endPos = endPos != -1 ? endPos : length;
        }
        return res.toString();
    }

    private void getIndizes(final ViewModel model) {
        if (myMediumNrIndex == -1) {
            myMediumNrIndex = model.findColumn("MEDIUM_NR");
            myParameterNrIndex = model.findColumn("PARAMETER_NR");
            myDimensionNrIndex = model.findColumn("DIMENSION_NR");
        }
    }
}
