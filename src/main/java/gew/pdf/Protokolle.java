/*
 * Prints field survey records and sample pages as PDF. Physiography pages take one of two routes:
 * on FISGEW or GEQUA systems, site pages are written as XSL-FO through StFeld1Pane into a
 * temporary XML file, which FopPrinter.showPdf renders once the document is closed. Otherwise the
 * records are placed in a generated view panel and printed through its CmdPanelForm PDF commands.
 * Sample pages write a header table and a taxa table with SimpleTable, filtering the shared
 * measurement model to each sample in turn and then restoring it.
 */
package gew.pdf;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.Images;
import gew.pdf.fop.SimpleTable;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import javax.swing.JComponent;

import was.StFeld1Pane;

import wfis.pdf.form.CmdPanelForm;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XTabbedPane;

/**
 * zum drucken der Ergebnisse der Freilandaufnahme
 */
public final class Protokolle {

    private Protokolle() {
    }

    /**
     * Holds the XSL-FO markup; callers must close the FopDocument writing it before passing it to
     * FopPrinter.showPdf.
     */
    private static File createTempFile() throws IOException {

        return File.createTempFile("WaterFrame", ".xml");
    }

    //------------------------------------------- FL_PRINT_EMPTY
    private static final String PHYS_FL_VIEW = "OFW_PHYSIOGRAFIE_FL_XBIO";
    private static final String PHYS_ST_VIEW = "OFW_PHYSIOGRAFIE_ST_XBIO";

    /**
     * druckt die leeren Erfassungsseiten aus. Dabei wird ein leerer
     * physiografiesatz [OFW_PHYSIOGRAFIE_FL_XBIO] erzeugt.
     */
    public static void printEmptyPhysFl(final ViewContext ctx) throws IOException, InterruptedException {

        printEmptyPhys(ctx, PHYS_FL_VIEW);
    }

    /**
     * drucken einer leeren Seite Standort [OFW_PHYSIOGRAFIE_ST_XBIO]
     */
    public static void printEmptyPhysSt(final ViewContext ctx) throws IOException, InterruptedException {

        // Only FISGEW and GEQUA build the site page directly with StFeld1Pane; every other system
        // type takes the form route of printEmptyPhys.
        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
                || XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {

            final File fopDocument = createTempFile();
            // Try-with-resources closes the document and then the writer, so the file is complete
            // by the time showPdf reads it.
            try (final Writer writer = Files.newBufferedWriter(fopDocument.toPath(), FopDocument.FOP_CHARSET);
                    final FopDocument doc = new FopDocument(writer)) {

                Images.checkImages();

                // The panel is generated without data, so the page carries only labels and empty
                // fields.
                final ViewPanel viewPanel = makeEmptyPanel(ctx, PHYS_ST_VIEW);
                doc.open();

                final StFeld1Pane fp1 = new StFeld1Pane();
                fp1.build("test", 0, viewPanel);
                // With no data there is no row to print, so -1 stands in the row position where
                // printPartlyPhysSt passes real row numbers.
                fp1.print(doc, -1, false, false);
            }

            FopPrinter.showPdf(fopDocument);
        } else {
            printEmptyPhys(ctx, PHYS_ST_VIEW);
        }
    }

    /**
     * erzeugt einen Frame mit leerer Sicht, fügt einen leeren Satz ein und
     * druckt ihn über das Formular-Cmdpanel
     */
    public static void printEmptyPhys(final ViewContext ctx, final String viewName) throws IOException,
            InterruptedException {

        Images.checkImages();

        //Frame mit leerer Sicht erzeugen
        final ViewFrame viewFrame = makeEmptyFrame(ctx, viewName, (viewContext, viewDesc) -> viewDesc.setSelectFirst(false));
        viewFrame.setVisible(true);

        //leeren Satz ins Model einfügen
        final ViewPanel viewPanel = viewFrame.getViewPanel();
        final ViewModel viewModel = viewPanel.getViewModel();
        // A blank record is inserted and selected so the form has one row to print.
        viewModel.insertRow();
        viewPanel.getJTable().selectAll();

        final XTabbedPane xtp = viewPanel.getXTabbedPane();

        final JComponent component = xtp.getComp();
        // Printing happens only when the tab shows a GeneralCnfMaskPane; in that case the command
        // panel must be a CmdPanelForm, or the cast throws ClassCastException.
        if (component instanceof GeneralCnfMaskPane) {
            final CmdPanelForm cmd = (CmdPanelForm) viewPanel.getCmdPanel();
            cmd.doPdfEmpty();
        }

        // After printing, the frame is hidden and the panel closed with discardClose.
        viewFrame.setVisible(false);
        viewPanel.discardClose();
    }

    //------------------------------------------ FL_PRINT_PARTLY

