/*
 * Takes a snapshot of an evaluation view into history tables and then shows it. hist checks the
 * caller's access profile and reads bdoNr from the params XML. It then builds a root history row,
 * whose HIST_NR every later row references, and copies the parameter row and the selected template
 * rows. Each cell to the right of a marker column becomes its own value row. The models are saved
 * in a fixed order before dependent rows are inserted by SQL, and a frame filtered to the new
 * HIST_NR is opened. The fields are shared state between the steps and are overwritten on every
 * hist call.
 */
package gew;

import gew.gmw.MwAdapter;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.parser.XmlIn;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SnapshotHistory;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;

public final class AuswHist implements SnapshotHistory {

    /**
     * Transient, so the logger is not part of any serialized form of this object.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Taken from the panel at the start of hist. Every model generator, keylist lookup and SQL
     * call uses it, so it must be set before any of them run.
     */
    private ViewContext context;

    /**
     * Read by parseParams and placed in the where clause of every source model, so only rows of
     * this one object are copied.
     */
    private long bdoNr;

    private String myViewName;

    private ViewModel myViewModel;

    private ViewModel myDstRootModel;

    private ViewModel myDstParamModel;

    private ViewModel myDstMasterTplModel;

    private ViewModel myDstTplModel;

    private ViewModel myValueModel;

    /**
     * Read from the root model right after its row is inserted, not assigned here. Every other
     * history row and the final frame filter use it.
     */
    private Object myHistNr;

    /**
     * Caches label to keylist value for KR views. Only non-null results are stored, so a failed
     * lookup is retried for the next cell with the same label.
     */
    private Map<String, Object> myKrTable;

    private Map<String, Object> myMrTable;

    private Map<String, Object> myPrTable;

    private Keylist myKrKeylist;

    /**
     * Loaded lazily on the first PR key lookup and reused for later labels.
     */
    private Keylist myMediumKeylist;

    private String histBem;

    /**
     * Has effect only if called before hist, because histRoot writes this text into
     * HIST_BEMERKUNG.
     */
    public void setHistBemerkung(final String histBemerkung) {
        this.histBem = histBemerkung;
    }

    @Override
    public void hist(
            final ViewPanel viewPanel,
            final int[] selected,
            final String params,
            final Date currentDate,
            final Integer benutzerNr,
            final Set<String> recordedKeys,
            final boolean commit
    ) throws Exception {
        final String accessProfile=ViewContexts.getAccessProfileFor(viewPanel.getViewContext());
        // Only the four listed profiles may continue. Any other profile gets an error dialog, and
        // the method returns before anything is built or written.
        if (!"1".equals(accessProfile)&&!"3".equals(accessProfile)&&!"2".equals(accessProfile)&&!String.valueOf(101).equals(accessProfile))
        {
            JOptionPane.showMessageDialog(Global.getMainFrame(), 
                  "Kein Berechtigung zur Historisierung!",
                  "Zugriffskontrolle", 
                  JOptionPane.ERROR_MESSAGE);
            return;
        }
        context = viewPanel.getViewContext();
        parseParams(params);
        myViewName = viewPanel.getViewDesc().getViewName();
        myViewModel = viewPanel.getViewModel();
        // histRoot must run first, because it fills myHistNr, which the params, static and dynamic
        // steps all write into their rows.
        histRoot(currentDate, benutzerNr);
        histParams();
        histStaticData(selected);
        histDynamicData(selected);
        // The models are saved before histDependentData, because its SQL selects the saved
        // gew_ausw_ggwl_tpl_hist rows by hist_nr. The master model exists only in the
        // master-detail case.
        myDstRootModel.save(false);
        myDstParamModel.save(false);
        if (myDstMasterTplModel != null) {
            myDstMasterTplModel.save(false);
        }
        myDstTplModel.save(false);
        myValueModel.save(false);
        histDependentData();
        // Commit is called only on the value model, and only when the caller asks for it.
        if (commit) {
            myValueModel.commit();
        }
        openViewFrame();
    }

