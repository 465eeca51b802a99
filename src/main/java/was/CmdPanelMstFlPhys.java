/*
 * Gives the shared form panel its button label and prints the FL physiografie protocol for the
 * selected rows as a PDF.
 */
package was;

import gew.pdf.Protokolle;

import java.io.IOException;

import xcnf.core.view.model.ViewModel;

public final class CmdPanelMstFlPhys extends AbstractCmdPanelFormularMst {
    private static final long serialVersionUID = 1L;

    @Override
    protected String getLabel() {
        return "Fl.-Physiografie";
    }

    @Override
    protected void printPdf(final ViewModel viewModel, final int[] selected) throws IOException, InterruptedException {
        Protokolle.printPartlyPhysFl(viewModel, selected);
    }

}
