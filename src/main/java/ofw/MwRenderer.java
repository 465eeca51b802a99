/*
 * Renders cells of an expanded table view. Each displayed cell is mapped through the view's base
 * ExpandModel to a row of a separate source model given to init. The text shown depends on that
 * row's code column, and for codes 1 and 2 also on the global view type from Options. Cells with
 * no mapping show their own value as a formatted double. init must run before any mapped cell is
 * drawn, and makeClone carries the source and column indices over to the copy.
 */
package ofw;

import gew.GueteMwRenderer;
import gew.Options;

import java.awt.Component;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IDataModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfDefaultRenderer;
import xcnf.core.view.model.ExpandModel;
import xcnf.core.view.model.ViewModel;

public final
class MwRenderer extends XcnfDefaultRenderer {
  /**
   * Transient, so the logger is not serialized with the renderer.
   */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Source rows are read from this model by the row found in each cell map; it stays null until
   * init runs.
   */
  private ViewModel mySource;
  /**
   * Column indices in mySource are resolved once by init for the code, value and BG columns.
   */
  private int myKnzIndex;
  private int myMwIndex;
  private int myBgIndex;
  /**
   * Multiplier for view type 3; with the default 0.5, a BG of 2.0 shows as 1.0.
   */
  private double myFaktorBg = 0.5;

  public MwRenderer() {
  }

  private MwRenderer (final MwRenderer original) {
    super(original);

    // Copies the model reference and indices, so a clone reads the same source model.
    mySource = original.mySource;
    myKnzIndex = original.myKnzIndex;
    myMwIndex = original.myMwIndex;
    myBgIndex = original.myBgIndex;
    myFaktorBg = original.myFaktorBg;
  }

  /**
   * makeClone
   *
   * @return CellRenderer
   */
  @Override
  public CellRenderer makeClone () { return new MwRenderer(this); }

  /**
   * init
   *
   * @param pASource
   *          ViewModel
   * @param pAKnzColumn
   *          String
   * @param pAMwColumn
   *          String
   * @param pABgColumn
   *          String
   */
  void init (final ViewModel pASource, final String pAKnzColumn, final String pAMwColumn, final String pABgColumn) {
    mySource = pASource;
    myKnzIndex = mySource.findColumn(pAKnzColumn);
    myMwIndex = mySource.findColumn(pAMwColumn);
    myBgIndex = mySource.findColumn(pABgColumn);
  }

  /**
   * setFaktorBg
   *
   * @param pAFaktor
   *          double
   */
  public void setFaktorBg (final double pAFaktor) { myFaktorBg = pAFaktor; }

  /**
   * getTableCellRendererComponent
   *
   * @param table
   *          JTable
   * @param value
   *          Object
   * @param isSelected
   *          boolean
   * @param hasFocus
   *          boolean
   * @param row
   *          int
   * @param column
   *          int
   * @return Component
   */
  @Override
  public Component getTableCellRendererComponent (final JTable table,
                                                  final Object value,
                                                  final boolean isSelected,
                                                  final boolean hasFocus,
                                                  final int row,
                                                  final int column) {
    // Converts the view column to the model column, so reordered table columns still look up the
    // right cell.
    final int modelIndex = table.getColumnModel().getColumn(column).getModelIndex();
    return getModelCellRendererComponent((IDataModel) table.getModel(), value, row, modelIndex);
  }

  /**
   * getModelCellRendererComponent
   *
   * @param model
   *          IDataModel
   * @param value
   *          Object
   * @param row
   *          int
   * @param column
   *          int
   * @return Component
   */
  @Override
  public Component getModelCellRendererComponent (final IDataModel model,
                                                  final Object value,
                                                  final int row,
                                                  final int column) {
    final ViewModel m = (ViewModel) model;
    // The table model must be a ViewModel whose base is an ExpandModel; any other base fails this
    // cast.
    final ExpandModel em = (ExpandModel) m.getBaseModel();
    final int baseRow = m.getBaseRow(row);
    // A null cell map means the cell has no source row and falls through to plain formatting
    // below.
    final ExpandModel.CellMap cm = em.getCellMap(baseRow, column);
    if (cm != null) {
      final int srcRow = cm.baseRow;
      final Integer knz = (Integer) mySource.getValueAt(srcRow, myKnzIndex);
      // A null code is treated as 0.
      final int knzNr = knz != null ? knz : 0;
      Double bgv = null;

      switch (knzNr) {
        case 0: // Messwert
          return new GueteMwRenderer(getViewContext()).getModelCellRendererComponent(mySource, value, srcRow, myMwIndex);
        case 1:
        case 2:
          // An unknown view type breaks out of both switches and ends in the ">" path below, just
          // like code 4.
          switch (Options.getMwAnsichtType()) {
            case 0: // MW
              if (value == null) {
                setText("");
              } else {
                try {
                  setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
                } catch (Exception exc) {
                  // When formatting fails, the error is logged and setText is skipped.
                  logger.error("value: " + value.toString(), exc);
                }
              }
              return getLabel();
            case 1: // leer
              setText("");
              return getLabel();
            case 2: // <BG
              bgv = (Double) mySource.getValueAt(srcRow, myBgIndex);
              if (bgv != null) {
                setText("<" + XCNFSettings.getInstance().createDoubleFormat().format(bgv));
              } else {
                setText("<BG");
              }
              return getLabel();
            case 3: // faktor*BG
              bgv = (Double) mySource.getValueAt(srcRow, myBgIndex);
              if (bgv != null) {
                // E.g. BG 0.4 with factor 0.5 shows the formatted 0.2; a null BG shows "<BG".
                setText(XCNFSettings.getInstance().createDoubleFormat().format(bgv * myFaktorBg));
              } else {
                setText("<BG");
              }
              return getLabel();
            case 4: // BG
              bgv = (Double) mySource.getValueAt(srcRow, myBgIndex);
              if (bgv != null) {
                setText(XCNFSettings.getInstance().createDoubleFormat().format(bgv));
              } else {
                setText("<BG");
              }
              return getLabel();
            case 5: // -BG
              bgv = (Double) mySource.getValueAt(srcRow, myBgIndex);
              if (bgv != null) {
                setText("-" + XCNFSettings.getInstance().createDoubleFormat().format(bgv));
              } else {
                setText("-BG");
              }
              return getLabel();
            default:
              break;
          }
          break;
        case 3: // n.a.
          setText("n.a.");
          return getLabel();
        // Code 4, and codes 1 and 2 with an unknown view type, reach the value lookup after the
        // switch.
        case 4: // >MB
          break;
        case 6: // vorgesehen
          setText("vorgesehen");
          return getLabel();
        // Codes other than 0 to 4 and 6 show "err".
        default:
          setText("err");
          return getLabel();
      }
      // Shows ">" with the source value, or ">MB" when it is null.
      Double mw = (Double) mySource.getValueAt(srcRow, myMwIndex);
      if (mw != null) {
        setText(">" + XCNFSettings.getInstance().createDoubleFormat().format(mw));
      } else {
        setText(">MB");
      }
      return getLabel();
    }

    // Unmapped cells format the given value directly, with null shown as empty.
    if (value == null) {
      setText("");
    } else {
      try {
        setText(XCNFSettings.getInstance().createDoubleFormat().format(value));
      } catch (Exception exc) {
        logger.error("value: " + value.toString(), exc);
      }
    }
    return getLabel();
  }

  /**
   * renderNull
   *
   * @return boolean
   */
  @Override
  public boolean renderNull () { return true; }
}