    private void openViewFrame() {
        
        final ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
        vfg.viewName(myDstRootModel.getViewDesc().getViewName());
        // Turns off first-row selection in the opened frame; the where clause below then limits it
        // to the rows of the new snapshot.
        vfg.viewModifier((viewContext, viewDesc)->viewDesc.setSelectFirst(false));
        vfg.andWhere("H.HIST_NR = "+myHistNr);
        final ViewFrame viewFrame=vfg.generateViewFrame();
        viewFrame.setVisible(true);
    }

    private void histRoot(final Date currentDate, final Integer benutzerNr) {

        // A noData model starts empty, so the inserted row is row 0, which all the root accesses
        // below use.
        myDstRootModel = makeDstViewModel("gew_auswertung_hist");
        myDstRootModel.insertRow();
        myHistNr = getValue(myDstRootModel, 0, "HIST_NR");
        // historisierungs stammdaten füllen
        setValue(myDstRootModel, currentDate, 0, "HIST_DATUM");
        setValue(myDstRootModel, benutzerNr, 0, "HIST_BENUTZER_NR");
        setValue(myDstRootModel,histBem,0,"HIST_BEMERKUNG");

        // basisdaten nach historisierung kopieren
        String viewName = getSrcRootViewName();
        ViewModel srcRootModel = makeSrcViewModel(viewName, "B.");
        // Copy matches columns by name, so BDO_TYP_NR is also copied from the source here and must
        // be replaced afterwards.
        copy(srcRootModel, 0, myDstRootModel, 0);

        // Bdo_typ ist in src und dst unterschiedlich
        Object bdoTypNr = getValue(myDstRootModel, 0, "BDO_TYP_NR");
        // getBdoTyp returns a fixed number per known view name and falls back to the copied value
        // for any other view.
        setValue(myDstRootModel, getBdoTyp(bdoTypNr), 0, "BDO_TYP_NR");
    }

    private void histParams() {

        // parameter der auswertung nach historisierung kopieren
        String viewName = getDstParamViewName();
        myDstParamModel = makeDstViewModel(viewName);
        myDstParamModel.insertRow();
        // HIST_NR is set first; copy then fills every other column whose name also exists in the
        // source parameter view.
        setValue(myDstParamModel, myHistNr, 0, "HIST_NR");
        viewName = getSrcParamViewName();
        // The prefix is the table alias in the where clause, here A. for parameter views and B.
        // for root views.
        ViewModel srcParamModel = makeSrcViewModel(viewName, "A.");
        copy(srcParamModel, 0, myDstParamModel, 0);
    }

    private void histStaticData(int[] selected) throws Exception {

        String viewName = getDstTplViewName();
        // Master-detail views store master rows and detail rows in two history tables; every other
        // view has a single template table.
        if ("GEW_AUSW_GKL_MASTER_TPL_HIST".equals(viewName)) {
            // collect data from master table of master detail view
            myDstMasterTplModel = makeDstViewModel(viewName);
            copyRows(myDstMasterTplModel, selected);
            // collect data from detail table of master detail view
            String slaveViewName = getSlaveTplViewName();
            myDstTplModel = makeDstViewModel(slaveViewName);
            // All master rows are selected for a moment, so the detail panel refreshes to show
            // details of every master row and not just the selected ones.
            final ViewPanel parent = myViewModel.getViewPanel();
            parent.saveSelection();
            parent.getJTable().selectAll();
            final TabbedViewPanel tvp = parent.getTabbedViewPanel();
            final ViewPanel slavePanel = tvp.getPanel(0);
            final ViewModel save = myViewModel;
            // copyRows reads from myViewModel, so the field is swapped to the detail model. A null
            // selection copies all its rows, and the detail rows get ROW_NR 0 to n-1 across the
            // whole detail list.
            myViewModel = slavePanel.getViewModel();
            myViewModel.setMasterRows();
            myViewModel.refresh(null);
            copyRows(myDstTplModel, null);
            // The master model, the master selection and the detail refresh are all restored, so
            // the panel ends up as it was before.
            myViewModel = save;
            parent.restoreSelection();
            myViewModel.setMasterRows();
            myViewModel.refresh(null);
        } else {
            // gew_ausw_gstat_tpl_hist, gew_ausw_ggwl_tpl_hist, gew_ausw_gkl_tpl_hist, ofw_ausw_fracht_tpl_hist
            myDstTplModel = makeDstViewModel(viewName);
            copyRows(myDstTplModel, selected);
        }
    }