    /**
     * druckt ausgewählte physiografie sätze Erfassung im Feld Flussobjekt
     * [OFW_PHYSIOGRAFIE_FL_XBIO]
     */
    public static void printPartlyPhysFl(final ViewModel mst, final int[] selected) throws IOException,
            InterruptedException {

        Images.checkImages();
        printPartlyPhys(PHYS_FL_VIEW, mst, selected);
    }

    /**
     * druckt ausgewählte physiografie sätze
     *
     * die physio sätze werden mit dem selektierten flussstellenmodel verknüpft
     * und die physio sätze gedruckt
     */
    public static void printPartlyPhys(final String viewName, final ViewModel mst, final int[] selected)
            throws IOException, InterruptedException {

        // makeSrc returns a new panel with one row per selected index, copied from mst.
        final ViewPanel srcPanel = makeSrc(viewName, mst, selected);
        // Selecting all rows makes doPdfPartly cover every copied record.
        srcPanel.getJTable().selectAll();

        // Without a CmdPanelForm nothing is printed and no error is raised.
        if (srcPanel.getCmdPanel() instanceof CmdPanelForm) {
            final CmdPanelForm cmd = (CmdPanelForm) srcPanel.getCmdPanel();
            cmd.doPdfPartly();
        }
    }

    /**
     * drucken ausgewählter physiografie sätze Standort
     *
     * Details siehe Dokumentation zu printPartlyPhysFl
     */
    public static void printPartlyPhysSt(final ViewModel mst, final int[] selected) throws IOException,
            InterruptedException {

        if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW
                || XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA) {

            final File fopDocument = createTempFile();
            try (final Writer writer = Files.newBufferedWriter(fopDocument.toPath(), FopDocument.FOP_CHARSET);
                    final FopDocument doc = new FopDocument(writer)) {

                Images.checkImages();

                final ViewPanel emptyPAnel = makeEmptyPanel(mst.getViewContext(), PHYS_ST_VIEW);
                doc.open();

                final StFeld1Pane fp1 = new StFeld1Pane();
                fp1.build("pdf", 0, emptyPAnel);

                // The panel was generated with noData, so copied row i holds selected[i]; for
                // selected {7, 12}, rows 0 and 1 hold source rows 7 and 12.
                insertCopy(mst, selected, fp1.getHeaderColumns(), emptyPAnel.getViewModel());

                // Prints one page per copied row, using the row index in the copy, not the source
                // row number.
                for (int i = 0; i < selected.length; i++) {
                    fp1.print(doc, i, false, true);
                }
            }

            FopPrinter.showPdf(fopDocument);
        } else {
            printPartlyPhys(PHYS_ST_VIEW, mst, selected);
        }
    }

    //----------------------------------------------- FL_PRINT_FULLY
    /**
     * druckt den aktuellen physiografiesatz über das Formular-Cmdpanel aus
     */
    public static void printFullyPhysFl(final ViewPanel phys) throws IOException, InterruptedException {

        Images.checkImages();

        // If the command panel is not a CmdPanelForm, the call does nothing.
        if (phys.getCmdPanel() instanceof CmdPanelForm) {
            final CmdPanelForm cmd = (CmdPanelForm) phys.getCmdPanel();
            cmd.doPdf();
        }
    }

    /**
     * drucken der selektierten physiografiesätze Standort
     */
    public static void printFullyPhysSt(final ViewPanel phys, final int[] selected) throws IOException,
            InterruptedException {

        Images.checkImages();

        // Here the route depends on the command panel's type, not on the system type.
        if (phys.getCmdPanel() instanceof CmdPanelForm) {

            final CmdPanelForm cmd = (CmdPanelForm) phys.getCmdPanel();
            cmd.doPdf();
        } else {

            final File fopDocument = createTempFile();
            try (FopDocument doc = new FopDocument(Files.newBufferedWriter(fopDocument.toPath(), FopDocument.FOP_CHARSET))) {

                doc.open();

                final StFeld1Pane fp1 = new StFeld1Pane();
                fp1.build("pdf", 0, phys);

                for (int element : selected) {
                    // The interrupt flag is checked before each page without clearing it; throwing
                    // leaves the try block, which closes the document, and skips showPdf.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // Unlike printPartlyPhysSt, the selected indexes point straight into the rows
                    // of phys, with nothing copied.
                    fp1.print(doc, element, true, true);
                }
            }
            FopPrinter.showPdf(fopDocument);
        }
    }

    //----------------------------------------------- UTILITY
    /**
     * erzeugt ein neues temporäres viewpanel, dessen model mit den benötigten
     * stellendaten gefüllt wird
     */
    private static ViewPanel makeSrc(final String viewName, final ViewModel srcModel, final int[] selected) {

        final ViewPanel viewPanel = ViewPanelGenerators.generateViewPanel(srcModel.getViewContext(), viewName, true);
        viewPanel.init();

        final ViewModel dstModel = viewPanel.getViewModel();

        // Only the view GEW_MST_XBIO uses plain column names; other source views prefix four of
        // them with TOP_, while MST_NR and GCODE keep the same name in both.
        final boolean xbio = "GEW_MST_XBIO".equals(srcModel.getViewDesc().getViewName());

        final String[] srcColumns = new String[]{
            xbio ? "GEW_NR" : "TOP_GEW_NR",
            xbio ? "MST_NAME" : "TOP_NAME",
            "MST_NR",
            xbio ? "RW4" : "TOP_RW4",
            xbio ? "HW4" : "TOP_HW4",
            "GCODE"
        };

        // Parallel to srcColumns: value k is copied from srcColumns[k] to dstColumns[k], so both
        // arrays must keep the same length and order; for a non-xbio source, TOP_NAME fills NAME.
        final String[] dstColumns = new String[]{
            "GEW_NR",
            "NAME",
            "MST_NR",
            "RW4",
            "HW4",
            "GCODE"
        };

        // The row initializer is cleared before the first insertRow, so the copy loop inserts rows
        // without it.
        dstModel.setRowInitializer(null);

        // Rows are appended in the order of selected, one destination row per entry, duplicates
        // included.
        for (int srcRow : selected) {
            final int dstRow = dstModel.insertRow();
            for (int k = 0; k < srcColumns.length; k++) {
                final Object value = ViewModels.getValueAtQuietly(srcModel, srcRow, srcColumns[k]);
                ViewModels.setValueAtQuietly(dstModel, value, dstRow, dstColumns[k]);
            }
        }
        dstModel.confirm();
        return viewPanel;
    }

    //----------------------------------------------- SPECIAL
    /**
     * druckt eine Proben-Seite. Gefiltert werden müssen die Daten der
     * synchronen Model
     *
     */
    public static void printProbe(final ViewModel prModel, final int[] selected, final SimpleFilterModel mwModel)
            throws IOException {

        // All selected samples go into one document, each on its own page sequence.
        final File fopDocument = createTempFile();
        try (final Writer writer = Files.newBufferedWriter(fopDocument.toPath(), FopDocument.FOP_CHARSET);
                final FopDocument doc = new FopDocument(writer)) {

            Images.checkImages();
            doc.open();

            for (int element : selected) {
                printPrb(doc, prModel, element, mwModel);
            }
        }

        FopPrinter.showPdf(fopDocument);
    }

    /**
     * druckt eine einzelne Proben - Seite
     */
    private static void printPrb(final FopDocument doc, final ViewModel prModel, final int row,
            final SimpleFilterModel mwModel) throws IOException {

        // Each sample opens its own page sequence, so its header carries that sample's PROB_NR.
        doc.openPageSequence();
        final Object probNr = prModel.getValueAt(row, prModel.findColumn("PROB_NR"));
        doc.setHeader("Probe-Nr.: " + probNr, "Seite {p}", null);
        doc.openFlow();
        printTitle(doc, "Probe-Kopfdaten");
        printPrbHeader(doc, prModel, row);

        doc.space("45pt");

        // Messwerte auf die aktuelle Probe filtern
        final int selectorIndex = FilterModels.addSelector(mwModel, "PROB_NR", 6, null);
        mwModel.enableSelector(selectorIndex, probNr);
        mwModel.evaluate(selectorIndex, -1);
        printTitle(doc, "Gefundene Taxa");
        printBody(doc, mwModel);

        // Removing the selector and evaluating again gives back the unfiltered model for the next
        // sample and for the caller.
        mwModel.removeSelector(selectorIndex);
        mwModel.evaluate(-1, -1);
        doc.closeFlow();
        doc.closePageSequence();
    }

    private static void printTitle(final FopDocument doc, final String title) throws IOException {

        doc.openTag("block", "font-weight=\"bold\" font-size=\"9pt\"");
        doc.write(title);
        doc.closeTag("block");
        doc.space("4pt");
    }

    private static void printPrbHeader(final FopDocument doc, final ViewModel prModel, final int row) throws IOException {

        // Four widths define the header table's four columns.
        final double[] widths = new double[4];
        widths[0] = 3.4;
        widths[1] = 5.4;
        widths[2] = 5.0;
        widths[3] = 5.4;

        final SimpleTable table = new SimpleTable(doc, widths);
        table.myLabelPadding = "4pt";
        table.myLabelFontSize = "9pt";

        table.myTextPadding = "4pt";
        table.myTextFontSize = "9pt";

        table.open("fixed", "center", "0.5pt solid black");
        table.openBody();

        table.addModelRow(prModel, row, getHeaderColumns(prModel), "right", "left", true);

        // After the header columns, BEMERKUNG gets its own label, taken from its column
        // description, and its text; a non-String value would make the cast throw, while null
        // passes through.
        final int bemerkungIndex = prModel.findColumn("BEMERKUNG");
        final AbstractColumnDesc columnDesc = prModel.getColumnDesc(bemerkungIndex);
        table.addLabel(columnDesc.columnLabel, "right");
        final String bemerkung = (String) prModel.getValueAt(row, bemerkungIndex);
        table.addText(bemerkung, "#FFFFFF", "left", 3);

        table.closeBody();
        table.close();
    }

    //--------------------------------------------------------------------------
    //          SIMPLE TABLE PRINT STUFF
    //--------------------------------------------------------------------------
    private static int[] getHeaderColumns(final ViewModel prModel) {

        // findColumn gives -1 for a name the model lacks; the order of this array sets the order
        // of the header cells.
        return new int[]{
            prModel.findColumn("GEW_NR"),
            prModel.findColumn("DATUM"),
            prModel.findColumn("MST_NR"),
            prModel.findColumn("MST_NAME"),
            prModel.findColumn("PNST"),
            prModel.findColumn("TIEFE"),
            prModel.findColumn("STAERKE"),
            prModel.findColumn("VORSCHRIFT_NR"),
            prModel.findColumn("BEPROBTE_FLAECHE"),
            prModel.findColumn("LABOR_FAKTOR")
        };
    }

    private static void printBody(final FopDocument doc, final ViewModel model) throws IOException {

        // BODY_WIDTHS gives one width per entry of getTaxaColumns, seven each, so both must change
        // together.
        final SimpleTable table = new SimpleTable(doc, BODY_WIDTHS);
        table.myLabelPadding = "4pt";
        table.myLabelFontSize = "9pt";

        table.myTextPadding = "4pt";
        table.myTextFontSize = "9pt";

        table.open("fixed", "center", "0.5pt solid black");

        table.openBody();
        table.addModel(model, getTaxaColumns(model), "center", "left");
        table.closeBody();
        table.close();
    }

    private static final double[] BODY_WIDTHS = new double[]{
        1.25,
        5.00,
        3.80,
        1.80,
        2.00,
        3.00,
        2.40
    };

    private static int[] getTaxaColumns(final ViewModel mwModel) {

        return new int[]{
            mwModel.findColumn("DV_NR"),
            mwModel.findColumn("TAXON_NAME"),
            mwModel.findColumn("SYSTEM_NR"),
            mwModel.findColumn("MESSWERT"),
            mwModel.findColumn("DIMENSION_NR"),
            mwModel.findColumn("FORM_NR"),
            mwModel.findColumn("FAKTOR_PHYTO")
        };
    }

    /**
     * With noData the frame opens on an empty model, which the caller then fills.
     */
    private static ViewFrame makeEmptyFrame(final ViewContext ctx, final String viewName, final ViewDescModifier modifier) {

        return ViewFrameGenerator.generator(ctx).viewName(viewName).viewModifier(modifier).noData().generateViewFrame();
    }

    private static ViewPanel makeEmptyPanel(final ViewContext ctx, final String viewName) {

        final ViewPanel viewPanel = ViewPanelGenerator.generator(ctx).viewName(viewName).noData().generateViewPanel();
        viewPanel.init();
        return viewPanel;
    }

    /**
     * kopiert die ausgewählten Zeilen in das Zielmodel; Quellspalten werden
     * über den Spaltennamen, ersatzweise mit Präfix TOP_ oder MST_ gesucht
     */
    private static void insertCopy(final ViewModel src, final int[] srcRow, final int[] dstColumn, final ViewModel dst) {

        // srcColumn[k] holds the source index for dstColumn[k], or -1 if no source column was
        // found.
        int[] srcColumn = new int[dstColumn.length];

        for (int k = 0; k < srcColumn.length; k++) {
            // Lookup tries the exact name, then TOP_, then MST_; for destination NAME, a source
            // lacking NAME and TOP_NAME but holding MST_NAME maps to MST_NAME.
            final String columnName = dst.getColumnDesc(dstColumn[k]).columnName;
            srcColumn[k] = src.findColumn(columnName);
            if (srcColumn[k] == -1) {
                String colName = "TOP_" + columnName;
                srcColumn[k] = src.findColumn(colName);
                if (srcColumn[k] == -1) {
                    colName = "MST_" + columnName;
                }
                srcColumn[k] = src.findColumn(colName);
            }
        }
        // One destination row is appended per source index in srcRow, in that order.
        for (int element : srcRow) {
            final int newRow = dst.insertRow();
            for (int k = 0; k < srcColumn.length; k++) {
                // Columns with no source match stay as insertRow left them.
                if (srcColumn[k] != -1) {
                    final Object value = src.getValueAt(element, srcColumn[k]);
                    dst.setValueAt(value, newRow, dstColumn[k]);
                }
            }
        }
    }
}
