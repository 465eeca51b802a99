/*
 * Wraps one toggle button, a checkbox or a radio button, in a panel for the Swing mask, and draws
 * the same control into a PDF table as an image. The key says which value the control stands for.
 * A radio button is drawn selected when the value equals the key, and a checkbox when the value
 * shares any bit with the key. The panel's own action listener ends any running edit and, if
 * colour switching is on, paints the button grey while it is selected. The PDF left and right
 * padding are static, so setPadding changes them for every instance until setDefaultPadding
 * restores 0 and 2.
 */
package wfis.pdf.form;

import com.lowagie.text.Image;

import gew.pdf.fop.Images;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import xcnf.core.view.column.editor.EditorControl;

/** Eine Klick-Komponente der Datenmaske, zum Setzen der booleschen 
* Bits im HexEdit-Feld
* serialVersionUID von wfis.pdf.form.ClickPanel ist 1
*/
final class ClickPanel
extends JPanel {
  private static final long serialVersionUID = 1L;
  public static final Color SELECTED_COLOR = Color.LIGHT_GRAY;
  
  /**
   * Static and shared by all instances; configurePdf reads these on each pdf call.
   */
  private static float leftPad = 0;
  private static float rightPad = 2;

  /**
   * pdf unboxes this whenever it gets a non-null value, so setKey must be called before then.
   */
  private Integer myKey;
  private JToggleButton myToggleButton;
  private int myAnchor = GridBagConstraints.WEST;
  private Insets myInsets;
  private final boolean isBoolean;
  private final boolean switchColor;
  private final Color unselectedColor;

  public ClickPanel(IFormOptions options, JToggleButton button) {
     this(options, button, false);
  }

  /**
   * isBoolean picks the checkbox2 images scaled to 48 percent, and the form grey as the PDF cell
   * background.
   */
  public ClickPanel(IFormOptions options, JToggleButton button, boolean isBoolean) {
     unselectedColor = options.getFieldBg();
     setBackground (unselectedColor);
     button.setBackground(unselectedColor);
     switchColor = options.switchColor();
     this.isBoolean = isBoolean;
     build(button);
  }

  private void build(JToggleButton button) {
     myToggleButton = button;
     myToggleButton.setName("");
     myToggleButton.setBackground(this.getBackground());
     add(myToggleButton);
     addActionListener();
  }

  void setKey(Integer key) {
     this.myKey = key;
  }

  Integer getKey() {
     return myKey;
  }

  /**
   * With switching off, the button keeps the unselected colour it was given at construction.
   */
  private void setColor() {
     if (switchColor) {
        myToggleButton.setBackground (
           myToggleButton.isSelected() ? SELECTED_COLOR : unselectedColor
        );
     }
  }

  /**
   * Swing's setSelected fires no ActionEvent, so the internal listener does not run here and the
   * colour is updated directly.
   */
  void setSelected(boolean selected) {
     myToggleButton.setSelected (selected);
     setColor();
  }

  boolean isSelected() {
     return myToggleButton.isSelected();
  }

  JToggleButton getButtonComponent() {
     return myToggleButton;
  }

  private void addActionListener() {
      // Added during construction, before any listener passed in through
      // addActionListener(ActionListener).
      myToggleButton.addActionListener(event -> {
          EditorControl.stopEditing();
          setColor();
      });
  }
  
  void addActionListener(ActionListener listener) {
     myToggleButton.addActionListener(listener);
  }

  void addMListener(MouseListener listener) {
     myToggleButton.addMouseListener(listener);
  }

  void setEditable(boolean editable) {
     myToggleButton.setEnabled(editable);
  }

  void layout(Form ngp) {
     configure(ngp);
     ngp.setItem(this, 1, 1);
  }

  void setAnchor(int anchor) {
     myAnchor = anchor;
  }

  /**
   * Insets are created once with a left gap of 4 and reused. The anchor comes from setAnchor and
   * is WEST by default.
   */
  private void configure(Form ngp) {
     if (myInsets == null)
        myInsets = new Insets(0, 4, 0, 0);
     ngp.setFill(GridBagConstraints.NONE);
     ngp.setAnchor(myAnchor);
     ngp.setWeights(1.0, 0.0);
     ngp.setInsets(myInsets);
  }

  /**
   * top and bottom become the cell padding; radio images are scaled to 20 percent. Example: with
   * key 4, a checkbox value of 6 gives 6&4=4, so it is drawn selected; a value of 3 gives 0, so it
   * is not. A radio button with key 4 is drawn selected only for the value 4.
   */
  void pdf(PdfFormTable table, Integer value, float top, float bottom)
  throws IOException {
     configurePdf(table, top, bottom);
     
     float percent = 20.0f;
     if (myToggleButton instanceof JRadioButton) {
        String imageName = 
           value != null && value.intValue() == myKey.intValue() 
           ? "radiobutton_selected.jpg"
           : "radiobutton.jpg";
        Image image = Image.getInstance(Images.getURL(imageName));
        image.scalePercent(percent);
        table.addImage(image, 1);
     }
     else {
        Image image = Image.getInstance(Images.getURL(retrieveCheckboxImageName(value)));
        image.scalePercent(isBoolean ? 48.0f : percent);
        table.addImage(image, 1);
     }
  }

     private String retrieveCheckboxImageName(Integer value) {
        if (value != null && ((value & myKey) != 0)) {
            return isBoolean ? "checkbox2_selected.jpg" : "checkbox_selected.jpg";
        } else {
            return isBoolean ? "checkbox2.jpg" : "checkbox.jpg";
        }
    }

  private void configurePdf(PdfFormTable table, float top, float bottom) {
     table.setBorder(false, false, false, false);
     // The Swing anchor is passed to the table so the PDF cell lines up the way the mask does.
     table.convertAlignment(myAnchor);
     table.setBackground(isBoolean ? Form.COLOR : unselectedColor);
     table.setCellPadding(top, leftPad, bottom, rightPad);
  }

  static void setPadding(float left, float right) {
     leftPad = left;
     rightPad = right;
  }

  static void setDefaultPadding() {
     leftPad = 0.0f;
     rightPad = 2.0f;
  }
}