    private void histDynamicData(int[] selected) {

        // dynamischen teil der gewählten zeilen nach historisierung kopieren
        myValueModel = makeDstViewModel("GEW_AUSW_VALUE_HIST");
        // Only the columns to the right of the marker column are dynamic. Example: marker at index
        // 3 with 6 columns and 2 selected rows gives cells 4 and 5 per row, so four value rows
        // with COLUMN_NR 0 and 1 and ROW_NR 0 and 1.
        int stColumn = myViewModel.findColumn(getDynamicColumn());
        if (stColumn == -1) {
            return;
        }
        int histNrIndex = myValueModel.findColumn("HIST_NR");
        int rowNrIndex = myValueModel.findColumn("ROW_NR");
        int columnNrIndex = myValueModel.findColumn("COLUMN_NR");
        int labelIndex = myValueModel.findColumn("LABEL");
        int keyIndex = myValueModel.findColumn("KEY");
        int doubleValueIndex = myValueModel.findColumn("DOUBLE_VALUE");
        int integerValueIndex = myValueModel.findColumn("INT_VALUE");
        int stringValueIndex = myValueModel.findColumn("STRING_VALUE");
        int columns = myViewModel.getColumnCount();
        for (int i = 0; i < selected.length; i++) {
            final int row = selected[i];
            for (int k = stColumn + 1; k < columns; k++) {
                final int newRow = myValueModel.insertRow();
                myValueModel.setValueAt(myHistNr, newRow, histNrIndex);
                myValueModel.setValueAt(i, newRow, rowNrIndex); // ROW_NR of the row's copy (copyRows)
                myValueModel.setValueAt(k - (stColumn + 1), newRow, columnNrIndex);
                final String label = myViewModel.getColumnDesc(k).columnLabel;
                myValueModel.setValueAt(label, newRow, labelIndex);
                // The KEY column is optional in the value view, so it is written only when
                // present.
                if (keyIndex != -1) {
                    myValueModel.setValueAt(getKey(label), newRow, keyIndex);
                }
                Object value = myViewModel.getValueAt(row, k);
                // For MwAdapter cells the numeric calculation value goes to DOUBLE_VALUE, and the
                // rendered form is then checked below. A rendered String therefore also lands in
                // STRING_VALUE on the same row.
                if (value instanceof MwAdapter) {
                    final AbstractColumnDesc cd = ((MwAdapter) value).getColumnDesc();
                    myValueModel.setValueAt(((MwAdapter) value).getValueForCalc(), newRow, doubleValueIndex);
                    value = cd.getRenderedValue(null, -1, ((MwAdapter) value).getValue());
                } else if (value instanceof ValueAdapter) {
                    value = ((ValueAdapter) value).getValue();
                }
                // Values of any other type, including null, leave all three value columns empty.
                if (value instanceof Double) {
                    myValueModel.setValueAt(value, newRow, doubleValueIndex);
                } else if (value instanceof Integer) {
                    myValueModel.setValueAt(value, newRow, integerValueIndex);
                } else if (value instanceof String) {
                    myValueModel.setValueAt(value, newRow, stringValueIndex);
                }
            }
        }
    }

