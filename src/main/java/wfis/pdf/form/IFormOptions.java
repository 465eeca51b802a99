package wfis.pdf.form;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.border.Border;

import xcnf.basicPackage.ISelectDialogPanel;
import xcnf.core.view.form.pane.IDataPanel;

/**
 * Settings shared by a whole form. Pages and sections pass the same instance to every separator
 * and every nested table they create.
 */
public interface IFormOptions
{
  /**
   * Falls das Formular zur Anzeige für den aktuellen Eintrag verwendet wird, wird EDIT
   * geliefert, sonst VIEW.
   * 
   * @return Mode
   */
  IDataPanel.Mode getFormMode();

  boolean getAllNew();

  boolean[] getModified();

  ISelectDialogPanel getSelectDialogPanel();

  Color getBlockSepColor();

  Color getFieldBg();

  Border getFieldBorder();

  boolean switchColor();

  /**
   * Text für das zweite Textfeld (links oben, rechter Rand)
   * 
   * @return String
   */
  String getTopLeft();

  /**
   * Text für das vierte Textfeld (links unten, rechter Rand)
   * 
   * @return String
   */
  String getBottomLeft();

  /**
   * Border für die Anzeige von CheckBoxen
   * 
   * @return Border
   */
  Border getJcbBorder();

  /**
   * Passt die Constraints für eine JCheckBox an.
   * 
   * @param constraints GridBagConstraints
   */
  void modifyJcbConstraints(GridBagConstraints constraints);

  /**
   * Ändert die Breite für einen JCheckBox
   * 
   * @param jcb JCheckBox
   */
  void setJcbPreferredSize(JCheckBox jcb);

  /**
   * Applied to every new nested PDF table, including the tables after a forced page break.
   */
  int getFontSize();

  boolean isJaNein();

  /**
   * Set on every nested PDF table of a page through setParams.
   */
  IPdfFormParams getPdfParams();
}
