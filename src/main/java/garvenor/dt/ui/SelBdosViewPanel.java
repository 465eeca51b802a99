/*
 * Row view of business objects whose select criteria in XCNF_SELECT_CRITERIA, keyed by CONTEXT_NR,
 * follow the rows. Copying a row inserts copies of the source row's criteria under the new row's
 * number, and deleting rows removes the criteria of each deleted number. Both SQL statements run
 * in a commit through the updateBeforeStore hook, after the base class has inserted or deleted the
 * rows. The number column defaults to BDO_NR and can be set by parameter. Opening a detail view
 * records whether the row is deletable, which modifyViewPanel applies as a select panel's
 * editability.
 */
package garvenor.dt.ui;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.stream.IntStream;

import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;
import xcnf.xselectPackage.SelectPanelAdapter;

/**
 * Base on {@link AbstractBdosViewPanel}
 * Copying or deleting a row also copies or deletes its select criteria.
 *
 */
public final class SelBdosViewPanel extends AbstractBdosViewPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Copies each criteria row of the source context (second parameter), with CONTEXT_NR replaced
     * by the first parameter and all other columns taken as they are.
     */
    private static final String COPY_SELECT_CRITERIA_SQL =
            "insert into XCNF_SELECT_CRITERIA select VIEW_NAME,CRITERIA_NAME,? CONTEXT_NR,CRITERIA_VALUE,IS_ENABLED,CRITERIA_NEGATED,CRITERIA_MODIFIER from XCNF_SELECT_CRITERIA where CONTEXT_NR=?";

    private static final String DELETE_SELECT_CRITERIA_SQL =
            "delete from XCNF_SELECT_CRITERIA where CONTEXT_NR=?";

    /**
     * The default name of the bdo number column to use.
     */
    private static final String DEFAULT_SEL_COLUMN_NAME = "BDO_NR";

    /**
     * The name of the bdo number column to use (to provide).
     */
    @EditorString.EdOptsString(dflt = DEFAULT_SEL_COLUMN_NAME)
    @ConfigurableField(editor = EditorString.class, label = "Sel column name: ")
    private String selColumnName;

    private boolean myEditable;

    /**
     * The Constructor.
     */
    public SelBdosViewPanel() {
    }

    @Override
    void parseAdditionalParams(final Iterator<String> splittedRemainingParams) {
        // The first remaining parameter names the number column. The second, if present, must be
        // the name of a ControlDownMapType constant, or valueOf throws IllegalArgumentException.
        // Missing parameters fall back to BDO_NR and MULTIPLE.
        selColumnName = splittedRemainingParams.hasNext()
                ? splittedRemainingParams.next() : DEFAULT_SEL_COLUMN_NAME;

        final ControlDownMapType defaultMapType = ControlDownMapType.MULTIPLE;
        setControlDownMapType(splittedRemainingParams.hasNext()
                ? ControlDownMapType.valueOf(splittedRemainingParams.next()) : defaultMapType);
    }

    @Override
    protected int doInsertCopy() {
        // An edit that cannot be stopped aborts the copy with -1.
        if (((!stopEditing()))) {
            return -1;
        }

        // The source row is read before the base copy runs, so the criteria come from the row
        // selected when the copy started.
        final int srcRow = JTables.selectedModelRowOf(getJTable());
        if (srcRow == -1) {
            return -1;
        }

        final int newRow = super.doInsertCopy();
        if (newRow == -1) {
            return -1;
        }

        // The criteria insert runs inside the commit; an SQLException is wrapped in
        // UpdaterException.
        doCommit(new UpdaterAdapter() {
            @Override
            public void updateBeforeStore(final ViewModel model) throws UpdaterException {
                try {
                    insertCriteria(srcRow, newRow);

                } catch (final SQLException exc) {
                    throw new UpdaterException(exc);
                }
            }
        });
        return newRow;
    }

    /**
     * @param row    row to copy from
     * @param newRow newly insert row
     */
    final void insertCriteria(final int row, final int newRow) throws SQLException {

        final int index = getViewModel().findColumn(selColumnName);
        // An unknown column name throws IllegalArgumentException instead of silently copying
        // nothing.
        if (index == -1) {
            throw new IllegalArgumentException();
        }

        final Object toNewBdoNr = getViewModel().getValueAt(newRow, index);
        final Object fromBdoNr = getViewModel().getValueAt(row, index);

        // Example: copying a row numbered 17 to a new row numbered 42 runs the insert with
        // parameters 42 and 17.
        SqlExecutor.executeCmd(getViewContext(), COPY_SELECT_CRITERIA_SQL, toNewBdoNr, fromBdoNr);

    }

    @Override
    protected int doDelete(final boolean usrWarning) {

        // Returns -1 without deleting when editing cannot be stopped or nothing is selected.
        if (stopEditing() && !getJTable().getSelectionModel().isSelectionEmpty()) {

            // The numbers are collected before super.doDelete runs, so they come from the rows
            // that were selected.
            final Long[] bdoNr = getBdoNr(JTables.selectedModelRowsOf(getJTable()));

            final int result = super.doDelete(usrWarning);
            // Any non-zero base result is passed on without touching the criteria.
            if (result != 0) {
                return result;
            }

            doCommit(new UpdaterAdapter() {
                @Override
                public void updateBeforeStore(final ViewModel model) throws UpdaterException {
                    try {
                        removeCriteria(bdoNr);

                    } catch (final SQLException failure) {
                        throw new UpdaterException(failure);
                    }
                }
            });
            return 0;
        }
        return -1;
    }

    /**
     * A missing column is reported via Global.err and yields an empty array, so no criteria get
     * deleted. Each value is cast to Long, so the column must hold Long values or null.
     */
    private Long[] getBdoNr(final int[] rows) {

        final int index = getViewModel().findColumn(selColumnName);
        if (index == -1) {
            Global.err(getViewContext(), "can't find column" + selColumnName);
            return new Long[0];
        } else {
            return IntStream.of(rows).mapToObj(row -> (Long) getViewModel().getValueAt(row, index)).toArray(Long[]::new);
        }

    }

    /**
     * Issues one delete statement per number, in array order.
     */
    void removeCriteria(final Long[] bdoNr) throws SQLException {
        for (final Long element : bdoNr) {
            removeCriteria(element);
        }
    }

    private void removeCriteria(final Long bdoNr) throws SQLException {
        SqlExecutor.executeCmd(getViewContext(), DELETE_SELECT_CRITERIA_SQL, bdoNr);
    }

    @Override
    ViewPanel doOpenDetail(final int detailRowIndex, final int linkIndex,
                           final boolean controlDown, final String id) {
        // Records whether the opened row can be deleted; modifyViewPanel uses this flag as a
        // SelectPanelAdapter's editability.
        myEditable = getViewModel().canDelete(detailRowIndex);
        return super.doOpenDetail(detailRowIndex, linkIndex, controlDown, id);
    }

    protected void modifyViewPanel(final ViewPanel viewPanel) {
        // Panels of any other type are left unchanged.
        if (viewPanel instanceof SelectPanelAdapter) {
            ((SelectPanelAdapter) viewPanel).setEditable(myEditable);
        }
    }

}