    private Object getKey(final String label) {
        // Only the KR, MR and PR statistic views produce keys; every other view stores null in
        // KEY.
        switch (myViewName) {
            case "GEW_AUSW_GSTAT_TPL_KR":
                return getKrKey(label);
            case "GEW_AUSW_GSTAT_TPL_MR":
                return getMrKey(label);
            case "GEW_AUSW_GSTAT_TPL_PR":
                return getPrKey(label);
            default:
                return null;
        }
    }

    private Object getKrKey(String label) {
        if (myKrTable == null) {
            myKrTable = new HashMap<>();
        }
        Object result = myKrTable.get(label);
        if (result == null) {
            if (myKrKeylist == null) {
                // The keylist is fetched once and kept for later cells; the label is passed to
                // getValue to find the stored key.
                myKrKeylist = context.getInstance(KeylistManager.class).getKeylist("GEW_SL_AUSW_STATISTIK");
            }
            result = myKrKeylist.getValue(label);
            if (result != null) {
                myKrTable.put(label, result);
            }
        }
        return result;
    }

    private Object getMrKey(final String label) {
        if (myMrTable == null) {
            myMrTable = new HashMap<>();
        }
        Object mstNr = myMrTable.get(label);
        if (mstNr == null) {
            // Takes the first whitespace-separated token that parses as a Long. Example: "Station
            // 123 Nord" gives 123. A label with no numeric token gives null, which is not cached.
            final StringTokenizer tokenizer = new StringTokenizer(label);
            while (tokenizer.hasMoreTokens()) {
                try {
                    mstNr = Long.valueOf(tokenizer.nextToken());
                } catch (NumberFormatException exc) {
                    logger.debug("",exc);
                    continue;
                }
                break;
            }
            if (mstNr != null) {
                myMrTable.put(label, mstNr);
            }
            return mstNr;
        }
        return mstNr;
    }

    private Object getPrKey(final String label) {
        if (myPrTable == null) {
            myPrTable = new HashMap<>();
        }
        Object result = myPrTable.get(label);
        if (result == null) {

            // benötigte keylisten und tabellen initialisieren
            if (myMediumKeylist == null) {
                myMediumKeylist = Medium.getKeylist(context);
            }
            // The label must hold at least two tokens, medium and parameter short name; otherwise
            // nextToken throws NoSuchElementException.
            final StringTokenizer tokenizer = new StringTokenizer(label);
            final String medium = tokenizer.nextToken();
            final String param = tokenizer.nextToken();
            // nummern des mediums und des parameters bestimmen
            final Object mediumNr = myMediumKeylist.getKey(medium);
            if (mediumNr != null) {
                final Object paramNr = getParamNr(param);
                if (paramNr != null) {
                    // Both numbers must resolve; for example medium 2 and parameter 15 give
                    // "2/15". If either is missing, null is returned and nothing is cached.
                    result = mediumNr + "/" + paramNr;
                    myPrTable.put(label, result);
                }
            }
        }
        return result;
    }

    private Object getParamNr(String kurzname) {
        final String sql = "select parameter_nr from gew_parameter where kurzname=?";
        try {
            // A missing row yields null through the Optional. An SQLException is logged at debug
            // level and also yields null, so a lookup failure only leaves KEY empty.
            return SqlExecutor.selectOptionalValue(context, sql, Long.class, kurzname).orElse(null);
        } catch (SQLException exc) {
            logger.debug("",exc);
            return null;
        }
    }

