/*
 * Prints the header of a single-sample protocol and, for each filled row, reloads a second view
 * model of measured values for that row's sample number. init relabels the remark column, lets the
 * base class initialise, then caches the PROB_NR column index and builds the measurement model.
 * fill therefore has to come after init; after the base fill, it filters that model by the sample
 * number of the current row.
 */
package was.bio.pdf;

import java.awt.Color;
import java.io.IOException;

import was.bio.Protocols;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.print.PrintMask;

import xcnf.core.view.column.EditDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

public class ProbeHeader extends PrintMask {
    /**
     * Column index of PROB_NR in the data model, set in init and read by refreshMw.
     */
    private int pProbNrIndex;
    /**
     * Measurement view model created in init and refreshed on every fill; it is null until init
     * has run.
     */
    private ViewModel mwModel;

    /**
     * A NewLine directly after another NewLine gives a row with no items, as before RW4. The two
     * closing separators differ in their first argument, and the second is white.
     */
    private final IItemParams[] pageItems = new IItemParams[] {
            new NewPage(1, "1", 20),
            new NewSection(4, "1 2.3 1 2.3"),
            new NewBlock(),
            new NewLine(),

            new MaskItemParams(this, "GEW_NR", 1),
            new MaskItemParams(this, "MST_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "MST_NAME", 1),
            new MaskItemParams(this, "PROB_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "NUTZUNG_HMWB_NR", 1),
            new MaskItemParams(this, "OWK_NR", 1),
            new NewLine(),

            new NewLine(),
            new MaskItemParams(this, "RW4", 1),
            new MaskItemParams(this, "PNST_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "HW4", 1),
            new MaskItemParams(this, "VORSCHRIFT_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "WRRL_TYP_NR", 1),
            new MaskItemParams(this, "WRRL_STATUS_NR", 1),
            new NewLine(),

            new MaskItemParams(this, "DATUM", 1),
            new NewLine(),

            new FormSeparator(2, Form.COLOR),
            new FormSeparator(6, Color.WHITE)
};
    public ProbeHeader() {
        myOddHeaderItems = null;
        myEvenHeaderItems = null;
        myPageItems = pageItems;
        myTopLeft = "Probenprotokoll";
        myBottomLeft = Protocols.getFooter();
        myBlockSepColor = Color.WHITE;
        myFieldBg = Color.WHITE;
        mySwitchColor = true;
        myFontSize = 7;
    }

    @Override
    public void init(ViewModel viewModel) {
        // The index from findColumn goes straight to getEditDesc without a check, so the view
        // model must contain a BEMERKUNG column.
        int bemerkungColumn = viewModel.findColumn("BEMERKUNG");
        EditDesc editDesc = viewModel.getEditDesc(bemerkungColumn);
        editDesc.maskLabel = "Bemerkungen";
        // The label is changed before super.init, so the change is already in place when the base
        // class takes over the view model.
        super.init(viewModel);
        // Looked up only after super.init, in the data model the base class returns, not in
        // viewModel itself.
        pProbNrIndex = getDataModel().findColumn("PROB_NR");
        mwModel = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), "OFW_MESSWERT", true);
    }

    private void refreshMw() {
        // Uses myRow rather than a parameter, so the result depends on the row state the base
        // class holds when this is called.
        Object probNr = getDataModel().getValueAt(myRow, pProbNrIndex);
        try {
            // The value is appended as text. A sample number of 42 gives the filter "P.Prob_nr =
            // 42", and a null value gives "P.Prob_nr = null".
            mwModel.refresh("P.Prob_nr = " + probNr);
        } catch (IOException exc) {
            // IOException is checked, so it is rethrown unchecked with the cause kept, which lets
            // fill keep its signature.
            throw new IllegalStateException("can't refresh mwModel", exc);
        }
    }

    @Override
    public void fill(int row) {
        // The base fill runs first, and the measurement refresh for the same row follows it.
        super.fill(row);
        refreshMw();
    }
}
