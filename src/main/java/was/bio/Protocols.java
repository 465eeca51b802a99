/*
 * Builds PDF reports for a single biological sample and for a combined sample from database-backed
 * view models. The public instance methods create their view models on first use and keep them in
 * fields, refresh them with a filter built from the given key, and derive an output path under the
 * PDF_DIR variable. They then delegate to private static renderers. The package-level static
 * overloads pass a null path instead, so the renderer writes a temp file and opens it with
 * DocumentViewer. The renderers fill header and result print masks, pick measurement table layouts
 * from bit flags in a component code, and write everything into a PdfFormDocument opened by
 * openPdf.
 */
package was.bio;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Objects;

import was.bio.pdf.KombiProbeHeaderFl;
import was.bio.pdf.KombiProbeHeaderShort;
import was.bio.pdf.KombiProbeHeaderSt;
import was.bio.pdf.ProbeHeader;
import was.bio.pdf.ProbeHeaderShort;
import was.bio.pdf.ResultF;
import was.bio.pdf.ResultMpFl;
import was.bio.pdf.ResultMpSt;
import was.bio.pdf.ResultMzb;
import was.bio.pdf.ResultPpFl;
import was.bio.pdf.ResultPpSt;

import wfis.pdf.form.IFormOptions;
import wfis.pdf.form.PdfFormDocument;
import wfis.pdf.form.PdfFormTable;
import wfis.pdf.form.PdfPageEvent;
import wfis.pdf.form.print.PrintMask;
import wfis.pdf.form.print.PrintTable;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.util.DocumentViewer;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class Protocols {
    
    /**
     * Column layouts for the measurement tables, each a column array with a matching width and
     * alignment array of the same length (8 for P_MZB, 9 for the others). P_MZB is used only by
     * the single-sample report and MZB only by the combined one. PP and MP are used by both, and
     * MP is cloned before its first column is changed.
     */
    private static final String[] P_MZB_COLUMN = new String[]{"DV_NR", "TAXON_NAME", "CF", "MESSWERT", "DIMENSION_NR", "FORM_NR", "SYSTEM_NR", "RL_BY"};
    private static final  float[] P_MZB_WIDTH = new float[]{0.2f, 1.0f, 0.15f, 0.25f, 0.27f, 0.42f, 0.48f, 0.24f};
    private static final    int[] P_MZB_ALIGN = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    private static final String[] PP_COLUMN = new String[]{"DATUM", "DV_NR", "TAXON_NAME", "CF", "MESSWERT", "DIMENSION_NR", "VOLUMEN", "SYSTEM_NR", "RL"};
    private static final  float[] PP_WIDTH = new float[]{0.3f, 0.22f, 0.9f, 0.15f, 0.26f, 0.28f, 0.47f, 0.42f, 0.22f};
    private static final    int[] PP_ALIGN = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String[] MP_COLUMN = new String[]{"TIEFE_BEREICH", "DV_NR", "TAXON_NAME", "CF", "MESSWERT", "DIMENSION_NR", "FORM_NR", "SYSTEM_NR", "RL"};
    private static final  float[] MP_WIDTH = new float[]{0.31f, 0.22f, 0.86f, 0.15f, 0.27f, 0.28f, 0.52f, 0.4f, 0.21f};
    private static final    int[] MP_ALIGN = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String[] MZB_COLUMN = new String[]{"DATUM", "DV_NR", "TAXON_NAME", "CF", "MESSWERT", "DIMENSION_NR", "FORM_NR", "SYSTEM_NR", "RL"};
    private static final  float[] MZB_WIDTH = new float[]{0.32f, 0.22f, 1.0f, 0.15f, 0.27f, 0.29f, 0.47f, 0.4f, 0.24f};
    private static final    int[] MZB_ALIGN = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Models for the single-sample report, created on the first pdfProbe call and reused by every
     * later call on this instance; each call re-filters them.
     */
    private ViewModel probModel;
    private ViewModel mwModel;
    private ViewModel resModel;

    /**
     * Models for the combined report, created together by startOfPdfKombiProbe and re-filtered on
     * each pdfKombiProbe call.
     */
    private ViewModel kombiModel;
    private ViewModel kombiProbModel;
    private ViewModel headerModel;
    private ViewModel mzbModel;
    private ViewModel mpModelFl;
    private ViewModel mpModelSt;
    private ViewModel ppModelFl;
    private ViewModel ppModelSt;
    private ViewModel fModel;
    
    private ViewModel mzbMesswerte;
    private ViewModel mpMesswerte;
    private ViewModel ppMesswerte;    
   
    /**
     * Margins are set before openDoc, so they apply from the first page. The options object
     * supplies the top-left and bottom-left texts for the page event; callers pass their header
     * mask here.
     */
    private static PdfFormDocument openPdf(File file, IFormOptions options, int leftMarg, int rightMarg, int topMarg, int botMarg, boolean printDate) throws IOException {
        PdfFormDocument doc = new PdfFormDocument();
        doc.setMargins(leftMarg, rightMarg, topMarg, botMarg);
        doc.openDoc(file, new PdfPageEvent(options.getTopLeft(), options.getBottomLeft(), printDate));
        return doc;
    }
    
    /**
     * Returns without output when no sample row matches probNr. The measurement and result models
     * are refreshed only after that check. A non-numeric probNr fails in numericLiteral with
     * NumberFormatException before any refresh.
     */
    public void pdfProbe(ViewContext ctx, Object probNr, String bwp) throws IOException {
        
        if (probModel == null)
            probModel = ViewModelGenerators.generateViewModel(ctx, "OFW_PROBE", true);
        if (mwModel == null)
            mwModel = ViewModelGenerators.generateViewModel(ctx, "OFW_MESSWERT", true);
        if (resModel == null)
            resModel = ViewModelGenerators.generateViewModel(ctx, "OFW_PROBE_AUSW_ZOO", true);
        
        String probNrLiteral = numericLiteral(probNr);
        probModel.refresh("P.PROB_NR = " + probNrLiteral);
        if (probModel.getRowCount() == 0)
            return;
        
        mwModel.refresh("M.PROB_NR = " + probNrLiteral);
        resModel.refresh("A.PROB_NR = " + probNrLiteral);
        
        // The station number and component code come from the first sample row. The component code
        // picks the MZB/PP/MP part of the file name.
        Object mstNr = probModel.getValueAt(0, probModel.findColumn("MST_NR"));
        Integer bk = (Integer) probModel.getValueAt(0, probModel.findColumn("M_BIOKOMPONENTE"));
        String filePath = getFilePath(ctx, mstNr, bk, "Erg", bwp);
        
        // Row 0 is used for both the sample and the result model, because the filters above leave
        // only rows for this sample.
        pdfProbe(probModel, 0, mwModel, resModel, 0, filePath);
    }    

    /**
     * With a null path, the renderer writes to a temp file and opens it in the viewer instead of
     * saving to PDF_DIR.
     */
    static void pdfProbe(ViewModel probModel, int probRow, ViewModel mwModel, ViewModel resModel, int resRow) throws IOException {
        pdfProbe(probModel, probRow, mwModel, resModel, resRow, null);
    }

    private static void pdfProbe(ViewModel probModel, int probRow, ViewModel mwModel, ViewModel resModel, int resRow, String filePath) throws IOException {
        // Sorts by taxon first, then by SYSTEM_NR, so SYSTEM_NR sets the final order. While
        // sorting by SYSTEM_NR, the keylist renderer is detached and the one returned by
        // switchRenderer is reattached afterwards, so that sort does not go through the renderer.
        ViewModels.sort(mwModel, "TAXON_NAME", true);
        int systemNrIndex = mwModel.findColumn("SYSTEM_NR");
        ColumnDescKeylist cdk = (ColumnDescKeylist) mwModel.getColumnDesc(systemNrIndex);
        CellRenderer renderer = cdk.switchRenderer(null);
        mwModel.sort(systemNrIndex, true);
        cdk.switchRenderer(renderer);

        int biokIndex = probModel.findColumn("M_BIOKOMPONENTE");
        Integer biok = (Integer) probModel.getValueAt(probRow, biokIndex);
        // Component bits decide the sections: mask 3 means MZB, 0x10 PP, 4 MP, 8 PB, 0x80 DM. For
        // example, biok = 0x14 sets both isPp and isMp, and a null code leaves all five false.
        boolean isMzb = biok != null && (biok & 3) != 0;
        boolean isPp = biok != null && (biok & 0x10) != 0;
        boolean isMp = biok != null && (biok & 4) != 0;
        boolean isPb = biok != null && (biok & 8) != 0;
        boolean isDm = biok != null && (biok & 0x80) != 0;

        // The full header opens the document. The short header is reused as the MZB result's
        // external header and as the measurement table header.
        PrintMask header = new ProbeHeader();
        header.init(probModel);
        header.fill(probRow);
        
        PrintMask headerShort = new ProbeHeaderShort();
        headerShort.init(probModel);
        headerShort.fill(probRow);
        
        PrintMask res = null;
        if (isMzb) {
            String head = null;
            String sysId = null;
            // Only the three listed system types set head and sysId; any other type passes two
            // nulls to ResultMzb.
            switch (XCNFSettings.getInstance().getSystemType()) {
                case FISGEW: head = "Makrozoobenthos - Zustandsklasse"; 
                    sysId="FIS Gewässer"; break;
                case FAQHYD: head="Makrozoobenthos - Zustands-/Potentialklasse";
                    sysId="LIMNO"; break;
                case GEQUA: head = "Makrozoobenthos - Zustandsklasse"; 
                    sysId="FIS Gewässerqualität"; break;
            }
            res = new ResultMzb(head, sysId);
            res.init(resModel);
            res.setExternalHeader(headerShort);
            // resRow -1 means there is no result row. The mask is then left unfilled and is not
            // added to the document below.
            if (resRow != -1)
                res.fill(resRow); 
        }
        
        // PP wins over MP/PB/DM when both are set, for example biok = 0x14 gives the PP layout. A
        // null or MZB-only code falls through to P_MZB.
        final PrintTable messwertTable;
        if (isPp)
            messwertTable = new PrintTable(mwModel, PP_COLUMN, PP_WIDTH, PP_ALIGN);
        else if (isMp || isPb || isDm)
            messwertTable = new PrintTable(mwModel, MP_COLUMN, MP_WIDTH, MP_ALIGN);
        else
            messwertTable = new PrintTable(mwModel, P_MZB_COLUMN, P_MZB_WIDTH, P_MZB_ALIGN);
        messwertTable.setTitle("Messwerte");
        // The short header sits above the measurement table only for MZB samples.
        if (isMzb)
            messwertTable.setHeader(headerShort.getBodyPages()[0]);
        
        // An explicit path is written in place; otherwise a fresh temp file is used.
        File file = filePath != null ? new File(filePath) : File.createTempFile("BioProbe", ".pdf");
        // The print date appears in the page event except under the FAQHYD system type.
        boolean printDate = XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD;
        PdfFormDocument doc = openPdf(file, header, 0, 0, 30, 70, printDate);
        header.addPdfForm(doc);
        // The result form goes first, then a page break, so the measurement table starts on its
        // own page.
        if ((resRow != -1) && isMzb) {
            res.addPdfForm(doc);
            doc.getDocument().newPage();
        }
        
        messwertTable.pdf(doc);
        
        doc.closeDoc();
        
        // Only temp-file output is shown to the user; a file written to PDF_DIR is not opened.
        if (filePath == null)
            DocumentViewer.showDocumentOrAskToSaveOnFailure(file);
    }

    /**
     * All twelve models must exist before refreshing, so startOfPdfKombiProbe runs first. Most
     * filters use the numeric literal, while the two MP result models filter PROBE_ID by the
     * quoted text, e.g. kombiNr 123 gives 123 and '123'.
     */
    public void pdfKombiProbe(ViewContext ctx, Object kombiNr, String bwp) throws IOException {

        startOfPdfKombiProbe(ctx);

        String kombiNrLiteral = numericLiteral(kombiNr);
        String kombiNrText = stringLiteral(kombiNr);
        kombiModel.refresh("K.KOMBI_NR = " + kombiNrLiteral);
        if (kombiModel.getRowCount() == 0)
            return;
        
        kombiProbModel.refresh("ZT.KOMBI_NR = " + kombiNrLiteral);
        headerModel.refresh("K.KOMBI_NR = " + kombiNrLiteral);
        mzbModel.refresh("P.KOMBI_NR = " + kombiNrLiteral);
        mpModelFl.refresh("E.PROBE_ID = " + kombiNrText);
        mpModelSt.refresh("E.PROBE_ID = " + kombiNrText);
        ppModelFl.refresh("PP.KOMBI_NR = " + kombiNrLiteral);
        ppModelSt.refresh("PP.KOMBI_NR = " + kombiNrLiteral);
        fModel.refresh("F.KOMBI_NR = " + kombiNrLiteral);
        mzbMesswerte.refresh("ZT.KOMBI_NR = " + kombiNrLiteral);
        mpMesswerte.refresh("ZT.KOMBI_NR = " + kombiNrLiteral);
        ppMesswerte.refresh("ZT.KOMBI_NR = " + kombiNrLiteral);

        // AUSW_KAT_NR takes the place of the component code when the file name is built.
        Object mstNr = kombiModel.getValueAt(0, kombiModel.findColumn("MST_NR"));
        Integer auswKatNr = (Integer) kombiModel.getValueAt(0, kombiModel.findColumn("AUSW_KAT_NR"));
        String filePath = getFilePath(ctx, mstNr, auswKatNr, "Erg", bwp);
        
        // A one-row selection of row 0. Because a path is passed, the renderer skips its per-row
        // master refresh and relies on the filters set above.
        int[] selected = new int[1];
        selected[0] = 0;
        pdfKombiProbe(kombiModel, selected,
                headerModel, kombiProbModel, mzbModel,
                mpModelFl, mpModelSt,
                ppModelFl, ppModelSt,
                fModel, mzbMesswerte, mpMesswerte, ppMesswerte,
                filePath);
    }

    /**
     * Parsing through BigDecimal means only a number can reach the filter text, e.g. " 42 " gives
     * "42" and "1E3" gives "1000". Non-numeric input throws NumberFormatException, and null
     * becomes the word null.
     */
    private static String numericLiteral(Object value) {
        if (value == null)
            return "null";
        return new BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, e.g. a'b becomes 'a''b'. A
     * null value becomes 'null'.
     */
    private static String stringLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    private void startOfPdfKombiProbe(ViewContext ctx) {
        if (kombiModel == null)
            kombiModel = ViewModelGenerators.generateViewModel(ctx, "GEW_KOMBI_PROBE", true);
        if (kombiProbModel == null)
            kombiProbModel = ViewModelGenerators.generateViewModel(ctx, "OFW_ZT_KOMBI_PROBE", true);
        if (headerModel == null)
            headerModel = ViewModelGenerators.generateViewModel(ctx, "GEW_KOMBI_HEADER", true);
        if (mzbModel == null)
            mzbModel = ViewModelGenerators.generateViewModel(ctx, "OFW_PROBE_AUSW_ZOO", true);
        if (mpModelFl == null)
            mpModelFl = ViewModelGenerators.generateViewModel(ctx, "OFW_WBT_ERGEBNIS_FL", true);
        if (mpModelSt == null)
            mpModelSt = ViewModelGenerators.generateViewModel(ctx, "OFW_WBT_ERGEBNIS_ST", true);
        if (ppModelFl == null)
            ppModelFl = ViewModelGenerators.generateViewModel(ctx, "OFW_ERGEBNIS_PP_FL", true);
        if (ppModelSt == null)
            ppModelSt = ViewModelGenerators.generateViewModel(ctx, "OFW_ERGEBNIS_PP_ST", true);
        if (fModel == null)
            fModel = ViewModelGenerators.generateViewModel(ctx, "OFW_ERGEBNIS_FISCHE", true);
        if (mzbMesswerte == null)
            mzbMesswerte = ViewModelGenerators.generateViewModel(ctx, "OFW_MW_MZB", true);
        if (mpMesswerte == null)
            mpMesswerte = ViewModelGenerators.generateViewModel(ctx, "OFW_MW_PHYLIB", true);
        if (ppMesswerte == null)
            ppMesswerte = ViewModelGenerators.generateViewModel(ctx, "OFW_MW_PP", true);
    }

    static void pdfKombiProbe(ViewModel kombiModel, int[] selected,
            ViewModel headerModel, ViewModel kombiProbModel, ViewModel mzbModel,
            ViewModel mpModelFl, ViewModel mpModelSt,
            ViewModel ppModelFl, ViewModel ppModelSt,
            ViewModel fModel, ViewModel mzbMesswerte, ViewModel mpMesswerte, ViewModel ppMesswerte) throws IOException {
        pdfKombiProbe(kombiModel, selected, 
                headerModel, kombiProbModel, mzbModel, 
                mpModelFl, mpModelSt, 
                ppModelFl, ppModelSt, 
                fModel, mzbMesswerte, mpMesswerte, ppMesswerte, null);
    }

    private static void pdfKombiProbe(ViewModel kombiModel, int[] selected,
            ViewModel headerModel, ViewModel kombiProbModel, ViewModel mzbModel,
            ViewModel mpModelFl, ViewModel mpModelSt,
            ViewModel ppModelFl, ViewModel ppModelSt,
            ViewModel fModel, ViewModel mzbMesswerte, ViewModel mpMesswerte, ViewModel ppMesswerte, String filePath) throws IOException {
        // Points the FORM_NR keylist of the MP measurement model at OFW_SL_FORM on every call,
        // before any rows are printed.
        ColumnDescKeylist cdk = (ColumnDescKeylist) ViewModels.findColumnDesc(mpMesswerte, "FORM_NR");
        cdk.setKeylistName("OFW_SL_FORM");         
        
        // One file collects the pages for all selected rows.
        File file = filePath != null ? new File(filePath) : File.createTempFile("KombiProbe", ".pdf");
        PdfFormDocument doc = null;
        for (int i = 0; i < selected.length; i++) {
            final int row = selected[i];
            // auswKat may be null; every bit test on it below checks for null first.
            Integer auswKat = (Integer) ViewModels.getValueAt(kombiModel, row, "AUSW_KAT_NR", Integer.class);

            // Without a path, each dependent model follows the selected master row. With a path,
            // the caller has already filtered the models to one combined sample.
            if (filePath == null) {
                kombiProbModel.setMasterRow(row);
                kombiProbModel.refresh(null);
            }
            
            // The MZB result always uses the LIMNO heading here, unlike pdfProbe, which picks it
            // by system type.
            PrintMask resMzb = new ResultMzb("Makrozoobenthos - Zustands-/Potentialklasse", "LIMNO");
            ViewModel mpModel;
            ViewModel ppModel;
            PrintMask resMp;
            PrintMask resPp;
            PrintMask header;
            Integer mstTyp = (Integer) ViewModels.getValueAt(kombiModel, row, "M_MST_TYP", Integer.class);

            // Either bit of 0x180 selects the Fl header, models and result masks; any other type
            // uses St. For example, mstTyp 0x100 gives Fl and 0x40 gives St.
            if ((mstTyp & 0x180) != 0) {
                header = new KombiProbeHeaderFl();
                mpModel = mpModelFl;
                ppModel = ppModelFl;
                resMp = new ResultMpFl();
                resPp = new ResultPpFl();
            } else {
                header = new KombiProbeHeaderSt();
                mpModel = mpModelSt;
                ppModel = ppModelSt;
                resMp = new ResultMpSt();
                resPp = new ResultPpSt();
            }

            if (filePath == null) {
                headerModel.setMasterRow(row);
                headerModel.refresh(null);
            
                mzbModel.setMasterRow(row);
                mzbModel.refresh(null);

                mpModel.setMasterRow(row);
                mpModel.refresh(null);
                ppModel.setMasterRow(row);
                ppModel.refresh(null);

                fModel.setMasterRow(row);
                fModel.refresh(null);
            }
                        
            // Row 0 of headerModel is used in both paths, because the master-row refresh or the
            // caller's filter leaves only this sample's header row.
            header.init(headerModel);
            header.fill(0);

            PrintMask headerShort = new KombiProbeHeaderShort();
            headerShort.init(headerModel);
            headerShort.fill(0);
            
            // The MZB result mask is always initialised, but it is filled and given the short
            // header only when result rows exist.
            resMzb.init(mzbModel);
            if (mzbModel.getRowCount() > 0) {
                resMzb.setExternalHeader(headerShort);
                resMzb.fill(0);
            }

            PrintTable mwMzb = null;
            PrintTable mwMp = null;
            PrintTable mwPp = null;
            
            // The MZB table is built whenever its section will be printed, either with results or
            // with AUSW_KAT bits 3. This keeps mwMzb non-null wherever it is used below. The
            // measurements are re-filtered by the KOMBI_NR from the first row of kombiProbModel,
            // then sorted by taxon, system number (renderer detached) and finally date, so date
            // decides the final order.
            if (mzbModel.getRowCount() > 0 || ((auswKat != null) && (auswKat & 3) != 0)) {
                Long kombiNrSelected = (Long) ViewModels.getValueAt(kombiProbModel, 0, "KOMBI_NR", Long.class);
                mzbMesswerte.refresh(ViewModels.qualifiedColumnNameOf(mzbMesswerte, "KOMBI_NR") + "=" + kombiNrSelected);
                
                ViewModels.sort(mzbMesswerte, "TAXON_NAME", true);
                ColumnDescKeylist cdkM = (ColumnDescKeylist) ViewModels.findColumnDesc(mzbMesswerte, "SYSTEM_NR");
                CellRenderer renderer = cdkM.switchRenderer(null);
                ViewModels.sort(mzbMesswerte, "SYSTEM_NR", true);
                cdkM.switchRenderer(renderer);
                ViewModels.sort(mzbMesswerte, "DATUM", true);
                
                mwMzb = new PrintTable(mzbMesswerte, MZB_COLUMN, MZB_WIDTH, MZB_ALIGN);
                mwMzb.setTitle("Makrozoobenthos - Messwerte");
                mwMzb.setHeader(headerShort.getBodyPages()[0]);
            }

            resMp.init(mpModel);
            if (mpModel.getRowCount() > 0)
                resMp.fill(0);

            // Mask 0x8c covers bits 4, 8 and 0x80, the same MP/PB/DM group as in pdfProbe; for
            // example, auswKat 0x84 matches.
            if (mpModel.getRowCount() > 0 || ((auswKat != null) && (auswKat & 0x8c) != 0)) {

                Long kombiNrSelected = (Long) ViewModels.getValueAt(kombiProbModel, 0, "KOMBI_NR", Long.class);
                mpMesswerte.refresh(ViewModels.qualifiedColumnNameOf(mpMesswerte, "KOMBI_NR") + "=" + kombiNrSelected);

                ViewModels.sort(mpMesswerte, "TAXON_NAME", true);
                ViewModels.sort(mpMesswerte, "SYSTEM_NR", true);
                ViewModels.sort(mpMesswerte, "SORT", true);
                ViewModels.sort(mpMesswerte, "DATUM", true);
                
                // The shared MP_COLUMN array is cloned so that the per-row first column does not
                // change it for other calls. Fl types show DATUM and St types show TIEFE_BEREICH,
                // while the widths stay the same.
                String[] mpColumn = MP_COLUMN.clone();
                if ((mstTyp & 0x180) != 0) {
                    mpColumn[0] = "DATUM";
                } else {
                    mpColumn[0] = "TIEFE_BEREICH";
                }
                
                mwMp = new PrintTable(mpMesswerte, mpColumn, MP_WIDTH, MP_ALIGN);
                mwMp.setTitle("M&P - Messwerte");
                mwMp.setHeader(headerShort.getBodyPages()[0]);
            }

            resPp.init(ppModel);
            if (ppModel.getRowCount() > 0)
                resPp.fill(0);

            // Same rule as for MZB: the PP table exists whenever a PP section is printed below.
            if (ppModel.getRowCount() > 0 || ((auswKat != null) && (auswKat & 0x10) != 0)) {
                Long kombiNrSelected = (Long) ViewModels.getValueAt(kombiProbModel, 0, "KOMBI_NR", Long.class);
                ppMesswerte.refresh(ViewModels.qualifiedColumnNameOf(ppMesswerte, "KOMBI_NR") + "=" + kombiNrSelected);

                ViewModels.sort(ppMesswerte, "TAXON_NAME", true);
                ViewModels.sort(ppMesswerte, "SYSTEM_NR", true);
                ViewModels.sort(ppMesswerte, "DATUM", true);
                
                mwPp = new PrintTable(ppMesswerte, PP_COLUMN, PP_WIDTH, PP_ALIGN);
                mwPp.setTitle("Phytoplankton - Messwerte");
                mwPp.setHeader(headerShort.getBodyPages()[0]);
            }

            // The fish result has no measurement table; its mask is filled only when rows exist.
            PrintMask resF = new ResultF();
            resF.init(fModel);
            if (fModel.getRowCount() > 0)
                resF.fill(0);
            
            // The document is opened on the first selected row, with that row's header as
            // page-event options. Later rows start on a new page of the same document.
            if (i == 0) {
                boolean printDate = XCNFSettings.getInstance().getSystemType() != Global.SystemType.FAQHYD;
                doc = openPdf(file, header, 0, 0, 30, 70, printDate);
            } else
                doc.getDocument().newPage();
            
            // Records whether this row has already printed a section. Every later section then
            // starts a new page and repeats the header and separator.
            boolean newPage = false;
                
            header.addPdfForm(doc);
            addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
            
            // With results, the result form is followed by a page break and the measurement table;
            // with only AUSW_KAT bits, just the table is printed.
            if (mzbModel.getRowCount() > 0) {
                resMzb.addPdfForm(doc);
                doc.getDocument().newPage();
                mwMzb.pdf(doc);
                newPage = true;
            } else if ((auswKat != null) && (auswKat & 3) != 0) {
                mwMzb.pdf(doc);
                newPage = true;
            }
            
            if (mpModel.getRowCount() > 0) {
                if (newPage) {
                    doc.getDocument().newPage();
                    header.addPdfForm(doc);
                    addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
                }
                resMp.addPdfForm(doc);
                doc.getDocument().newPage();
                mwMp.pdf(doc);
                newPage = true;
            } else if ((auswKat != null) && (auswKat & 0x8c) != 0) {
                if (newPage) {
                    doc.getDocument().newPage();
                    header.addPdfForm(doc);
                    addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
                }
                mwMp.pdf(doc);
                newPage = true;
            }
            
            if (ppModel.getRowCount() > 0) {
                if (newPage) {
                    doc.getDocument().newPage();
                    header.addPdfForm(doc);
                    addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
                }
                resPp.addPdfForm(doc);
                doc.getDocument().newPage();
                mwPp.pdf(doc);
                newPage = true;
            } else if ((auswKat != null) && (auswKat & 0x10) != 0) {
                if (newPage) {
                    doc.getDocument().newPage();
                    header.addPdfForm(doc);
                    addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
                }
                mwPp.pdf(doc);
                newPage = true;
            }
            
            // The fish section comes last, so it does not update newPage.
            if (fModel.getRowCount() > 0) {
                if (newPage) {
                    doc.getDocument().newPage();
                    header.addPdfForm(doc);
                    addDocSeparatorToDocument(doc, 4, new Color(255,255,255));
                }
                resF.addPdfForm(doc);
            }
        }

        // An empty selection leaves doc null, so nothing is closed or shown.
        if (doc != null) {
            doc.closeDoc();
            if (filePath == null)
                DocumentViewer.showDocumentOrAskToSaveOnFailure(file);
        }
    }

    /**
     * Fixes the extension to pdf. Note that the overload below takes bwp as its second parameter,
     * not its last.
     */
    public static String getFilePath(ViewContext ctx, Object mstNr, Integer biokomponente, String type, String bwp) {
        return getFilePath(ctx, bwp, mstNr, biokomponente, type, "pdf");
    }

    public static String getFilePath(ViewContext ctx, String bwp, Object mstNr, Integer biokomponente, String type, String ext) {
        // Left-pads the station number to six characters, e.g. 42 becomes 000042.
        mstNr = getMstNr(mstNr, 6);
        
        // Later assignments override earlier ones, so the precedence is MP over PP over F over
        // MZB. For example, 0x14 first gives PP and then MP, and 0x8000 alone gives MZB.
        String biok = null;
        biok = biokomponente != null && (biokomponente & 3) != 0 ? "MZB" : biok;
        biok = biokomponente != null && (biokomponente & 0x8000) != 0 ? "MZB" : biok;
        biok = biokomponente != null && (biokomponente & 0x4000) != 0 ? "MZB" : biok;
        biok = biokomponente != null && (biokomponente & 0x10000) != 0 ? "MZB" : biok;
        biok = biokomponente != null && (biokomponente & 0x100) != 0 ? "F" : biok;
        biok = biokomponente != null && (biokomponente & 0x10) != 0 ? "PP" : biok;
        biok = biokomponente != null && (biokomponente & 0x8c) != 0 ? "MP" : biok;
        
        // The path is PDF_DIR, a slash and underscore-joined parts. For example, bwp X, station
        // 42, code 2 and type Erg give PDF_DIR/X_000042_MZB_Erg.pdf, and with no matching bit the
        // component part is left out.
        VariableManager mgr = ctx.getInstance(VariableManager.class);
        String filePath = mgr.getString("PDF_DIR");
        if (biok != null) 
            filePath += "/" + bwp + "_" + mstNr + "_" + biok + "_" + type + "." + ext;
        else
            filePath += "/" + bwp + "_" + mstNr + "_" + type + "." + ext;
        
        return filePath;
    }

    /**
     * Strings at or above the target length are returned unchanged, not truncated.
     */
    private static String getMstNr(Object mstNr, int chars) {
        String res = Objects.toString(mstNr);
        if (res.length() >= chars)
            return res;
        
        return "0".repeat(chars - res.length()) + res;
    }

    /**
     * Other system types fall back to "unbekannt".
     */
    public static String getFooter() {
        switch (XCNFSettings.getInstance().getSystemType()) {
            case FISGEW: return "FIS Gewässer";
            case FAQHYD: return "Daten aus der INFO-Was Fachanwendung LIMNO; © Bayer. Landesamt für Umwelt";
            case GEQUA: return "FIS Gewässerqualität";
        }
        return "unbekannt";
    }
    
    /**
     * Adds a single-column table holding only a separator of the given thickness and colour.
     * Callers pass 4 points in white.
     */
    private static void addDocSeparatorToDocument(PdfFormDocument doc, int points, Color color) {
        final float[] width = new float[]{1};
        final PdfFormTable pdfTable = new PdfFormTable(width);
        pdfTable.addSeparator(points, color);
        doc.getDocument().add(pdfTable);
    }
    
}