    private void histDependentData() throws SQLException {

        // zugeordnete owk's kopieren (bei gew_ausw_ggwl)
        if ("GEW_AUSW_GGWL_TPL".equals(myViewName)) {
            // Runs only for GGWL views. It copies the OWK assignments of every mst_nr in the saved
            // history rows, and distinct collapses duplicates when one mst_nr appears in several
            // rows. Both placeholders receive myHistNr.
            final String sql = "insert into GEW_ZT_OWK_MST_HIST" +
                    "(hist_nr,mst_nr,owk_nr,prozent_anteil,sortierung)" +
                    "select distinct ? hist_nr,h.mst_nr,zt.owk_nr,zt.prozent_anteil,zt.sortierung from gew_ausw_ggwl_tpl_hist h,gew_zt_owk_mst zt " +
                    "where h.mst_nr=zt.mst_nr and h.hist_nr=?";
            SqlExecutor.executeCmd(context,sql,myHistNr, myHistNr);
        }
    }

    /**
     * Looks the column up by name on every call; the result comes straight from the model at that
     * row.
     */
    private static Object getValue(ViewModel model,int row,String columnName) {
        int column=model.findColumn(columnName);
        return model.getValueAt(row, column);
    }

    private static void setValue(ViewModel model,Object value,int row,String columnName) {
        int column=model.findColumn(columnName);
        model.setValueAt(value, row, column);
    }

    private static void copy(ViewModel src,int srcRow,ViewModel dst,int dstRow) {
        int columns=src.getColumnCount();
        for (int k=0;k<columns;k++) {
            String columnName=src.getColumnName(k);
            // Columns that the destination lacks are skipped, so source and destination views need
            // only share the column names that should be copied.
            int dstIndex=dst.findColumn(columnName);
            if (dstIndex==-1) {
                continue;
            }
            Object value=src.getValueAt(srcRow, k);
            // A ValueAdapter with a null value becomes null. For a string destination column the
            // value is formatted by the source column description; otherwise the adapter object
            // itself is stored unchanged.
            if (value instanceof ValueAdapter) {
                Object v=((ValueAdapter)value).getValue();
                if (v!=null) {
                    if (dst.getColumnDesc(dstIndex) instanceof ColumnDescString) {
                        @SuppressWarnings("rawtypes")
                        final AbstractColumnDesc cd=((ValueAdapter)value).getColumnDesc();
                        v=cd.formatValue(v);
                        value = v;
                    }
                } else {
                    value=null;
                }
            }
            dst.setValueAt(value, dstRow, dstIndex);
        }
    }

    /**
     * ROW_NR is the position in the selection, not the source row index. Example: selected {5, 9}
     * gives ROW_NR 0 and 1, which matches the ROW_NR that histDynamicData writes for the same
     * rows.
     */
    private void copyRows(ViewModel dst, int []selected) {
        int histNrIndex=dst.findColumn("HIST_NR");
        int rowNrIndex=dst.findColumn("ROW_NR");
        int newRow;
        if(selected != null ) {
            for (int i=0;i<selected.length;i++) {
                newRow=dst.insertRow();
                dst.setValueAt(myHistNr, newRow, histNrIndex);
                dst.setValueAt(i, newRow, rowNrIndex);
                copy(myViewModel,selected[i],dst,newRow);
            }
        }
        else {
            int rows = myViewModel.getRowCount();
            for (int i = 0; i < rows; i++) {
                newRow = dst.insertRow();
                dst.setValueAt(myHistNr, newRow, histNrIndex);
                dst.setValueAt(i, newRow, rowNrIndex);
                copy(myViewModel, i, dst, newRow);
            }
        }
    }

    private void parseParams(String params) {
        // params must start with a bdoNr tag, or IllegalArgumentException is thrown. Non-numeric
        // contents make Long.parseLong throw NumberFormatException, and both happen before any
        // model is built.
        final XmlIn in=new XmlIn(params);
        if (!in.checkStartTag("bdoNr")) {
            throw new IllegalArgumentException("missing tag <bdoNr>: "+params);
        }
        String nr=in.readContents();
        bdoNr = Long.parseLong(nr);
    }

    private ViewModel makeDstViewModel(String viewName) {
        // Builds an empty model that is used only for inserting new history rows.
        return ViewModelGenerator.generator(context).viewName(viewName).noData().generateViewModel();
    }

