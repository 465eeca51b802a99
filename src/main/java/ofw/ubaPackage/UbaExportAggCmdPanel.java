/*
 * Command panel for the aggregated export: it keeps the single-value panel's behaviour, but uses
 * its own button label and returns a writer for aggregated values.
 */
package ofw.ubaPackage;

import xcnf.core.view.model.ViewModel;

public final class UbaExportAggCmdPanel extends UbaExportEinzelCmdPanel {
  private static final long serialVersionUID = 1L;

  public UbaExportAggCmdPanel() {
    myButtonText =  "Agg.- Werte exportieren";
  }

  @Override
  protected UbaExportEinzelDataToFile getDataToFile(ViewModel exportModel) {
    return new UbaExportAggDataToFile(exportModel);
  }

}
