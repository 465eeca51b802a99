/*
 * Opens a saved evaluation history in its own window, using the row currently selected in this
 * panel's table. The "Öffnen" action reads that row's HIST_NR, BDO_TYP_NR and NAME. It maps the
 * type to a template view and builds a destination model from it, then copies in rows from the
 * template's "_HIST" view filtered by the history number. For some types it also appends label
 * columns stored in gew_ausw_value_hist and fills their cells before showing a frame. The static
 * openHist follows the same steps without a frame and returns the filled model. Within open,
 * getTplName and getFormatCd set the two instance fields, and later steps read them.
 */
package gew;

import gew.ausw.AuswHistViewPanel;
import gew.ausw.GstatHistCmdPanel;
import gew.ausw.StatisticAdapter;
import gew.ausw.fracht.AuswFracht;
import gew.gmw.ColumnDescAusw;
import gew.gmw.ColumnDescEwHist;
import gew.gmw.MwAdapterHist;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescVirtual;
import xcnf.core.view.column.DoubleFormatAdapter;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class AuswHistCmdPanel extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(AuswHistCmdPanel.class);

    /**
     * Appended to a template name to get the view that holds its saved rows, e.g.
     * "GEW_AUSW_GGWL_TPL" becomes "GEW_AUSW_GGWL_TPL_HIST".
     */
    private static final String HIST_SUFFIX = "_HIST";

    /**
     * Set as a side effect of getTplName and reset to false on each call; only type 98 with rows
     * in GEW_AUSW_GKL_MA_TPL_HIST makes it true, and open then also fills the first tab's slave
     * panel.
     */
    private boolean myHasMaster;
    /**
     * Rebuilt by getFormatCd at the start of each open and passed to insertCopy and fillDstModel
     * as the number format for statistic values.
     */
    private AbstractColumnDesc myFormatCd;

    /**
     * Registers the open action both in the view panel's action handler at position 4 and as a
     * button; any exception from open is reported through Global.err instead of escaping the Swing
     * event handler.
     */
    public void init() {
        Action openAction = new AbstractAction("Öffnen") {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    open();
                } catch (Exception exc) {
                    Global.err(getViewContext(), "can't open: " + exc.getMessage(), exc);
                }
            }
        };
        getViewPanel().getActionHandler().add(openAction, 4);
        add(new XJButton(openAction));
    }

    private void open() throws Exception {

        int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        // Without a selected row the action does nothing.
        if (row < 0) {
            return;
        }
        ViewModel viewModel = getViewPanel().getViewModel();
        Long histNr = (Long) viewModel.getValueAt(row, viewModel.findColumn("HIST_NR"));
        Integer bdoTypNr = (Integer) viewModel.getValueAt(row, viewModel.findColumn("BDO_TYP_NR"));
        String bdoName = (String) viewModel.getValueAt(row, viewModel.findColumn("NAME"));

        // Must run before insertCopy and fillDstModel, since both read myFormatCd.
        getFormatCd(bdoTypNr);

        ViewContext context = getViewContext();
        // Also sets myHasMaster, so it has to run before the myHasMaster check further down.
        String tplName = getTplName(context, histNr, bdoTypNr);
        // AuswHistModifier switches the generated view to GstatHistCmdPanel and AuswHistViewPanel,
        // which the casts below depend on.
        ViewModel tplDstModel = ViewModelGenerators.generateViewModel(context, tplName, true, new AuswHistModifier());

        if (bdoTypNr == 12) {
            // Spezialbehandlung Fracht
            AuswFracht.adjustLabels(tplDstModel);
        }

        ViewModel tplSrcModel = makeSrcModel(tplName + HIST_SUFFIX, histNr, "H.", context);
        // The destination's columns are extended before any rows are copied, because insertCopy
        // resolves destination column indices by name once, and fillDstModel addresses the
        // appended columns from the returned start index.
        int startColumn = extendDstModel(bdoTypNr, histNr, tplDstModel, context);

        insertCopy(tplSrcModel, tplDstModel, bdoTypNr, myFormatCd);

        // -1 means no columns were appended, either for types 98 and 99 or because no labels are
        // stored for this history.
        if (startColumn != -1) {
            fillDstModel(histNr, tplDstModel, startColumn, myFormatCd, context);
        }

        tplDstModel.confirm();

        ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
        vfg.viewName(tplName);
        vfg.setViewModel(tplDstModel);
        ViewFrame tplViewFrame = vfg.generateViewFrame();

        String title = tplViewFrame.getTitle() + " :  " + bdoName;
        tplViewFrame.setTitle(title);

        GstatHistCmdPanel cmd = (GstatHistCmdPanel) tplViewFrame.getViewPanel().getCmdPanel();
        cmd.setHistNr(histNr);

        AuswHistViewPanel histViewPanel = (AuswHistViewPanel) tplViewFrame.getViewPanel();
        histViewPanel.setHistNr(histNr);
        histViewPanel.setMaster(getViewPanel());

        // For the master template, tab 0 holds a slave panel whose model gets its own rows from
        // the slave template's "_HIST" view, using the same history filter and format.
        if (myHasMaster) {
            ViewPanel tplPanel = tplViewFrame.getViewPanel();
            TabbedViewPanel tvp = tplPanel.getTabbedViewPanel();
            ViewPanel slavePanel = tvp.getPanel(0);
            tplDstModel = slavePanel.getViewModel();
            tplSrcModel = makeSrcModel(getSlaveName(bdoTypNr) + HIST_SUFFIX,
                    histNr, "H.", context);
            insertCopy(tplSrcModel, tplDstModel, bdoTypNr, myFormatCd);
        }

        tplViewFrame.setVisible(true);

    }

    /**
     * Static variant for callers without a selected row: the format comes from formatNr and
     * anzahl, and the panel is generated, initialised and started but never shown. The filled
     * destination model is returned, and any error in name lookup, SQL or column extension is
     * thrown to the caller.
     */
    public static ViewModel openHist(
            Long histNr,
            Integer bdoTypNr,
            Integer formatNr,
            Integer anzahl,
            ViewContext context)
            throws Exception {

        AbstractColumnDesc formatCd = StatisticAdapter.makeCd(formatNr, anzahl);
        String tplName = getTplNameStatic(context, histNr, bdoTypNr);
        ViewPanel tplPanele = ViewPanelGenerators.generateViewPanel(context, tplName, new AuswHistModifier());
        tplPanele.init();
        tplPanele.start();
        GstatHistCmdPanel cmd = (GstatHistCmdPanel) tplPanele.getCmdPanel();
        cmd.setHistNr(histNr);

        ViewModel tplDstModel = tplPanele.getViewModel();

        // Listener notification stays off while rows and cells are written in bulk and is turned
        // back on before confirm.
        tplDstModel.setListenersDisabled(true);

        ViewModel tplSrcModel = makeSrcModel(tplName + HIST_SUFFIX, histNr, "H.", context);
        int startColumn = extendDstModel(bdoTypNr, histNr, tplDstModel, context);

        insertCopy(tplSrcModel, tplDstModel, bdoTypNr, formatCd);

        if (startColumn != -1) {
            fillDstModel(histNr, tplDstModel, startColumn, formatCd, context);
        }

        tplDstModel.setListenersDisabled(false);

        tplDstModel.confirm();

        return tplDstModel;

    }

    /**
     * Appends one destination row per source row and copies each value into the destination column
     * with the same name; source columns the destination lacks (index -1) are skipped. For types
     * 99 and 98, non-null values bound for ColumnDescAusw columns are cast to String and wrapped
     * in a StatisticAdapter: "3.5" becomes StatisticAdapter(3.5, formatCd), while text that fails
     * to parse keeps its text through the one-argument constructor.
     */
    private static void insertCopy(
            ViewModel src,
            ViewModel dst,
            int bdoType,
            AbstractColumnDesc formatCd) {

        int columns = src.getColumnCount();
        int[] map = new int[columns];
        for (int k = 0; k < columns; k++) {
            String columnName = src.getColumnName(k);
            map[k] = dst.findColumn(columnName);
        }

        int rows = src.getRowCount();
        for (int i = 0; i < rows; i++) {
            int dstRow = dst.insertRow();
            for (int k = 0; k < columns; k++) {
                if (map[k] != -1) {
                    Object value = src.getValueAt(i, k);
                    if ((bdoType == 99 || bdoType == 98)
                            && dst.getColumnDesc(map[k])
                            instanceof ColumnDescAusw
                            && value != null) {
                        try {
                            Double doubleValue = Double.valueOf((String) value);
                            value = new StatisticAdapter(doubleValue, formatCd);
                        } catch (NumberFormatException exc) {
                            LOGGER.debug("", exc);
                            value = new StatisticAdapter(value);
                        }
                    }
                    dst.setValueAt(value, dstRow, map[k]);
                }
            }
        }

    }

    /**
     * Returns the index of the first appended value column, or -1 when nothing is appended; a type
     * not listed here throws, so open and openHist stop before any rows are copied.
     */
    private static int extendDstModel(
            Integer type,
            Long histNr,
            ViewModel tplDstModel,
            ViewContext context)
            throws Exception {

        switch (type) {
            case 12:
            case 1024:
            case 1025:
            case 1026:
            case 1027:
                return extendGstat(type, histNr, tplDstModel, context);
            case 99:
            case 98:
                return -1;
            default:
                throw new Exception("unbekannter BDO-Typ");
        }

    }

    /**
     * Reads the labels stored in row 0 of gew_ausw_value_hist, ordered by column_nr, and appends
     * one virtual caption column plus one ColumnDescAusw per label, named P1, P2 and so on. With
     * 10 existing columns and 3 labels, the new layout has 14 columns: the virtual one at index 10
     * and P1 to P3 at 11 to 13. The method returns 11.
     */
    private static int extendGstat(
            Integer type,
            Long histNr,
            ViewModel tplDstModel,
            ViewContext context)
            throws Exception {

        String sql = "select label from gew_ausw_value_hist where hist_nr=? and row_nr=0 order by column_nr";
        List<Object> res = SqlExecutor.selectList(
                context,
                sql,
                Object.class,
                histNr);

        // No stored labels leaves the model's columns unchanged, and open skips fillDstModel.
        if (res.isEmpty()) {
            return -1;
        }

        // one leading label column plus one value column per stored label
        AbstractColumnDesc[] addCds = new AbstractColumnDesc[1 + res.size()];
        String dynamicColumn = getDynamicColumn(type);
        addCds[0] = ColumnDescVirtual.makeColumnDescVirtual(1, dynamicColumn);
        // The caption is the bracketed dynamic name, e.g. "[Statistik]".
        addCds[0].columnLabel = "[" + dynamicColumn + "]";
        addCds[0].maskLabel = addCds[0].columnLabel;
        // This width is copied to every appended label column below.
        addCds[0].columnWidth = getColumnWidth(context, type, histNr);
        addCds[0].columnExportWidth = AbstractColumnDesc.DEFAULT_COLUMN_SIZE;

        int current = 1;
        for (Object re : res) {
            String label = re.toString();
            addCds[current] = new ColumnDescAusw("P" + current);
            addCds[current].columnLabel = label;
            addCds[current].maskLabel = addCds[current].columnLabel;
            addCds[current].dependent = true;
            addCds[current].columnPresent = false;
            addCds[current].exportPresent = false;
            addCds[current].sortPresent = false;
            addCds[current].columnWidth = addCds[0].columnWidth;
            addCds[current].columnExportWidth = addCds[0].columnExportWidth;
            current += 1;
        }
        AbstractColumnDesc[] cds = tplDstModel.getAllColumnDescs();
        // Existing descriptors come first, so the appended ones start at index cds.length.
        AbstractColumnDesc[] newCds = Stream.of(cds, addCds).flatMap(Stream::of).toArray(AbstractColumnDesc[]::new);

        ((SimpleFilterModel) tplDstModel).setColumnDesc(context, newCds);
        ((SimpleFilterModel) tplDstModel).init(0);
        ((SimpleFilterModel) tplDstModel).configure();

        return cds.length + 1;

    }

    /**
     * Loads every GEW_AUSW_VALUE_HIST row for the history (no alias prefix) and writes each into
     * the destination cell at row ROW_NR and column startColumn + COLUMN_NR. ROW_NR is used
     * directly as the destination row index, so it has to match the order of the rows insertCopy
     * appended. If the destination has a WERT column, that row's WERT picks the wrapper; otherwise
     * the stored value is wrapped as a statistic.
     */
    private static void fillDstModel(
            Long histNr,
            ViewModel tplDstModel,
            int startColumn,
            AbstractColumnDesc formatCd,
            ViewContext context) {

        ViewModel valueModel = makeSrcModel("GEW_AUSW_VALUE_HIST", histNr, "", context);
        int rowNrIndex = valueModel.findColumn("ROW_NR");
        int columnNrIndex = valueModel.findColumn("COLUMN_NR");
        int doubleValueIndex = valueModel.findColumn("DOUBLE_VALUE");
        int intValueIndex = valueModel.findColumn("INT_VALUE");
        int stringValueIndex = valueModel.findColumn("STRING_VALUE");
        int wertIndex = tplDstModel.findColumn("WERT");
        int rows = valueModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            Integer rowNr = (Integer) valueModel.getValueAt(i, rowNrIndex);
            Integer columnNr = (Integer) valueModel.getValueAt(i, columnNrIndex);
            // E.g. startColumn 11 and COLUMN_NR 2 give column 13.
            int column = startColumn + columnNr;
            int row = rowNr;
            Object value = null;
            if (wertIndex != -1) {
                Integer wert = (Integer) tplDstModel.getValueAt(row, wertIndex);
                if (wert == null) {
                    // Rows whose WERT is null are skipped entirely, leaving the cell untouched.
                    continue;
                }
                switch (wert) {
                    // WERT 1 combines the string and double values into a hist value held by an
                    // MwAdapterHist.
                    case 1:
                        String rv = (String) valueModel.getValueAt(i, stringValueIndex);
                        Double bv = (Double) valueModel.getValueAt(i, doubleValueIndex);
                        Object histValue = ColumnDescEwHist.makeHistValue(rv, bv);
                        MwAdapterHist adapterHist = new MwAdapterHist();
                        adapterHist.setValue(histValue);
                        value = adapterHist;
                        break;
                    case 2:
                        value = valueModel.getValueAt(i, doubleValueIndex);
                        DoubleFormatAdapter formatAdapter = new DoubleFormatAdapter(
                                AuswFracht.DOUBLE_FORMAT_COLUMN_DESC);
                        formatAdapter.setValue(value);
                        value = formatAdapter;
                        break;
                    case 3:
                        value = valueModel.getValueAt(i, doubleValueIndex);
                        DoubleFormatAdapter fra = new DoubleFormatAdapter(
                                AuswFracht.DOUBLE_FORMAT_DESC6);
                        fra.setValue(value);
                        value = fra;
                        break;
                    // Any other WERT leaves value null, and null is then written into the cell.
                    default:
                        break;
                }
            } else {
                // The double value takes precedence; if it is null, the int value is tried, then
                // the string value, through the assignments inside the condition. If all three are
                // null, null is written.
                Object doubleValue = valueModel.getValueAt(i, doubleValueIndex);
                if (doubleValue != null) {
                    value = new StatisticAdapter(doubleValue, formatCd);
                } else if ((doubleValue = valueModel.getValueAt(i, intValueIndex)) != null
                        || (doubleValue = valueModel.getValueAt(i, stringValueIndex)) != null) {
                    value = new StatisticAdapter(doubleValue, false);
                }
            }
            tplDstModel.setValueAt(value, row, column);
        }

    }

    /**
     * Type 12 always uses 75. For types 1024 to 1027 the width is read from the spalten_breite
     * column of the table named by getParamName, falling back to 120 when no row is found. Only
     * extendGstat calls this, and it only passes type 12 or types 1024 to 1027.
     */
    private static int getColumnWidth(
            ViewContext ctx,
            Integer type,
            Long histNr) throws Exception {

        if (type == 12) {
            // Fracht
            return 75;
        }
        String sql = "select spalten_breite from " + getParamName(type) + " where hist_nr=?";
        return SqlExecutor.selectOptionalValue(
                ctx.getDataSource(),
                sql,
                Integer.class,
                histNr)
                .orElse(120);

    }

    private static String getDynamicColumn(Integer type) {

        // Type 12 gives "Einzelwerte"; every other type gives "Statistik".
        return type == 12 ? "Einzelwerte" : "Statistik";

    }

    private static ViewModel makeSrcModel(
            String viewName,
            Long histNr,
            String prefix,
            ViewContext context) {

        // The filter is prefix + "HIST_NR=" + histNr; with prefix "H." and history 42 it reads
        // "H.HIST_NR=42".
        return ViewModelGenerators.generateViewModel(
                context,
                viewName,
                prefix + "HIST_NR=" + histNr);

    }

    /**
     * Maps a type to its template view name and resets myHasMaster first. For type 98 the master
     * template is chosen only when GEW_AUSW_GKL_MA_TPL_HIST has rows for this history, and the
     * field then records that choice for open. A null or unlisted type throws.
     */
    private String getTplName(
            ViewContext ctx,
            Long histNr,
            Integer type)
            throws Exception {

        myHasMaster = false;
        if (type == null) {
            throw new Exception("BDO-Typ ist null");
        }

        switch (type) {
            case 12:
                return "OFW_AUSW_FRACHT_TPL";
            case 99:
                return "GEW_AUSW_GGWL_TPL";
            case 98:
                String ga = "GEW_AUSW_GKL_MA_TPL_HIST";
                if (hasMaster(ctx, histNr, ga)) {
                    myHasMaster = true;
                    return "GEW_AUSW_GKL_MASTER_TPL";
                } else {
                    return "GEW_AUSW_GKL_TPL";
                }
            case 1024:
                return "GEW_AUSW_GSTAT_TPL_KR";
            case 1025:
                return "GEW_AUSW_GSTAT_TPL_MR";
            case 1026:
                return "GEW_AUSW_GSTAT_TPL_PR";
            case 1027:
                return "GEW_AUSW_GSTAT_TPL_ZR";
            default:
                throw new Exception("unbekannter BDO-Typ");
        }

    }

    /**
     * Same mapping as getTplName but without touching myHasMaster, so the static openHist can use
     * it.
     */
    private static String getTplNameStatic(
            ViewContext ctx,
            Long histNr,
            Integer type)
            throws Exception {

        if (type == null) {
            throw new Exception("BDO-Typ ist null");
        }

        switch (type) {
            case 12:
                return "OFW_AUSW_FRACHT_TPL";
            case 99:
                return "GEW_AUSW_GGWL_TPL";
            case 98:
                String ga = "GEW_AUSW_GKL_MA_TPL_HIST";
                if (hasMaster(ctx, histNr, ga)) {
                    return "GEW_AUSW_GKL_MASTER_TPL";
                } else {
                    return "GEW_AUSW_GKL_TPL";
                }
            case 1024:
                return "GEW_AUSW_GSTAT_TPL_KR";
            case 1025:
                return "GEW_AUSW_GSTAT_TPL_MR";
            case 1026:
                return "GEW_AUSW_GSTAT_TPL_PR";
            case 1027:
                return "GEW_AUSW_GSTAT_TPL_ZR";
            default:
                throw new Exception("unbekannter BDO-Typ");
        }

    }

    /**
     * Only type 98 has a slave template; open calls this only when myHasMaster is true, which only
     * type 98 can set.
     */
    private static String getSlaveName(Integer type) throws Exception {

        if (type == null) {
            throw new Exception("BDO-Typ ist null");
        }

        switch (type) {
            case 98:
                return "GEW_AUSW_GKL_TPL";
            default:
                throw new Exception("unbekannter BDO-Typ");
        }

    }

    /**
     * True when the given table has at least one row for the history; the table name is
     * concatenated into the SQL and only the history number is bound.
     */
    private static boolean hasMaster(
            ViewContext ctx,
            Long histNr,
            String table)
            throws SQLException {

        String sql = "select count(*) from " + table + " where hist_nr=?";
        return SqlExecutor.selectSingleValue(ctx.getDataSource(), sql, Integer.class, histNr) != 0;

    }

    /**
     * Names the table that stores column widths; only types 1024 to 1027 have one, and any other
     * type throws.
     */
    private static String getParamName(Integer type) throws Exception {

        if (type == null) {
            throw new Exception("BDO-Typ ist null");
        }

        switch (type) {
            case 1024:
            case 1025:
            case 1026:
            case 1027:
                return "GEW_AUSW_GSTAT_HIST";
            default:
                throw new Exception("unbekannter BDO-Typ");
        }

    }

    /**
     * Sets myFormatCd from the FORMAT_NR and ANZAHL of the selected row in the detail panel linked
     * to this type. A null type, or a type without a link such as 12, gets makeCd(null, null).
     * With no selected detail row, both values stay null.
     */
    private void getFormatCd(Integer bdoTypNr) throws IOException {

        if (bdoTypNr == null) {
            myFormatCd = StatisticAdapter.makeCd(null, null);
            return;
        }

        Integer formatNr = null;
        Integer anzahl = null;

        XTabbedPane xtp = getViewPanel().getXTabbedPane();
        String linkName = null;
        switch (bdoTypNr) {
            case 98:
                linkName = "AUSW_GKL";
                break;
            case 99:
                linkName = "AUSW_GGWL";
                break;
            case 1024:
            case 1025:
            case 1026:
            case 1027:
                linkName = "AUSW_GSTAT";
                break;
            default: // Fracht (12): no statistics format
                myFormatCd = StatisticAdapter.makeCd(null, null);
                return;
        }

        ViewPanel detailPanel = xtp.getDetailPanel(linkName);
        ViewModel detailModel = detailPanel.getViewModel();
        // The detail model is bound to the current master rows, refreshed and started before its
        // selection is read, so the format comes from the detail row of the selected history.
        detailModel.setMasterRows();
        detailModel.refresh(null);
        detailPanel.start();

        int row = JTables.selectedModelRowOf(detailPanel.getJTable());
        if (row != -1) {
            formatNr = (Integer) ViewModels.getValueAt(detailModel, row, "FORMAT_NR");
            anzahl = (Integer) ViewModels.getValueAt(detailModel, row, "ANZAHL");
        }

        myFormatCd = StatisticAdapter.makeCd(formatNr, anzahl);

    }

    /**
     * Makes the generated template views use GstatHistCmdPanel as command panel and
     * AuswHistViewPanel as panel, with the sort button turned off; open and openHist cast to these
     * types.
     */
    private static final class AuswHistModifier implements ViewDescModifier {

        @Override
        public void modifyViewDesc(
                ViewContext viewContext,
                ViewDesc viewDesc) {

            viewDesc.setCmdPanelType(GstatHistCmdPanel.class.getName());
            viewDesc.setPanelType(AuswHistViewPanel.class.getName());
            viewDesc.setSortButton(false);

        }

    }

}