    private ViewModel makeSrcViewModel(String viewName, String prefix) {
        // Loads the source rows of the current object only, by appending a BDO_NR condition to the
        // given table alias.
        return ViewModelGenerator.generator(context).viewName(viewName).andWhere(prefix + "BDO_NR=" + bdoNr).generateViewModel();
    }

    private String getSrcRootViewName() {
        // Maps the panel's template view to its evaluation root view; an unknown view name gives
        // null.
        switch (myViewName) {
            case "GEW_AUSW_GSTAT_TPL_KR":
            case "GEW_AUSW_GSTAT_TPL_MR":
            case "GEW_AUSW_GSTAT_TPL_PR":
            case "GEW_AUSW_GSTAT_TPL_ZR":
                return "gew_auswertung_gstat";
            case "GEW_AUSW_GGWL_TPL":
                return "gew_auswertung_ggwl";
            case "GEW_AUSW_GKL_TPL":
            case "GEW_AUSW_GKL_MASTER_TPL":
                return "gew_auswertung_gkl";
            case "OFW_AUSW_FRACHT_TPL":
                return "ofw_auswertung_fracht";
        }
        return null;
    }

    private String getSrcParamViewName() {
        switch (myViewName) {
            case "GEW_AUSW_GSTAT_TPL_KR":
            case "GEW_AUSW_GSTAT_TPL_MR":
            case "GEW_AUSW_GSTAT_TPL_PR":
            case "GEW_AUSW_GSTAT_TPL_ZR":
                return "GEW_AUSW_GSTAT";
            case "GEW_AUSW_GGWL_TPL":
                return "GEW_AUSW_GGWL";
            case "GEW_AUSW_GKL_TPL":
            case "GEW_AUSW_GKL_MASTER_TPL":
                return "GEW_AUSW_GKL";
            case "OFW_AUSW_FRACHT_TPL":
                return "OFW_AUSW_FRACHT";
        }
        return null;
    }

    private Object getBdoTyp(Object bdoTypNr) {
        switch (myViewName) {
            case "GEW_AUSW_GSTAT_TPL_KR":
                return 1024;
            case "GEW_AUSW_GSTAT_TPL_MR":
                return 1025;
            case "GEW_AUSW_GSTAT_TPL_PR":
                return 1026;
            case "GEW_AUSW_GSTAT_TPL_ZR":
                return 1027;
            case "GEW_AUSW_GGWL_TPL":
                return 99;
            case "GEW_AUSW_GKL_TPL":
            case "GEW_AUSW_GKL_MASTER_TPL":
                return 98;
            case "OFW_AUSW_FRACHT_TPL":
                return 12;
        }
        return bdoTypNr;
    }

    private String getDynamicColumn() {
        // Names the marker column after which the dynamic columns start: "Einzelwerte" for the
        // freight view, "Statistik" for all others.
        return "OFW_AUSW_FRACHT_TPL".equals(myViewName) ? "Einzelwerte" : "Statistik";
    }

    private String getDstParamViewName() {
        // Example: GEW_AUSW_GKL becomes GEW_AUSW_GKL_HIST; an unknown view yields "null_HIST"
        // through string concatenation.
        return getSrcParamViewName() + "_HIST";
    }

    private String getDstTplViewName() {
        return myViewName + "_HIST";
    }

    private String getSlaveTplViewName() {
        // Only the GKL master view has a detail history table; the result is used only in the
        // master branch of histStaticData.
        return "GEW_AUSW_GKL_MASTER_TPL".equals(myViewName) ? "GEW_AUSW_GKL_TPL_HIST" : null;
    }

    /**
     * Gives the HIST_NR of the latest hist run that got past the access check, or null if there
     * has been none.
     */
    public Object getHistNr() {
        return myHistNr;
    }
}
