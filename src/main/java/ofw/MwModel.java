/*
 * Keeps a table of measured values editable and in step with a second layer table. Cells are
 * editable only when MW_NR is set, and under the FAQHYD system type some columns are locked for
 * certain rows. A changed SCHICHT_NR on an existing row is recorded in myVector. storeSchicht then
 * copies those values into a view built from "OFW_STORE_SCHICHT" and saves it, setting
 * mySchichtModified. confirm, commit and save after a commit use that flag to refresh the filtered
 * model and clear the pending state, so store must run before them.
 */
package ofw;

import com.google.common.base.Suppliers;

import gew.MesswertCtrlSort;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.SorterViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;

public
class MwModel extends SimpleFilterModel {
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = LoggerFactory.getLogger(MwModel.class);

  /**
   * Built lazily on the first ctrl-sort that the base model cannot handle, then reused for every
   * later one; it sorts this model into itself with the parameter "KURZNAME".
   */
  private final Supplier<MesswertCtrlSort> ctrlSortSupplier = Suppliers.memoize(
      () -> {
        MesswertCtrlSort ctrlSort = new MesswertCtrlSort();
        ctrlSort.setParams("KURZNAME");
        ctrlSort.setSrcModel(this);
        ctrlSort.setDstModel(this);

        return ctrlSort;
      });

  /**
   * Row indices in this model of existing rows whose SCHICHT_NR changed since the last refresh or
   * confirm; a row edited twice appears twice, giving a repeated PROB_NR term and a second copy of
   * the same value.
   */
  private final List<Integer> myVector = new ArrayList<Integer>();
  /**
   * True only when the last storeSchicht wrote at least one row of the layer view; refresh,
   * confirm and commit reset it after refreshing.
   */
  private boolean mySchichtModified;

