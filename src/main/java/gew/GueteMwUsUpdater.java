/*
 * After the base class's store steps, rewrites the link rows in GEW_ZT_USTYP_MW for each stored
 * measurement whose US_TYPEN text changed. The link model is generated once and reused. For each
 * such row it is refreshed to that MW_NR and reconciled by primary key against a select of the
 * gew_us_typ numbers listed in the whitespace-separated US_TYPEN text, then saved.
 */
package gew;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ModelUpgrader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterException;

/**
 * Der Updater trägt die Informationen über die anzuwendenden Untersuchungstypen in die ZT-Tabelle
 * GEW_ZT_USTYP_MW ein.
 * 
 */
public final class GueteMwUsUpdater extends GueteMwUpdater
{

  private ViewModel myZtModel;

  @Override
  public void updateAfterStore(ViewModel model) throws UpdaterException
  {
    super.updateAfterStore(model);
    try
    {
      int ustIndex = model.findColumn("US_TYPEN");
      int mwNrIndex = model.findColumn("MW_NR");
      int rows = model.getRowCount();
      for (int i = 0; i < rows; ++i)
      {
        // New rows are skipped; only existing rows with a changed US_TYPEN column are processed.
        if (!model.isNew(i) && model.isModified(i, ustIndex))
        {
          if (myZtModel == null)
            myZtModel = ViewModelGenerators.generateViewModel(model.getViewContext(),
                "GEW_ZT_USTYP_MW", true);
  
          Object mwNr = model.getValueAt(i, mwNrIndex);
          // Narrows the reused link model to the current measurement's rows before reconciling.
          myZtModel.refresh("ZT.MW_NR="+mwNr);
  
          StringBuilder sql = new StringBuilder();
          sql.append("select ").append(mwNr).append(" as mw_nr,us_typ_nr from gew_us_typ where ");
  
          String untersuchungsTypen = (String)model.getValueAt(i, ustIndex);
          // Null or blank text yields no tokens, so no type numbers are selected.
          SqlTools.appendInCondition(sql, "us_typ_nr", Splitter.on(CharMatcher.whitespace())
          .omitEmptyStrings().split(Strings.nullToEmpty(untersuchungsTypen)));
          // MW_NR plus US_TYP_NR identify a link row when the upgrader matches existing rows
          // against the select result.
          String[] primaryKeys = new String[]{"MW_NR", "US_TYP_NR"};
          new ModelUpgrader().upgrade(myZtModel, primaryKeys, sql.toString());
  
          myZtModel.save(false);
        }
      }
    }
    catch(Exception exc)
    {
      // Any failure, including one from save, is rethrown as an UpdaterException.
      throw new UpdaterException(exc);
    }
  }

}
