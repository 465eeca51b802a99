/*
 * Adds a row of command buttons under a table of combined samples: check sample counts, join
 * per-kind results, take over data from the BIOLOGIE tab, and export measurement values. Button
 * enablement follows the table selection through valueChanged, which uses checkRefresh for refresh
 * and canExport for export. Each handler stores a message prefix in praefix, then works through
 * the selected rows. Notes go into each row's HINWEISE and HIN columns through reportHinweis, and
 * a dialog reports the overall result. Joining exists only for the GEQUA system type, and the
 * numbered labels give that type's step order.
 */
package was.phylib;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.collections.impl.block.factory.Functions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioConstants;
import was.bio.CmdPanelProbe;
import was.bio.PhylibHelpers;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * Registers itself on its own table's selection model, so selection changes re-run the refresh and
 * export enablement rules.
 */
public final class CmdPanelExport extends AbstractCmdPanel implements ListSelectionListener {


    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelExport.class);

    /**
     * The three labels are fixed once, at class load, from the configured system type. For GEQUA
     * they carry step numbers 1, 3 and 4, with JOIN_TEXT as step 2.
     */
    private static final String CHECK_TEXT = XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA ?
            "1. TK Anzahl pr\u00fcfen" : "M&P-Zuordnungen pr\u00fcfen";

    private static final String REFRESH_TEXT = XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA ?
            "3. Physiografie-Daten \u00fcbernehmen" : "Physiografie-Daten \u00fcbernehmen";

    private static final String EXPORT_TEXT = XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA ?
            "4. MuP-Export"  : "M&P-Export";

    private static final String JOIN_TEXT = "2. TK-Ergebnisse zusammenf\u00fchren";

    /**
     * The HTML wrapper lets the confirm dialog break the question at the br tag.
     */
    private static final String EXPORT_QUESTION = "<html>Sollen die Messwerte f\u00fcr den Export"
            + " nach Phylib<br>in \"M&P-Messwerte\" bereitgestellt werden?</html>";

    /**
     * View names passed to the export helpers alongside the measurement model and the copied
     * master rows.
     */
    public static final String KOMBI_PROBEN_VIEW_NAME = "GEW_KOMBI_PROBE";
    private static final String MESSWERT_VIEW_NAME = "OFW_MW_PHYLIB";

    /**
     * Integer bit field that canExport masks and isFl passes to BioConstants.
     */
    private static final String MST_TYP_COLUMN = "M_MST_TYP";

    /**
     * Column names copied by copy from row 0 of the result source to row 0 of the destination, so
     * each name must exist in both models.
     */
    private static final String[] MP_COPY_COLUMNS = new String[]{
            "RI", "M_M", "Q_GES", "QE_GES", "ANTEIL_ARTEN",
            "QEM_GES", "N_MP", "N_SE_M", "H_S", "E",
            "MS", "RA",
            "KLASSE_MP", "KLASSE_MP_DEC", "MP_SICHER",
            "MV_BEGR_NR", "BEARBEITER_MP", "BEM_MP", "ERL_MP",
            "WRRL_TYP_NR", "REGION_NR", "MP_CODE", "MV_BEGR_NR", "HP_DOMINANZ"
    };
    /**
     * Same copy rule as MP_COPY_COLUMNS, used by copyPb.
     */
    private static final String[] PB_COPY_COLUMNS = new String[]{
            "BI", "M_PH", "S_QH", "N_PH",
            "KLASSE_PB", "KLASSE_PB_DEC", "PB_SICHER", "BEARBEITER_PB", "BEM_PB", "ERL_PB",
            "WRRL_TYP_NR", "REGION_NR", "PB_CODE"
    };
    /**
     * Same copy rule as MP_COPY_COLUMNS, used by copyDm.
     */
    private static final String[] DM_COPY_COLUMNS = new String[]{
            "DI_FG", "S_RA_OHNE", "S_RA", "M_ASR", "SI", "M_SI", "TI", "M_TI",
            "S_V", "H", "D_SUM",
            "RLI", "ANTEIL_AEROPHIL",
            "ANTEIL_PLANKTISCH_DM", "SUM_GATT", "DM_MASSEN", "RAS_KLASSE", "SAPROBIE_KLASSE", "TROPHIE_KLASSE",
            "KLASSE_DM", "KLASSE_DM_DEC", "DM_SICHER", "BEARBEITER_DM", "BEM_DM", "ERL_DM", "WRRL_TYP_NR", "REGION_NR",
            "DM_CODE"
    };

    /**
     * Set only by parseParams. At most one of fl and st can be true, because the parameter is
     * compared with two different literals. When both are false, canExport uses its mixed-type
     * rule.
     */
    private boolean fl;
    private boolean st;

    private JButton checkButton;
    private JButton refreshButton;
    private JButton exportButton;
    private JButton joinButton;

    /**
     * Cached column index of ACCESS_CTRL. -2 means not looked up yet, and -1 is treated by
     * checkRefresh as column absent.
     */
    private int accessCtrlIndex = -2;

    /**
     * Written by each button handler before its action runs, then used as the lead text in the
     * notes of doJoin and check.
     */
    private String praefix = "";

    /**
     * Generated on the first check call and reused afterwards; each row only refreshes it with a
     * new filter.
     */
    private ViewModel myCheckModel;

    /**
     * Built on the first export and kept, so later exports reuse the same configured file dialog.
     */
    private ExportFileDialog myExportFileDialog;

    /**
     * parse the parameters and set fl/st
     * @param params the params
     */
    @Override
    public void parseParams(Object params) {
        // The parameter must be a String or null. Null leaves both flags false, because equals is
        // called on the literal.
        String str = (String)params;
        fl = "fl".equals(str);
        st = "st".equals(str);
    }

    @Override
    public void init() {

        // Read-only views get no buttons and no selection listener; init stops here before
        // creating anything.
        if (!getViewPanel().getViewDesc().isEditable()) {
            return;
        }

        final JPanel buttonPanel = new JPanel();

        this.refreshButton = new XJButton(REFRESH_TEXT);
        // The view is editable at this point, so this starts enabled. The real state is set
        // moments later by valueChanged(null).
        this.refreshButton.setEnabled(getViewPanel().getViewDesc().isEditable());
        // A failing refresh is reported through Global.err and does not propagate out of the
        // listener.
        this.refreshButton.addActionListener(event -> {
            try {
                this.praefix = REFRESH_TEXT;
                doRefresh();
            } catch (IOException exc) {
                Global.err(getViewContext(), REFRESH_TEXT + " fehlgeschlagen", exc);
            }
        });

        this.exportButton = new XJButton(EXPORT_TEXT);
        this.exportButton.setEnabled(getViewPanel().getViewDesc().isEditable());

        this.exportButton.addActionListener(event -> {
            this.praefix = EXPORT_TEXT + ": ";
            doExport();
        });

        // The join action is created only for GEQUA. For other system types joinButton stays null
        // and is never added to the panel.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            Action joinAction = new AbstractAction(JOIN_TEXT) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(final ActionEvent event) {
                    try {
                        praefix = JOIN_TEXT;
                        doJoin();
                    } catch (final Exception exc) {
                        Global.err(getViewContext(), "can't join results", exc);
                    }
                }
            };

            this.joinButton = new XJButton(joinAction);
            if (getViewPanel().getViewDesc().isEditable()) {
                // Also registers the action with the panel's action handler, so it can be
                // triggered there besides through the button.
                getViewPanel().getActionHandler().add(joinAction, 64);
            }
            else {
                this.joinButton.setEnabled(false);
            }

        }

        // Registered the same way as the join action, so the check can also be started through the
        // action handler.
        Action checkAction = new AbstractAction(CHECK_TEXT) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                praefix = CHECK_TEXT;
                doCheck();
            }
        };

        this.checkButton = new XJButton(checkAction);
        if (getViewPanel().getViewDesc().isEditable()) {
            getViewPanel().getActionHandler().add(checkAction, 64);
        }
        else {
            this.checkButton.setEnabled(false);
        }

        // The listener is added first, then valueChanged(null) sets the initial button states. A
        // null event passes the adjusting guard.
        getViewPanel().getJTable().getSelectionModel().addListSelectionListener(this);
        valueChanged(null);

        buttonPanel.add(this.checkButton);
        // Buttons are added in step order: check, join when present, refresh, export.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {
            buttonPanel.add(this.joinButton);
        }
        buttonPanel.add(this.refreshButton);
        buttonPanel.add(this.exportButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    @Override
    public void valueChanged(final ListSelectionEvent evt) {

        // Ignores intermediate events while a selection is still being dragged. Only the final
        // event, or the null from init, recomputes the buttons.
        if ((evt != null) && evt.getValueIsAdjusting()) {
            return;
        }

        // Model row indices are used, so a sorted or filtered table still maps to the right model
        // rows.
        int[] selectedRows = JTables.selectedModelRowsOf(getViewPanel().getJTable());

        // The length test comes first, and && short-circuits. So checkRefresh and canExport never
        // see an empty selection, and canExport can read selected[0] safely.
        refreshButton.setEnabled((selectedRows.length != 0) && checkRefresh(selectedRows));

        exportButton.setEnabled((selectedRows.length != 0) && canExport(getViewPanel().getViewModel(), selectedRows));
    }

    /**
     * Returns true when the view has no ACCESS_CTRL column. Otherwise every selected row's
     * ACCESS_CTRL cell must be editable. The column index is looked up once and cached.
     */
    private boolean checkRefresh(final int[] selected) {
        // Sets the button enabled as a side effect; valueChanged then overwrites it with this
        // method's result.
        refreshButton.setEnabled(true);
        ViewModel viewModel = getViewPanel().getViewModel();
        if (accessCtrlIndex == -2) {
            accessCtrlIndex = viewModel.findColumn("ACCESS_CTRL");
        }
        if (accessCtrlIndex == -1) {
            return true;
        }
        return Arrays.stream(selected).allMatch(rowIndex -> viewModel.isCellEditable(rowIndex, accessCtrlIndex));
    }

    /**
     * With fl or st set, every selected row needs a non-null type that shares at least one bit
     * with that mode's mask. Without either, every row must agree with the first row on whether
     * bits 0x180 are set. Example in fl mode: type 128 gives 128 & 384 = 128, so it passes; in st
     * mode 128 & 12288 = 0, so it fails.
     */
    private boolean canExport(final ViewModel viewModel, final int[] selected) {
        if (this.fl || this.st) {
            // 384 equals 0x180, so fl mode tests the same bits that the mixed rule below compares.
            var mstTypeToCheck = this.fl ? 384 : 12288;
            return Arrays.stream(selected)
                    .mapToObj(rowIndex -> ViewModels.getValueAt(viewModel, rowIndex, MST_TYP_COLUMN, Integer.class))
                    .noneMatch(mstTyp -> mstTyp == null || (mstTyp & mstTypeToCheck) == 0);
        }
        // A null type in the first row disables export at once. A null in any other row fails the
        // noneMatch test.
        var firstMstTyp = ViewModels.getValueAt(viewModel, selected[0], MST_TYP_COLUMN, Integer.class);
        if (firstMstTyp == null) {
            return false;
        }
        // Example: a first type of 256 gives firstFl true. A later row with type 4 gives 4 & 0x180
        // = 0, which mismatches, so export is disabled.
        var firstFl = (firstMstTyp & 0x180) != 0;
        return Arrays.stream(selected)
                .mapToObj(rowIndex -> ViewModels.getValueAt(viewModel, rowIndex, MST_TYP_COLUMN, Integer.class))
                .noneMatch(mstTyp -> mstTyp == null || firstFl !=  ((mstTyp & 0x180) != 0));
    }

    /**
     * Runs refresh once per selected row, selecting that row alone first so the BIOLOGIE detail
     * model reloads for it. Afterwards it shows one summary dialog and puts back the user's
     * selection.
     */
    void doRefresh() throws IOException {
        getViewPanel().saveSelection();

        TabbedViewPanel tabbedPanel = getViewPanel().getTabbedViewPanel();
        ViewPanel biologiePanel = tabbedPanel.getViewPanel(tabbedPanel.getIndex("BIOLOGIE"));
        ViewModel biologieModel = biologiePanel.getViewModel();

        // These are view indices. Each one selects its table row directly and is converted to a
        // model index before being passed to refresh.
        int[] selected = getViewPanel().getJTable().getSelectedRows();

        ViewModel model = getViewPanel().getViewModel();
        JTable table = getViewPanel().getJTable();
        boolean hin = false;
        for (int row : selected) {
            table.setRowSelectionInterval(row, row);
            // hin becomes true once any row reports a note, and later rows cannot reset it.
            if (refresh(model, biologieModel, getViewPanel().getJTable().convertRowIndexToModel(row))) {
                hin = true;
            }
        }
        String hinweisMsg = hin ? "Bitte Hinweise beachten!"
                                : "Keine Hinweise!";
        NotifyDialog.open(Global.getMainFrame(), REFRESH_TEXT, "Physiografie-Daten wurden \u00fcbernommen: " + hinweisMsg,
                getViewPanel().getComponent());
        // Clearing before restoring removes the single-row selection left by the loop, so only the
        // saved selection comes back.
        getViewPanel().clearSelection();
        getViewPanel().restoreSelection();
    }

    /**
     * Clears the row's old notes, reloads the detail model, and aggregates the detail rows that
     * have a PN_NR and pass the 516 mask. It writes first values and averages into the master row,
     * then checks the same detail rows for consistency. Returns true when a note was added. If the
     * detail model is empty it returns false after only clearing the notes.
     */
    private static boolean refresh(final ViewModel model, final ViewModel detailModel, final int row) throws IOException {
        Object hinweiseValue = ViewModels.getValueAt(model, row, "HINWEISE");
        if (hinweiseValue != null) {
            ViewModels.setValueAt(model, null, row, "HINWEISE");
        }
        // The HIN cell must hold a non-null Boolean, because it is unboxed here.
        Boolean hinweiseFlag = (Boolean) ViewModels.getValueAt(model, row, "HIN", Boolean.class);
        if (hinweiseFlag) {
            ViewModels.setValueAt(model, Boolean.FALSE, row, "HIN");
        }

        detailModel.setMasterRows();
        detailModel.refresh(null);
        int rows = detailModel.getRowCount();
        if (rows == 0) {
            return false;
        }

        Object mpFirst = null;
        Object mvBegrNrFirst = null;
        Object hpUsrDominanzFirst = null;

        double gesDeckGrad = 0d;
        int gesDeckGradCount = 0;
        double vegGrenze = 0d;
        int vegGrenzeCount = 0;
        boolean vegGrenzePlausi = true;
        boolean wsSchwankung = false;
        boolean mpFlag = false;

        // The master row's type decides whether the FL_ or ST_ variants of MV_BEGR_NR and
        // MP_VEROEDUNG are read from the detail rows.
        final String prefix = isFl(model, row) ? "FL_" : "ST_";

        int detailBegrNrIndex = detailModel.findColumn(prefix + "MV_BEGR_NR");
        int detailVeroedungIndex = detailModel.findColumn(prefix + "MP_VEROEDUNG");
        int detailMBiokomponenteIndex = detailModel.findColumn("M_BIOKOMPONENTE");
        int detailGesDeckGradIndex = detailModel.findColumn("GES_DECK_GRAD");
        int detailPnNrIndex = detailModel.findColumn("PN_NR");
        int detailVegGrenzeIndex = detailModel.findColumn("VEG_GRENZE");
        int detailVegGrenzePlausiIndex = detailModel.findColumn("VEG_GRENZE_PLAUSI");
        int detailWsSchwankungIndex = detailModel.findColumn("WS_SCHWANKUNG");
        int detailHpUsrDominanzIndex = detailModel.findColumn("HP_USR_DOMINANZ");

        // First pass: collect the first non-null values and the sums and counts for the averages.
        for (int r = 0; r != rows; ++r) {

            Object pnNr = detailModel.getValueAt(r, detailPnNrIndex);
            if (pnNr == null) {
                continue;
            }
            Object bioKomponente = detailModel.getValueAt(r, detailMBiokomponenteIndex);
            // checkBk also accepts a null component, so detail rows without one are included. A
            // component of 4 passes (4 & 516 = 4), while 128 is skipped (128 & 516 = 0).
            if (checkBk(bioKomponente, 516/*4 + 512*/)) {

                mpFlag = true;
                if (mpFirst == null) {
                    mpFirst = detailModel.getValueAt(r, detailVeroedungIndex);
                }
                if (mvBegrNrFirst == null) {
                    mvBegrNrFirst = detailModel.getValueAt(r, detailBegrNrIndex);
                }
                // Null coverage values are skipped in both sum and count. Example: 40.0, null and
                // 60.0 give a sum of 100.0 over a count of 2, which averages to 50.0.
                Double deckungsGrad = (Double)detailModel.getValueAt(r, detailGesDeckGradIndex);
                if (deckungsGrad != null) {
                    gesDeckGrad += deckungsGrad;
                    ++gesDeckGradCount;
                }
                Double vegetationsGrenze = (Double)detailModel.getValueAt(r, detailVegGrenzeIndex);
                if (vegetationsGrenze != null) {
                    vegGrenze += vegetationsGrenze;
                    ++vegGrenzeCount;
                }
                Boolean vegetationsGrenzePlausibel = (Boolean)detailModel.getValueAt(r, detailVegGrenzePlausiIndex);
                // One implausible row makes the whole result false. The cell must be non-null,
                // because it is unboxed.
                if (!vegetationsGrenzePlausibel) {
                    vegGrenzePlausi = false;
                }
                Boolean ws = (Boolean)detailModel.getValueAt(r, detailWsSchwankungIndex);
                if (ws) {
                    wsSchwankung = true;
                }
                if (hpUsrDominanzFirst == null) {
                    hpUsrDominanzFirst = detailModel.getValueAt(r, detailHpUsrDominanzIndex);
                }
            }
        } // rows

        // The defaults give the second pass concrete values to compare against when no matching
        // row supplied one.
        if (mpFirst == null) {
            mpFirst = Boolean.FALSE;
        }
        if (hpUsrDominanzFirst == null) {
            hpUsrDominanzFirst = Integer.valueOf(0);
        }

        ViewModels.setValueAt(model, mpFirst, row, "MP_VEROEDUNG");
        ViewModels.setValueAt(model, mvBegrNrFirst, row, "MV_BEGR_NR");
        ViewModels.setValueAt(model, hpUsrDominanzFirst, row, "HP_USR_DOMINANZ");
        // Writes null when no matching row had a value, so an earlier average is not left in
        // place.
        ViewModels.setValueAt(model, gesDeckGradCount > 0 ? Double.valueOf(gesDeckGrad / gesDeckGradCount) : null, row, "GES_DECK_GRAD");
        ViewModels.setValueAt(model, vegGrenzeCount > 0 ? Double.valueOf(vegGrenze / vegGrenzeCount) : null, row, "VEG_GRENZE");
        // With no row passing the mask, plausibility is written as false even though it started
        // true.
        if (vegGrenzePlausi && !mpFlag) {
            vegGrenzePlausi = false;
        }
        ViewModels.setValueAt(model, vegGrenzePlausi, row, "VEG_GRENZE_PLAUSI");
        ViewModels.setValueAt(model, wsSchwankung, row, "WS_SCHWANKUNG");

        boolean hin = false;
        // Second pass: each matching row is compared with the first values. The first mismatch
        // adds a note, resets the affected master field and returns true at once, so at most one
        // conflict is reported per call.
        for (int r = 0; r != rows; ++r) {

            Object pnNr = detailModel.getValueAt(r, detailPnNrIndex);
            if (pnNr == null) {
                continue;
            }
            Object bk = detailModel.getValueAt(r, detailMBiokomponenteIndex);
            if (checkBk(bk, 516/*4 + 512*/)) {
                Object mpNext = detailModel.getValueAt(r, detailVeroedungIndex);
                // Example: matching rows with TRUE and then FALSE give mpFirst TRUE. The second
                // row mismatches, so MP_VEROEDUNG is set back to FALSE.
                if (!Objects.equals(mpNext, mpFirst)) {
                    reportHinweis(model, row,
                                      "widersprüchliche Angaben bei Makrophytenverödung");
                    hin = true;
                    ViewModels.setValueAt(model, Boolean.FALSE, row, "MP_VEROEDUNG");
                    return hin;
                }
                Object mvBegrNext = detailModel.getValueAt(r, detailBegrNrIndex);
                if (!Objects.equals(mvBegrNext, mvBegrNrFirst)) {
                    reportHinweis(model, row,
                                  "widersprüchliche Angaben bei Begründung Makrophytenverödung");
                    hin = true;
                    ViewModels.setValueAt(model, null, row, "MV_BEGR_NR");
                    return hin;
                }
                Object hpNext = detailModel.getValueAt(r, detailHpUsrDominanzIndex);
                // A null dominance counts as 0, the same default used for hpUsrDominanzFirst, so
                // rows without a value agree with that default.
                if (hpNext == null) {
                    hpNext = Integer.valueOf(0);
                }
                if (!Objects.equals(hpNext, hpUsrDominanzFirst)) {
                    reportHinweis(model, row, "widersprüchliche Angaben bei Helophytendominanz");
                    hin = true;
                    ViewModels.setValueAt(model, null, row, "HP_USR_DOMINANZ");
                    return hin;
                }
            }
            if (checkBk(bk, 640/*128 + 512*/)) {
            }
        } // rows
        return hin;
    }

    /**
     * A null value always passes. Otherwise the value must be an Integer and pass when it shares
     * any bit with the mask, for example 512 & 640 = 512.
     */
    private static boolean checkBk(Object value, final int mask) {
        if (value == null) {
            return true;
        }
        int v = ((Integer)value).intValue();
        return ((v & mask) != 0);
    }

    /**
     * Appends msg to any existing HINWEISE text on a new line and sets HIN to TRUE. Example:
     * existing "A" plus "B" gives "A\nB".
     */
    private static void reportHinweis(final ViewModel viewModel, final int row, final String msg) {
        String hinweis = ViewModels.getValueAt(viewModel, row, "HINWEISE", String.class);
        hinweis = hinweis != null ? hinweis + "\n" + msg : msg;
        ViewModels.setValueAt(viewModel, hinweis, row, "HINWEISE");
        ViewModels.setValueAt(viewModel, Boolean.TRUE, row, "HIN");
    }

    /**
     * Walks from this panel's tabs to BIOLOGIE, then to that panel's own tabs and PROBE. Each
     * level is reloaded and fully selected before the evaluation is delegated to the probe command
     * panel. It returns silently when a tab set, the BIOLOGIE panel or a level's rows are missing.
     */
    private void auswerten() throws Exception {
        TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
        if (tvp == null) {
            return;
        }
        ViewPanel biologiePanel = tvp.getPanelByName("BIOLOGIE");
        if (biologiePanel == null) {
            return;
        }
        tvp = biologiePanel.getTabbedViewPanel();
        if (tvp == null) {
            return;
        }
        biologiePanel.getViewModel().setMasterRows();
        biologiePanel.getViewModel().refresh(null);
        biologiePanel.getJTable().selectAll();
        if (biologiePanel.getViewModel().getRowCount() == 0) {
            return;
        }
        ViewPanel probePanel = tvp.getPanelByName("PROBE");
        probePanel.getViewModel().setMasterRows();
        probePanel.getViewModel().refresh(null);
        probePanel.getJTable().selectAll();
        if (probePanel.getViewModel().getRowCount() == 0) {
            return;
        }
        // The PROBE panel's command panel must be a CmdPanelProbe, or this cast fails.
        CmdPanelProbe cmd = (CmdPanelProbe)probePanel.getCmdPanel();
        cmd.doAuswerten();
    }

    /**
     * YES first runs the evaluation; an evaluation error is reported but the export still
     * continues. NO skips the evaluation, and CANCEL ends the export before any file is chosen.
     */
    void doExport() {

        getViewPanel().saveSelection();

        int result = JOptionPane.showConfirmDialog(getViewPanel().getComponent(),
                                                   EXPORT_QUESTION,
                                                   "M&P-Export",
                                                   JOptionPane.YES_NO_CANCEL_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);

        switch (result) {
        case JOptionPane.YES_OPTION:
            try {
                auswerten();
            }
            catch (Exception exc) {
                Global.err(getViewContext(), "Fehler beim Auswerten", exc);
            }
            break;
        case JOptionPane.NO_OPTION:
            break;
        case JOptionPane.CANCEL_OPTION:
            return;
        }

        // The dialog offers only CSV and XLSX filters, with XLSX preselected.
        if (this.myExportFileDialog == null) {
            ExportFileDialog dialog = new ExportSaveFileDialog(getViewContext());
            dialog.removeChoosableFileFilter(dialog.getAcceptAllFileFilter());
            dialog.addChoosableFileFilter(ExportFileDialog.CSV_FILE_FILTER);
            dialog.addChoosableFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
            dialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
            this.myExportFileDialog = dialog;
        }

        final String filePath = this.myExportFileDialog.getExportFilePath();
        // A null path means no file was chosen, so nothing is exported.
        if (filePath == null) {
            return;
        }

        try {
            // The selection, the measurement model and the copy of the selected rows are read
            // inside the background task. The export profile name comes from row 0 of the copy,
            // using isFl.
            SwingWorkers.doInBackgroundCancellable(
                Functions.<Void, Object>throwing(unused -> {

                    ViewPanel viewPanel = getViewPanel();

                    int[] selected = JTables.selectedModelRowsOf(viewPanel.getJTable());

                    ViewModel mwDetailModel = loadMwModel(viewPanel, selected);

                    ViewModel copy = viewPanel.getViewModel().copy(selected, false, true);
                    String profile = PhylibHelpers.getExportProfileNameFor(
                            copy, 0, CmdPanelExport::isFl);

                    // The file extension picks the writer: .txt or .csv writes CSV, and .xlsx
                    // writes XLSX.
                    if (filePath.endsWith(".txt") || filePath.endsWith(".csv")) {
                        PhylibHelpers.exportCsv(mwDetailModel, MESSWERT_VIEW_NAME,
                                copy, KOMBI_PROBEN_VIEW_NAME,
                                profile, filePath);
                    }
                    else if (filePath.endsWith(".xlsx")) {
                        PhylibHelpers.exportXlsx(mwDetailModel, MESSWERT_VIEW_NAME,
                                copy, KOMBI_PROBEN_VIEW_NAME,
                                profile, filePath);
                    }

                    return null;
                }));
        } catch (CancellationException exc) {
            logger.info("Phylib-Export canceled", exc);
        }
        catch (ExecutionException exc) {
            Global.err(getViewContext(), "can't export", exc);
        }
        finally {
            getViewPanel().clearSelection();
            getViewPanel().restoreSelection();
        }
    }


    /**
     * For each selected row: clear its notes, select it alone and reload the BIOLOGIE base model,
     * then count the detail rows flagged MP, PB and DM. For each kind with exactly one sample,
     * that sample's results are copied into the row's result record. After the loop the master
     * model is saved and one dialog reports whether notes were written.
     */
    void doJoin() throws Exception {
        getViewPanel().saveSelection();
        TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
        if (tvp == null) {
            return;
        }
        ViewPanel detailPanel = tvp.getPanelByName("BIOLOGIE");
        ViewModel detailModel = detailPanel.getViewModel().getBaseModel();

        int probNrIndex = detailModel.findColumn("PROB_NR");
        int mpIndex = detailModel.findColumn("MP");
        int pbIndex = detailModel.findColumn("PB");
        int dmIndex = detailModel.findColumn("DM");

        int datumImportIndex = -1;

        boolean hin = false;

        // The result models are generated once, on the first row that has a single sample of any
        // kind, and refreshed per row afterwards.
        ViewModel src = null;
        ViewModel dst = null;

        JTable table = getViewPanel().getJTable();
        int[] selected = JTables.selectedModelRowsOf(table);
        ViewModel viewModel = getViewPanel().getViewModel();
        for (int row : selected) {
            Object kombiNr = ViewModels.getValueAt(viewModel, row, "KOMBI_NR");
            Object gcode = ViewModels.getValueAt(viewModel, row, "GCODE");

            Object hinweisValue = ViewModels.getValueAt(viewModel, row, "HINWEISE");
            if (hinweisValue != null) {
                ViewModels.setValueAt(viewModel, null, row, "HINWEISE");
            }
            Boolean hinweisFlag = (Boolean) ViewModels.getValueAt(viewModel, row, "HIN", Boolean.class);
            if (hinweisFlag) {
                ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "HIN");
            }

            // The loop works on model rows, so each is converted back to a view index before
            // selecting it.
            int viewRow = table.convertRowIndexToView(row);
            table.setRowSelectionInterval(viewRow, viewRow);

            detailModel.setMasterRows();
            detailModel.refresh(null);

            int mpCount = 0;
            int pbCount = 0;
            int dmCount = 0;

            int mpRow = -1;
            int pbRow = -1;
            int dmRow = -1;
            int rows = detailModel.getRowCount();
            for (int r = 0; r != rows; ++r) {
                // hinweisFlag is reused to read the MP, PB and DM flags. Each cell must be a
                // non-null Boolean, because it is unboxed.
                hinweisFlag = (Boolean)detailModel.getValueAt(r, mpIndex);
                if (hinweisFlag) {
                    ++mpCount;
                    // Only the last flagged row is remembered. Example: MP flags on rows 0 and 3
                    // give mpCount 2 and mpRow 3, so MP is not joined.
                    mpRow = r;
                }
                hinweisFlag = (Boolean)detailModel.getValueAt(r, pbIndex);
                if (hinweisFlag) {
                    ++pbCount;
                    pbRow = r;
                }
                hinweisFlag = (Boolean)detailModel.getValueAt(r, dmIndex);
                if (hinweisFlag) {
                    ++dmCount;
                    dmRow = r;
                }
            }
            if ((mpCount == 1) || (pbCount == 1) || (dmCount == 1)) {
                // alles nur fuer Fließgewässer
                String viewName = "OFW_WBT_ERGEBNIS_FL";
                if (src == null) {
                    ViewContext ctx = getViewContext();
                    src = ViewModelGenerators.generateViewModel(ctx, viewName, true);
                    dst = ViewModelGenerators.generateViewModel(ctx, viewName, true);
                    datumImportIndex = dst.findColumn("DATUM_IMPORT");
                }
                // Loads the result record whose PROBE_ID equals this row's KOMBI_NR.
                dst.refresh("E.PROBE_ID=" + kombiNr);
                if (dst.getRowCount() == 0) {
                    // A missing record is created, so row 0 exists for the import-date check and
                    // the copies.
                    insertResult(dst, kombiNr, gcode);
                }
                // A set DATUM_IMPORT blocks this row: a note is written and the loop moves to the
                // next row without copying anything.
                Object datum = dst.getValueAt(0, datumImportIndex);
                if (datum != null) {
                    String msg = praefix + ": Datum Import != null --> keine Zusammenführung";
                    reportHinweis(viewModel, row, msg);
                    hin = true;
                    continue;
                }
            }

            // Any count other than 1 adds a summary note, while kinds with exactly one sample are
            // still joined. Example: counts 1, 2 and 0 note all three numbers and join only MP.
            if ((mpCount != 1) || (pbCount != 1) || (dmCount != 1)) {
                String msg = praefix
                           + " - Ergebnisse wurden zusammengeführt aus:\n"
                           + "\nMakrophyten-Proben:  " + mpCount
                           + "\nPhytobenthos-Proben:  " + pbCount
                           + "\nDiatomeen-Proben: " + dmCount
                           + "\n";
                reportHinweis(viewModel, row, msg);
                hin = true;
            }

            // Each single-sample kind is copied from its own source record and saved separately.
            if (mpCount == 1) {
                Object probNr = detailModel.getValueAt(mpRow, probNrIndex);
                joinMp(src, dst, probNr);
                if (dst != null) {
                    dst.save(false);
                }
            }
            if (pbCount == 1) {
                Object probNr = detailModel.getValueAt(pbRow, probNrIndex);
                joinPb(src, dst, probNr);
                if (dst != null) {
                    dst.save(false);
                }
            }
            if (dmCount == 1) {
                Object probNr = detailModel.getValueAt(dmRow, probNrIndex);
                joinDm(src, dst, probNr);
                if (dst != null) {
                    dst.save(false);
                }
            }
        }
        // One save after the loop persists the notes and flags written to the master rows.
        viewModel.save(true);
        if (hin) {
            NotifyDialog.open(Global.getMainFrame(), JOIN_TEXT, "                      Bitte Hinweise beachten!                      ",
                    getViewPanel().getComponent());
        }
        else {
            NotifyDialog.open(Global.getMainFrame(), JOIN_TEXT, "                     TK Ergebnisse komplett!                      ",
                    getViewPanel().getComponent());
        }
        getViewPanel().restoreSelection();
    }

    /**
     * Loads the source record whose PROBE_ID is the sample number. The copy runs only when that
     * record exists, so an unknown sample leaves dst unchanged.
     */
    private static void join(final ViewModel src, final ViewModel dst, final Object probNr, final BiFunction<ViewModel, ViewModel, Void> copyFunction) throws Exception {
        src.refresh("E.PROBE_ID=" + probNr);
        if (src.getRowCount() > 0) {
            copyFunction.apply(src, dst);
        }
    }

    private static void joinMp(final ViewModel src, final ViewModel dst, final Object probNr) throws Exception {
        join(src, dst, probNr, CmdPanelExport::copyMp);
    }

    private static void joinPb(final ViewModel src, final ViewModel dst, final Object probNr) throws Exception {
        join(src, dst, probNr, CmdPanelExport::copyPb);
    }

    private static void joinDm(final ViewModel src, final ViewModel dst, final Object probNr) throws Exception {
        join(src, dst, probNr, CmdPanelExport::copyDm);
    }

    /**
     * Appends a row and writes to row 0. doJoin calls this only when dst has no rows, so the new
     * row is row 0.
     */
    private static void insertResult(final ViewModel dst, final Object kombiNr, final Object gcode) {
        dst.insertRow();
        dst.setValueAt(Objects.toString(kombiNr), 0, dst.findColumn("PROBE_ID"));
        dst.setValueAt(gcode, 0, dst.findColumn("MST_ID"));
    }

    private static Void copyMp(final ViewModel src, final ViewModel dst) {
        return copy(src, dst, MP_COPY_COLUMNS);
    }

    private static Void copyPb(final ViewModel src, final ViewModel dst) {
        return copy(src, dst, PB_COPY_COLUMNS);
    }

    private static Void copyDm(final ViewModel src, final ViewModel dst) {
        return copy(src, dst, DM_COPY_COLUMNS);
    }

    /**
     * Copies each named column from row 0 of src to row 0 of dst. It returns null so it fits the
     * BiFunction that join expects.
     */
    private static Void copy(final ViewModel src, final ViewModel dst, final String[] columnNames) {
        for (String columnName : columnNames) {
            Object value = ViewModels.getValueAt(src, 0, columnName);
            ViewModels.setValueAt(dst, value, 0, columnName);
        }
        return null;
    }

    /**
     * Two master-detail steps: the BIOLOGIE model is limited to the selected master rows and fully
     * selected, then the MW model is limited to those selected detail rows. Returns the loaded MW
     * model.
     */
    private static ViewModel loadMwModel(final ViewPanel viewPanel, final int[] selected) throws IOException {
        TabbedViewPanel tvp = viewPanel.getTabbedViewPanel();
        ViewPanel detail = tvp.getPanel(tvp.getIndex("BIOLOGIE"));
        ViewModel detailModel = detail.getViewModel();
        detailModel.setMasterRows(selected);
        detailModel.refresh(null);
        detail.getJTable().selectAll();
        int[] dSelected = detail.getJTable().getSelectedRows();
        tvp = detail.getTabbedViewPanel();
        int index = tvp.getIndex("MW");
        ViewPanel mwDetail = tvp.getPanel(index);
        ViewModel mwDetailModel = mwDetail.getViewModel();
        mwDetailModel.setMasterRows(dSelected);
        mwDetailModel.refresh(null);
        return mwDetailModel;
    }

    /**
     * Checks every selected model row and shows one dialog for all of them. The dialog reports
     * notes when any row returned true.
     */
    void doCheck() {
        int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
        ViewModel viewModel = getViewPanel().getViewModel();
        boolean hin = false;
        for (int row : selected) {
            if (check(viewModel, row)) {
                hin = true;
            }
        }
        if (hin) {
            NotifyDialog.open(Global.getMainFrame(), CHECK_TEXT, "                      Bitte Hinweise beachten!                      ",
                    getViewPanel().getComponent());
        }
        else {
            NotifyDialog.open(Global.getMainFrame(), CHECK_TEXT, "                      Kombi-Probe komplett!                      ",
                    getViewPanel().getComponent());
        }
    }

    /**
     * Also passed as a method reference when the export profile name is chosen.
     */
    private static boolean isFl(final ViewModel viewModel, final int row) {
        return BioConstants.isFl(viewModel, row, MST_TYP_COLUMN);
    }

    /**
     * Rows not recognized by isFl are skipped, with their notes left untouched. Other rows have
     * their notes cleared, and the counts are read from row 0 of the check model filtered by
     * KOMBI_NR. Any count other than 1 writes a header note and three count lines.
     */
    private boolean check(final ViewModel viewModel, final int row) {
        if (!isFl(viewModel, row)) {
            return false;
        }

        Object value = ViewModels.getValueAt(viewModel, row, "HINWEISE");
        if (value != null) {
            ViewModels.setValueAt(viewModel, null, row, "HINWEISE");
        }
        Boolean b = (Boolean)ViewModels.getValueAt(viewModel, row, "HIN", Boolean.class);
        if (b) {
            ViewModels.setValueAt(viewModel, Boolean.FALSE, row, "HIN");
        }
        if (this.myCheckModel == null) {
            this.myCheckModel = ViewModelGenerators.generateViewModel(getViewContext(), "GEW_CHECK_KOMBI", true);
        }
        Object kombiNr = ViewModels.getValueAt(viewModel, row, "KOMBI_NR");
        try {
            // A failed refresh is reported, and the method then carries on with the rows the model
            // holds, returning false when it has none.
            this.myCheckModel.refresh("k.kombi_nr=" + kombiNr);
        }
        catch (Exception exc) {
            Global.err(getViewContext(), "can't refresh detail " + this.myCheckModel.getViewDesc().getViewName(), exc);
        }
        int rows = this.myCheckModel.getRowCount();
        if (rows == 0) {
            return false;
        }
        // The three counts must be non-null, because intValue is called on each.
        Integer mpCount = (Integer)ViewModels.getValueAt(this.myCheckModel, 0, "MP_COUNT", Integer.class);
        Integer pbCount = (Integer)ViewModels.getValueAt(this.myCheckModel, 0, "PB_COUNT", Integer.class);
        Integer dmCount = (Integer)ViewModels.getValueAt(this.myCheckModel, 0, "DM_COUNT", Integer.class);
        boolean hin = false;
        if ((mpCount.intValue() != 1) || (pbCount.intValue() != 1) || (dmCount.intValue() != 1)) {
            // Each reportHinweis call adds a line. The header ends with \n, so a blank line
            // separates it from the count lines.
            reportHinweis(viewModel, row, this.praefix + " - Kombi-Probe wurde erstellt aus:\n");
            hin = true;
            reportHinweis(viewModel, row, "Makrophyten-Proben: " + mpCount);
            reportHinweis(viewModel, row, "Phytobenthos-Proben: " + pbCount);
            reportHinweis(viewModel, row, "Diatomeen-Proben: " + dmCount);
        }
        return hin;
    }
}
