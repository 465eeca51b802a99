package gew.cp;

import gew.cp.loader.MessreihenKey;
import gew.cp.loader.MwDesc;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;
import gew.cp.test.outlier.IOutlierCheck;
import gew.cp.test.probe.BestimmungsGrenzeCheck;
import gew.cp.test.probe.ProbeCheckCompare;
import gew.cp.test.probe.ProbeCheckConductivity;
import gew.cp.test.probe.ProbeCheckIonBalance;
import gew.cp.test.probe.ProbeCheckRange;
import gew.cp.utils.ResultUpdater;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jfree.chart.LegendItemCollection;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Hooks for an additional module: which Messwerte are checked, extra checks and options, result
 * modification, acceptance and the run start and end.
 */
public interface CpCheckModifier {
  /**
   * Buttons whose text can be customised
   *
   */
  public static enum Button {
    SAVE("Speichern"),
    UEBERTRAGEN("Prüfergebnis OK übertragen");

    public final String text;

    private Button(String text) {
      this.text = text;
    }
  }

  /**
   * By default returns the enum's fixed label; implementations can override this to change the
   * button text.
   */
  default String getButtonText(Button button) {
    return button.text;
  }

  /**
   * Initialise implementation before run
   */
  default boolean initialiseRun(ProgressTracker progressTracker, ViewModel modelMessReihen, int[] selectedRows,
      ViewPanel panelResultLoader) throws Exception {
    // The default does nothing and returns true.
    return true;
  }

  /**
   * Whether a statistic check should run on this Messwert.
   */
  boolean shouldStatCheckMesswert(MwDesc mwDesc, ResultUpdater resultUpdater) throws SQLException;

  /**
   * Register additional CheckOptions
   * @param checkOptions
   *        CheckOptions to register in
   */
  default void registerExtaOptions(CheckOptions checkOptions) {
  }

  /**
   * Add extra Messreihen checks
   */
  default List<IOutlierCheck> getExtraMessreihenChecks(CheckOptions checkOptions) {
    // By default no extra checks; the returned empty list is immutable.
    return Collections.emptyList();
  }

  /**
   * Type of probe check to run on this Messwert.
   */
  CheckType shouldProbeCheckMesswert(MwDesc mwDesc, ResultUpdater resultUpdater) throws SQLException;

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(IOutlierCheck check, MwDesc mw, IGenericCheckResult result);

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(ProbeCheckCompare check, MwDesc mw, IGenericCheckResult result);

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(ProbeCheckConductivity check, MwDesc mw, IGenericCheckResult result);

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(ProbeCheckIonBalance check, MwDesc mw, IGenericCheckResult result);

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(ProbeCheckRange check, MwDesc mw, IGenericCheckResult result);

  /**
   * Modify the result of the given check.
   */
  IGenericCheckResult modifyResult(BestimmungsGrenzeCheck check, MwDesc mw, IGenericCheckResult result);

  /**
   * Accept results after all checks have run.
   */
  void acceptResults(CpMasterData checkResults);

  /**
   * Get LegendItems for extra checks
   * @return LegendItemCollection for this implementation
   */
  LegendItemCollection getLegendItemsExtra();

  /**
   * Extra finalising of check run.
   */
  default void finaliseRun(ProgressTracker progressTracker, ViewModel modelMessReihen,
      Set<MessreihenKey> selectedRows, ViewPanel panelResultLoader) throws Exception {
  }

  /**
   * Flag for whether Messwert or Messreihe is already checked.
   */
  default boolean vermerkIsGeprueft(int vermerk) {
    // Vermerk codes 1, 4, 5 and 6 count as checked; every other code, including 0, counts as
    // unchecked.
    return (vermerk == 5) || (vermerk == 4) || (vermerk == 1) || (vermerk == 6);
  }
}
