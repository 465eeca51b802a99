/*
 * A Swing table panel base that adds a rename action for the selected row, a configurable mapping
 * of the control key used when opening details, and token parsing of leftover parameters.
 * finalInit registers a selection listener that enables renameAction only when exactly one row is
 * selected and that row's creator column equals the current user's id. Both renameAction and
 * doInsert go through renameBdo, which reuses a dialog satellite, writes the entered name into the
 * NAME column and saves the model. doInsert drops the new row when the dialog is cancelled, and
 * doOpen opens one detail per selected row, keyed by the row's key column values.
 */
package garvenor.dt.ui;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

abstract class AbstractBdosViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(AbstractBdosViewPanel.class);

    public static enum ControlDownMapType {

        STANDARD, INVERSE, SINGLE, MULTIPLE;

        /**
         * STANDARD passes the flag through, INVERSE negates it, SINGLE always yields false and
         * MULTIPLE always yields true, so under MULTIPLE doOpen passes true whether or not the key
         * was held.
         */
        public boolean map(boolean controlDown) {
            switch (this) {
                case STANDARD:
                    return controlDown;
                case INVERSE:
                    return !controlDown;
                case SINGLE:
                    return false;
                case MULTIPLE:
                    return true;
                default:
                    return false;
            }
        }

    }

    /**
     * Starts disabled; only the selection listener installed in finalInit turns it on.
     */
    final Action renameAction = new AbstractAction("Umbenennen...") {

        private static final long serialVersionUID = 1L;

        {
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            renameBdo();
        }

    };
    /**
     * The editor offers MULTIPLE as its default; the field itself has no initializer and holds
     * whatever configuration assigns.
     */
    @ConfigurableField(editor = EditorEnum.class, label = "Control down map type: ")
    @EditorEnum.EdOptsEnum(sourceType = ControlDownMapType.class, dflt = "MULTIPLE")
    private ControlDownMapType controlDownMapType;
    /**
     * Names the integer column that is compared with the current user's id; finalInit falls back
     * to ERZ_BENUTZER_NR when it is left unset.
     */
    @ConfigurableField(editor = EditorString.class, optional = true, jsonField = "creatorColumnName", label = "Spaltenname Erzeugender Benutzer: ")
    @EditorString.EdOptsString(dflt = "ERZ_BENUTZER_NR")
    private String creatorColumnName;

    /**
     * Created on the first rename and then replaced by whatever openDialog returns, so after a
     * cancelled dialog it is null and the next rename creates a fresh satellite.
     */
    private ViewSatellite viewSatellite;

    /**
     * Parent parameters are consumed first; the remainder is split on runs of whitespace with
     * empty tokens dropped, and a null remainder becomes an empty iterator, so "  a  b " yields
     * the tokens a and b.
     */
    public final void parseParams(String params) {
        String remainingParams = parseParams4Parents(params);
        parseAdditionalParams(
                Splitter.on(CharMatcher.whitespace())
                        .omitEmptyStrings()
                        .split(Strings.nullToEmpty(remainingParams))
                        .iterator());
    }

    abstract void parseAdditionalParams(Iterator<String> tokens);

    final ControlDownMapType getControlDownMapType() {
        return controlDownMapType;
    }

    final void setControlDownMapType(ControlDownMapType controlDownMapType) {
        this.controlDownMapType = controlDownMapType;
    }

    @Override
    protected final void finalInit() {
        if (null == creatorColumnName) {
            creatorColumnName = "ERZ_BENUTZER_NR";
        }
        // Renaming is only allowed for a single row created by the current user
        getJTable().getSelectionModel()
                .addListSelectionListener(
                        selectionEvent -> renameAction.setEnabled(
                                1 == getJTable().getSelectedRowCount()
                                        &&
                                        ViewContexts.getUserIdFor(getViewContext())
                                                ==
                                                ViewModels.getValueAt(
                                                        getViewModel(),
                                                        JTables.selectedModelRowOf(getJTable()),
                                                        creatorColumnName,
                                                        Integer.class
                                                )
                        )
                );
    }

    @Override
    public final Action getAction(StdFunc.ActionType type) {
        return type == StdFunc.ActionType.RENAME ? renameAction : super.getAction(type);
    }

    final boolean renameBdo() {
        // The model row is taken before the dialog opens, so the new name goes to the row that was
        // selected when the rename started.
        int row = JTables.selectedModelRowOf(getJTable());
        if (null == viewSatellite) {
            viewSatellite = XViewDialogs.createSatellite(getViewContext(), "GEW_RENAME_DIALOG");
        }
        // Copies the NAME column's declared data size into the dialog's first column, or null when
        // the column declares none.
        viewSatellite.getColumnDesc(0).setDataSize(
                ViewModels.findColumnDesc(getViewModel(), "NAME").getDataSize().orElse(null)
        );
        String name = ViewModels.getValueAt(getViewModel(), row, "NAME", String.class);
        viewSatellite.setValueAt(name, 0);
        viewSatellite = XViewDialogs.openDialog(
                getViewContext(),
                ViewPanels.findWindow(this),
                this,
                "GEW_RENAME_DIALOG",
                viewSatellite);
        // A cancelled dialog leaves the model untouched and reports false to the caller.
        if (null == viewSatellite) {
            return false;
        }
        String newName = (String) viewSatellite.getValueAt(0);
        setBdoName(newName, row, "NAME");
        return true;
    }

    /**
     * Saves immediately after writing; any failure is logged and shown through Global.err but not
     * rethrown, so renameBdo still returns true.
     */
    private void setBdoName(String name, int row, String columnname) {
        try {
            ViewModels.setValueAt(getViewModel(), name, row, columnname);
            getViewModel().save(true);
        } catch (Exception exc) {
            logger.error("can't save bdo model", exc);
            Global.err(getViewContext(), "can't save bdo model");
        }
    }

    @Override
    public final int doInsert() {
        int row = super.doInsert();
        // A freshly inserted row must receive a name; on cancel it is deleted without a warning
        // and -1 is returned instead of the row index.
        if (!renameBdo()) {
            // renaming was cancelled: discard the inserted row
            doDelete(false);
            return -1;
        }
        // Commits only after the rename has been saved.
        doCommit();
        return row;
    }

    protected final ViewPanel doOpen(boolean controlDown) {
        ViewPanel ret = null;
        // Does nothing and returns null unless editing can be stopped and a default link is set,
        // where -1 means none.
        if (stopEditing() && myDefaultLink != -1) {
            int[] selectedRows = getJTable().getSelectedRows();
            for (int viewRowIndex : selectedRows) {
                // Narrows the selection to this one row while its detail opens; the loop after
                // this one adds all originally selected rows back.
                getJTable().setRowSelectionInterval(viewRowIndex, viewRowIndex);

                int[] keyIndices = getViewModel().getKeyIndizes();
                StringBuilder id = new StringBuilder();
                int modelRowIndex = getJTable().convertRowIndexToModel(viewRowIndex);
                for (int keyColumnIndex : keyIndices) {
                    // Key values are joined without a separator, so keys 12 and 3 give "123", the
                    // same id as keys 1 and 23.
                    id.append((Object) getViewModel().getValueAt(modelRowIndex, keyColumnIndex));
                }

                // Each selected row opens its own detail, but only the panel from the last row is
                // returned.
                ret = doOpenDetail(
                        modelRowIndex,
                        myDefaultLink,
                        getControlDownMapType().map(controlDown),
                        id.toString());
            }

            ListSelectionModel lsm = getJTable().getSelectionModel();
            for (int element : selectedRows) {
                lsm.addSelectionInterval(element, element);
            }
        }
        return ret;
    }

    /**
     * The default ignores detailRowIndex and delegates to openDetail; subclasses can override it
     * to use the row.
     */
    ViewPanel doOpenDetail(int detailRowIndex, int linkIndex, boolean controlDown, String id) {
        return openDetail(linkIndex, controlDown, id);
    }

}
