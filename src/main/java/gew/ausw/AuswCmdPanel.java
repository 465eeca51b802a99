/*
 * A Swing command panel under a view table, with buttons to restore the original sort order, to
 * open a single-value view and to open the GEW_SCHICHT_VOLUMEN view. init builds the buttons and
 * listens to the table, parseParams supplies three key column names, and setAusw resolves those
 * names and adds matching selectors to the analysis's single-value model. When the single-value
 * view opens, the keys of the last selected row filter that model. For AuswGueteStat,
 * AuswMengeStat and AuswGGWL this key handling is skipped.
 */
package gew.ausw;

import gew.ausw.ggwlneu.AuswGGWL;
import gew.ausw.guetestat.AuswGueteStat;
import gew.ausw.mengestat.AuswMengeStat;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xcnf.core.Global;
import xcnf.core.swing.CtrlButton;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;

public final class AuswCmdPanel extends AbstractCmdPanel implements ListSelectionListener {
    private static final long serialVersionUID = 1L;

    private IAusw myAusw;

    private ViewPanel myEwPanel;
    private SimpleFilterModel myEwModel;

    private JPanel buttonPanel;
    private CtrlButton ewButton;
    private JButton volButton;

    private JTable table;
    private int myTableRow;
    private String mstNrName;
    private String parameterNrName;
    private String mediumNrName;
    private int mstNrIndex;
    private int parameterNrIndex;
    private int mediumNrIndex;
    private int mstNrSelIndex;
    private int parameterNrSelIndex;
    private int mediumNrSelIndex;

    public AuswCmdPanel() {
    }

    /**
     * Expects at least three whitespace-separated tokens, in the order mst, medium, parameter
     * column name; fewer tokens make StringTokenizer throw NoSuchElementException, and null leaves
     * the names unset.
     */
    public void parseParams(final Object params) {
        if (params != null) {
            final StringTokenizer tokenizer = new StringTokenizer((String) params);
            mstNrName = tokenizer.nextToken();
            mediumNrName = tokenizer.nextToken();
            parameterNrName = tokenizer.nextToken();
        }
    }

    public void selectionChanged(final int[] selectedRows) {
        boolean enabled = selectedRows.length > 0;
        ewButton.setEnabled(enabled);
        volButton.setEnabled(enabled);
    }

    public void init() {
        //the button panel
        buttonPanel = new JPanel();
        JButton sortButton = new XJButton("Original-Sortierung");
        sortButton.addActionListener(actionEvent -> doSort());
        buttonPanel.add(sortButton);

        ewButton = new CtrlButton("Einzel-Werte");
        // A click that the CtrlButton reports as a double click is ignored, so the single-value
        // view opens only from the other click event.
        ewButton.addActionListener(actionEvent -> {
            CtrlButton ctrlButton = (CtrlButton) actionEvent.getSource();
            if (ctrlButton.isDoubleClick()) {
                return;
            }
            doEinzelWerte();
        });
        ewButton.setEnabled(false);
        buttonPanel.add(ewButton);

        volButton = new XJButton("Schicht-Volumina");
        volButton.addActionListener(actionEvent -> {
            try {
                doVolumina();
            } catch (IOException ex) {
                Global.err(getViewContext(), "Der Abfruf der Schicht-Volumina ist fehlgeschlagen.", ex);
            }
        });
        buttonPanel.add(volButton);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);