  /**
   * isCellEditable
   *
   * @param rowIndex
   *          int
   * @param columnIndex
   *          int
   * @return boolean
   */
  @Override
  public boolean isCellEditable (final int rowIndex, final int columnIndex) {
    // Under FAQHYD, rows with DATENQUELLE_NR 11 lock VERTRAUENSKLASSE_NR, PRUEFVERMERK_NR and
    // M_BEMERKUNG, unless PRUEFVERMERK_NR is 0, 2 or 4 or the access profile is "1"; e.g.
    // PRUEFVERMERK_NR 1 or null with profile "3" makes M_BEMERKUNG read-only.
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD) {
      final Integer pvNr = ViewModels.getValueAt(this, rowIndex, "PRUEFVERMERK_NR", Integer.class);
      final Integer dqNr = ViewModels.getValueAt(this, rowIndex, "DATENQUELLE_NR", Integer.class);
      if (dqNr != null && dqNr == 11) {
        final boolean pv = pvNr != null && (pvNr == 0 || pvNr == 2 || pvNr == 4);
        if (!pv && !Integer.toString(1).equals(ViewContexts.getAccessProfileFor(getViewContext())) && ViewModels
            .isColumnIndexAnyOf(this, columnIndex, new String[]{"VERTRAUENSKLASSE_NR", "PRUEFVERMERK_NR", "M_BEMERKUNG"})) {
          return false;
        }
      }
    }
    // Rows without MW_NR are never editable, whatever the superclass allows.
    final Object mwNr = ViewModels.getValueAt(this, rowIndex, "MW_NR");
    return mwNr != null && super.isCellEditable(rowIndex, columnIndex);
  }

  @Override
  public void setValueAt(final Object pAValue, final int pARow, final int pACol) {
    // Read before the superclass write, so the comparison sees the previous value.
    final Object oldValue = getValueAt(pARow, pACol);
    final boolean isDiffenent = !Objects.equals(pAValue, oldValue);

    // Only a real change on a row that is not new is recorded; re-entering the same value or
    // editing a new row adds nothing.
    if (isDiffenent && !isNew(pARow) && ViewModels.isColumnIndexAnyOf(this, pACol, new String[]{"SCHICHT_NR"})) {
      myVector.add(pARow);
    }

    super.setValueAt(pAValue, pARow, pACol);

    // Mirror the formatted MESSWERT into the TEXT column

    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD && ViewModels.isColumnIndexAnyOf(this, pACol, new String[]{"MESSWERT"})) {
      // Written through super, so the TEXT update is not checked for SCHICHT_NR tracking or
      // mirrored again.
      final String text = ViewModels.findColumnDesc(this, "MESSWERT").formatValue(pAValue);
      super.setValueAt(text, pARow, ViewModels.findColumn(this, "TEXT"));
    }
  }

  @Override
  public void save(boolean commit) throws Exception {
    // Rows are stored first, then the layer edits, then confirm and an optional commit.
    super.store();
    storeSchicht();
    super.confirm();
    if (commit) {
      super.commit();
    }
    // The filtered model is refreshed only after a commit in which storeSchicht wrote layer rows.
    if (commit) {
      if (mySchichtModified) {
        try {
          // An IOException from the refresh is only logged; the pending rows and flag are cleared
          // anyway.
          filteredViewModel.refresh(null);
        } catch (IOException ignored) {
          Loggers.logIgnoredThrowable(LOGGER, ignored);
        }
        myVector.clear();
        mySchichtModified = false;
      }
    }
  }

  @Override
  public void store(boolean ins, boolean upd, boolean del) throws Exception {
    super.store(ins, upd, del);
    // Runs after the row store, so layer edits are written in the same store pass.
    storeSchicht();
  }

  @Override
  public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
    super.confirm(onConfirmBeforeFireConsumer);
    if (mySchichtModified) {
      try {
        filteredViewModel.refresh(null);
      } catch (IOException ignored) {
        Loggers.logIgnoredThrowable(LOGGER, ignored);
      }
      myVector.clear();
      mySchichtModified = false;
    }
  }

  @Override
  public void commit() throws Exception {
    // Commits the filtered model directly, then refreshes when layer rows were written.
    filteredViewModel.commit();
    if (mySchichtModified) {
      try {
        filteredViewModel.refresh(null);
      } catch (IOException ignored) {
        Loggers.logIgnoredThrowable(LOGGER, ignored);
      }
      myVector.clear();
      mySchichtModified = false;
    }
  }

  @Override
  public void refresh(String whereTerm) throws IOException {
    // Reloading rows makes the recorded row indices meaningless, so they are dropped.
    super.refresh(whereTerm);
    myVector.clear();
    mySchichtModified = false;
  }

  private void storeSchicht() throws Exception {
    // Reset first so the flag reflects only this pass.
    mySchichtModified = false;
    if (!myVector.isEmpty()) {
      // E.g. recorded rows 3 and 7 with PROB_NR 10 and 12 give "PROB_NR=10 or PROB_NR=12".
      final String where = myVector.stream()
          .map(row -> ViewModels.<Long>getValueAt(filteredViewModel, row, "PROB_NR", Long.class))
          .map(probNr -> "PROB_NR=" + probNr)
          .collect(Collectors.joining(" or "));
      final ViewModel pbModel = ViewModelGenerators.generateViewModel(getViewContext(), "OFW_STORE_SCHICHT", where);
      final int pSchichtIndex = pbModel.findColumn("SCHICHT_NR");
      final int pProbNrIndex = pbModel.findColumn("PROB_NR");
      final int pbRows = pbModel.getRowCount();
      // Each recorded row writes its current SCHICHT_NR into every layer row with the same
      // PROB_NR.
      for (int row : myVector) {
        final Long probNr = ViewModels.getValueAt(filteredViewModel, row, "PROB_NR", Long.class);
        for (int k = 0; k < pbRows; k++) {
          final Long pProbNr = (Long) pbModel.getValueAt(k, pProbNrIndex);
          if (Objects.equals(probNr, pProbNr)) {
            Object schicht = ViewModels.getValueAt(filteredViewModel, row, "SCHICHT_NR");
            pbModel.setValueAt(schicht, k, pSchichtIndex);
            mySchichtModified = true;
          }
        }
      }
      if (mySchichtModified) {
        // Saved without a commit.
        pbModel.save(false);
      }
    }
  }

  @Override
  public boolean sort(final int columnIndex, final boolean ascending, final boolean ctrl, final boolean passThrough) {
    // A ctrl-sort goes to the superclass when the base model is a SorterViewModel, otherwise to
    // the shared MesswertCtrlSort; every other sort is passed on with passThrough false.
    if (ctrl && !passThrough) {
      return getBaseModel() instanceof SorterViewModel
          ? super.sort(columnIndex, ascending, ctrl, passThrough)
          : ctrlSortSupplier.get().sort(this, columnIndex, ascending);
    } else {
      return super.sort(columnIndex, ascending, ctrl, false);
    }
  }

  @Override
  public Color getTableColor(final int row, final int col) {
    // Yellow marks rows with a null PNST, but only when the model has a PNST column.
    if (findColumn("PNST") != -1) {
      final Object pnst = ViewModels.getValueAt(this, row, "PNST");
      if (pnst == null) {
        return Color.YELLOW;
      }
    }
    return super.getTableColor(row, col);
  }
}
