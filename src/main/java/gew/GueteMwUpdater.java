package gew;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.HistoryViewUpdater;
import xcnf.core.view.updater.ModUpdater;
import xcnf.core.view.updater.UpdaterException;

/**
 * Checks every row before the store, then writes history and hands over to the ModUpdater.
 */
public class GueteMwUpdater extends HistoryViewUpdater
{

  private final ModUpdater myModUpdater = new ModUpdater();

  /**
   * Updater-spezifische Parameter für das beobachtende View.
   * @param params  die Parameter.
   */
  public void parseParams(String params)
  {
    myModUpdater.parseParams(params);
  }

  /**
   * Prüfe das ViewModel.
   * 
   * @param model Das View-Model.
   * @throws UpdaterException
   */
  @Override
  public void updateBeforeStore(ViewModel model) throws UpdaterException
  {
    int rows = model.getRowCount();
    for (int i = 0; i < rows; ++i)
    {
      // The MW check runs only for new rows or changed MW_KNZ_NR or MESSWERT values; the check on
      // Prüfvermerk and Vertrauensklasse runs for every row.
      if (model.isNew(i) || ViewModels.isModified(model, i, "MW_KNZ_NR") || ViewModels.isModified(model, i, "MESSWERT"))
        checkMw(model, i);
      checkPvVk(model, i);
    }

    // History and the ModUpdater run only after all rows pass, because any failing row throws
    // first.
    updateHistory(model);

    myModUpdater.updateBeforeStore(model);
  }

  private void updateHistory(ViewModel model) throws UpdaterException
  {
    // Calls the HistoryViewUpdater version directly; calling the override here would run the row
    // checks again.
    super.updateBeforeStore(model);
  }
  
  /**
   * Prüfe, dass MW_KNZ_NR und Messwert nicht beide null sind.
   * 
   * @param model Das ViewModel.
   * @param row Die Zeile in der zu prüfen ist.
   */
  private static void checkMw(ViewModel model, int row)
    throws UpdaterException
    {
    if (ViewModels.getValueAt(model, row, "MW_KNZ_NR") == null && ViewModels.getValueAt(model, row, "MESSWERT") == null)
    {
      Object mwNr = ViewModels.getValueAt(model, row, "MW_NR");
      String msg = "<html>Messwert-Objekt-Nr.: "+mwNr+"<br>"
      +"Vorzeichen und Messwert d\u00FCrfen nicht beide null sein!</html";
      throw new UpdaterException(msg);
    }
  }
  
  /**
   * Bei gequa dürfen nur bestimmte Kombinationen von Prüfvermerk und Vertrauensklasse gelten.
   * 
   * @param model das ViewModel
   * @param row ausgewählte Zeile des ViewModels
   */
  private static void checkPvVk(ViewModel model, int row)
      throws UpdaterException
  {
    Integer pvNr = (Integer)ViewModels.getValueAt(model, row, "PRUEFVERMERK_NR", Integer.class);
    // If either number is missing, the combination is not checked.
    if (pvNr == null)
      return;

    Integer vkNr = (Integer)ViewModels.getValueAt(model, row, "VERTRAUENSKLASSE_NR", Integer.class);

    if (vkNr == null)
      return;

    final int vNr = vkNr.intValue();
    final int pNr = pvNr.intValue();
    boolean valid = true;

    // Only GEQUA restricts combinations: Prüfvermerk 0 forbids Vertrauensklasse 4, 1 forbids 3,
    // and 2 and 3 allow only 1. Other Prüfvermerke, and other systems, accept any value.
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA)
    {
      switch(pNr)
      {
        case 0:
          valid = vNr != 4;
          break;
        case 1:
          valid = vNr != 3;
          break;
        case 2:
          valid = vNr == 1;
          break;
        case 3:
          valid = vNr == 1;
          break;
      }
    }

    if (!valid)
    {
      Object mwNr = ViewModels.getValueAt(model, row, "MW_NR");
      String msg = "<html>Messwert-Objekt-Nr.: "+mwNr+"<br>"
          +"Ung\u00FCltige Kombination von Pr\u00FCfvermerk und Vertrauensklasse!</html";
      throw new UpdaterException(msg);      
    }
  }

  @Override
  public void updateAfterStore(ViewModel model) throws UpdaterException
  {
    // History is handled before the ModUpdater, in the same order as before the store.
    super.updateAfterStore(model);
    myModUpdater.updateAfterStore(model);
  }
}