        table = getViewPanel().getJTable();
        table.getSelectionModel().addListSelectionListener(this);
    }

    @Override
	public void valueChanged(final ListSelectionEvent selectionEvent) {
        // For these analysis types no key columns are resolved, so the selected row is not
        // recorded and the button state is left to selectionChanged.
        if (isGueteStatOrMengeStatOrGGWL()) {
            return;
        }
        // -1 means no selection; myTableRow keeps the last selected model row, which selectCurrent
        // reads later.
        int tableRow = JTables.selectedModelRowOf(table);
        if (tableRow == -1) {
            ewButton.setEnabled(false);
        } else {
            ewButton.setEnabled(true);
            myTableRow = tableRow;
        }
    }

    public void setAusw(final IAusw ausw) {
        // init must have run before this, since buttonPanel is used here; parseParams must have
        // run too, since the stored column names are looked up below.
        myAusw = ausw;
        if (myAusw != null) {
            Integer seenTyp = myAusw.getSeenTyp();
            // The volume button stays only when the seen type is exactly 4 and the analysis has a
            // VOL link; the null check comes first, so the comparison never unboxes null.
            if ((seenTyp == null) || (seenTyp != 4) || !myAusw.hasVolLink()) {
                buttonPanel.remove(volButton);
            }
        }
        if (isGueteStatOrMengeStatOrGGWL()) {
            return;
        }
        ViewModel viewModel = getViewPanel().getViewModel();
        mstNrIndex = viewModel.findColumn(mstNrName);
        mediumNrIndex = viewModel.findColumn(mediumNrName);
        parameterNrIndex = viewModel.findColumn(parameterNrName);

        myEwModel = (SimpleFilterModel) myAusw.getEwModel();
        final int type = 6;
        // The selector indices returned here are kept, so selectCurrent can later enable each
        // selector with the selected row's key.
        mstNrSelIndex = FilterModels.addSelector(myEwModel, "MST_NR", type, null);
        mediumNrSelIndex = FilterModels.addSelector(myEwModel, "MEDIUM_NR", type, null);
        parameterNrSelIndex = FilterModels.addSelector(myEwModel, "PARAMETER_NR", type, null);
    }

    IAusw getAusw() {
        return myAusw;
    }

    public void omitEw() {
        buttonPanel.remove(ewButton);
    }

    private void doSort() {
        if (!EditorControl.stopEditing()) {
            return;
        }
        // The selection is saved before the sort is reverted and reapplied and restored
        // afterwards, so the same rows stay selected in the new order; if editing cannot be
        // stopped, nothing changes.
        getViewPanel().saveSelection();
        getViewPanel().getViewModel().revertSort();
        getViewPanel().sortOnLoad();
        getViewPanel().restoreSelection();
    }

    private void doEinzelWerte() {
        if (!EditorControl.stopEditing()) {
            return;
        }
        ViewFrameGenerator gen = ViewFrameGenerator.generator(getViewContext());
        String parentId = getViewPanel().getViewDesc().getViewName();
        if (isGueteStatOrMengeStatOrGGWL()) {
            // setAusw did not fetch the model for these types, so it is taken from the analysis on
            // every click.
            myEwModel = (SimpleFilterModel) myAusw.getEwModel();
        }
        makeEwPanel();

        Integer seenTyp = myAusw.getSeenTyp();
        roundPnst(myEwModel, seenTyp);

        gen.setViewPanel(myEwPanel);
        ViewFrame viewFrame = gen.findMakeViewFrame(parentId, false);
        viewFrame.setTitle(myEwPanel.getViewModel().getCurrentTitle());
        // Only for the other analysis types are the key columns known, so only then is the
        // single-value view filtered to the selected row.
        if (!isGueteStatOrMengeStatOrGGWL()) {
            selectCurrent();
        }
        ViewPanels.selectFirstRowIfExistant(myEwPanel);
        myEwPanel.start();

        viewFrame.pack();
        viewFrame.setVisible(true);
    }

    private boolean isGueteStatOrMengeStatOrGGWL() {
        return (myAusw instanceof AuswGueteStat) || (myAusw instanceof AuswMengeStat) || (myAusw instanceof AuswGGWL);
    }

    /**
     * Auf Ebene der Einzelwerte wird das uebliche Niveau reproduziert (4NKS, PNT-Abhaengigkeit usw.)
     */
    public static void roundPnst(ViewModel viewModel, Integer seenTyp) {
        // Without a seen type the values stay unrounded.
        if (seenTyp == null) {
            return;
        }
        int pnstIndex = viewModel.findColumn("PNST");
        int messwertIndex = viewModel.findColumn("MESSWERT");
        int nkStellenIndex = viewModel.findColumn("NK_STELLEN");
        int currNks = -1;
        int rows = viewModel.getRowCount();
        // Rows are read in model order. Each row with a PNST value raises currNks to the highest
        // NK_STELLEN seen so far. The next row without PNST has its MESSWERT rounded to one place
        // more than that maximum, or to 4 places if no NK_STELLEN was seen, and currNks then
        // starts again at -1.
        for (int i = 0; i < rows; i++) {
            Object pnstObject = viewModel.getValueAt(i, pnstIndex);
            if (pnstObject == null) {
                // Example: PNST rows with NK_STELLEN 1 and 2 leave currNks at 2, so the next row
                // without PNST is rounded to 3 places.
                if (currNks == -1) {
                    currNks = 4;
                } else {
                    ++currNks;
                }
                Double messwert = (Double) viewModel.getValueAt(i, messwertIndex);
                if (messwert != null) {
                    double dblMw = messwert;
                    dblMw = Utilities.roundDouble(dblMw, currNks);
                    viewModel.silentSetValue(dblMw, i, messwertIndex);
                }
                currNks = -1; // neu anfangen f. n. Pnst
            } else {
                Integer nkStellenObject = (Integer) viewModel.getValueAt(i, nkStellenIndex);
                if (nkStellenObject != null) {
                    int nkStellen = nkStellenObject;
                    if (nkStellen > currNks) {
                        currNks = nkStellen;
                    }
                }
            }
        }
    }

    ////////////////// Schichtvolumina ///////////////////////////
    // Ansicht: GEW_SCHICHT_VOLUMEN, ggf. ueber den Link VOL an die Mutterview gebunden
    private void doVolumina() throws IOException {
        ViewPanel volumenPanel = makeVolumenPanel();
        ViewModel viewModel = volumenPanel.getViewModel();
        // The new panel's model is marked with setMasterRows and refreshed with a null argument
        // before the panel is initialised and its frame is generated.
        viewModel.setMasterRows();
        ViewFrameGenerator gen = ViewFrameGenerator.generator(viewModel.getViewContext());
        gen.setViewPanel(volumenPanel);

        viewModel.refresh(null);
        volumenPanel.init();
        ViewFrame viewFrame = gen.generateViewFrame();
        viewFrame.pack();
        viewFrame.setVisible(true);

    }

    private ViewPanel makeVolumenPanel() {
        // The panel is generated with noData(); its rows are loaded by the refresh in doVolumina.
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext()).viewName("GEW_SCHICHT_VOLUMEN").noData();

        LinkDesc volLinkDesc = getViewPanel().getLinkDesc("VOL");
        // If this view has a VOL link, the volume panel is bound to this panel as its master;
        // without one, the view opens unbound.
        if (volLinkDesc != null) {
            generator.setMasterPanel(getViewPanel(), volLinkDesc);
        }
        ViewPanel volumenPanel = generator.generateViewPanel();
        volumenPanel.init();
        return volumenPanel;
    }

    private void makeEwPanel() {
        ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
        ViewDesc viewDesc = myEwModel.getViewDesc();
        // These setters change the ViewDesc held by the shared single-value model, so every panel
        // built from it afterwards is read-only and lacks refresh and select buttons.
        viewDesc.setEditable(false);
        viewDesc.setRefreshButton(false);
        viewDesc.setSelectButton(false);

        vpg.setViewModel(myEwModel);

        myEwPanel = vpg.generateViewPanel();
        myEwPanel.init();
        // EwRenderer is set under the same condition in which roundPnst rounds: a non-null seen
        // type.
        if (myAusw.getSeenTyp() != null) {
            ViewTable cnfTable = myEwPanel.getCnfTable();
            cnfTable.setDefaultRenderer(new EwRenderer());
        }
    }

    private void selectCurrent() {
        ViewModel viewModel = getViewPanel().getViewModel();
        // The casts require the mst column to hold Long values and the medium and parameter
        // columns Integer values; remap(true) then applies the three enabled selectors to the
        // single-value model.
        Long mstNr = (Long) viewModel.getValueAt(myTableRow, mstNrIndex);
        Integer mediumNr = (Integer) viewModel.getValueAt(myTableRow, mediumNrIndex);
        Integer parameterNr = (Integer) viewModel.getValueAt(myTableRow, parameterNrIndex);
        myEwModel.enableSelector(mstNrSelIndex, mstNr);
        myEwModel.enableSelector(mediumNrSelIndex, mediumNr);
        myEwModel.enableSelector(parameterNrSelIndex, parameterNr);
        myEwModel.remap(true);
    }
}
