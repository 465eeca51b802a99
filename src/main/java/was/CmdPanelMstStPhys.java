/*
 * Gives the shared form panel its button label and prints the ST physiografie protocol for the
 * selected rows as a PDF.
 */
package was;

import gew.pdf.Protokolle;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;

public final class CmdPanelMstStPhys extends AbstractCmdPanelFormularMst {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getLabel() {
        return "St.-Physiografie";
    }

    @Override
    protected void printPdf(final ViewModel viewModel, final int[] selected) throws IOException, InterruptedException {
        Protokolle.printPartlyPhysSt(viewModel, selected);
    }

}
