/*
 * A GridBag panel that fills a grid of occupancy slots left to right and then downward. mySlots
 * holds one boolean array per row. setItem searches from the current position for enough free
 * slots, adds the component with constraints built from the shared gbc (overridden per column when
 * setGbc was used), marks the slots and moves on to the next free slot. setFill, setAnchor,
 * setWeights and setInsets change gbc for the next placement, which is how items such as
 * ClickPanel set themselves up before calling setItem. setColumns must come before the first
 * setItem, because it creates the first slot row; after conclude drops the slot table, setItem can
 * no longer be used.
 */
package wfis.pdf.form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Maskenansicht für Reports
 * serialVersionUID von wfis.pdf.form.Form ist 1
 */
public final class Form
extends javax.swing.JPanel {
  private static final long serialVersionUID = 1L;
  /**
   * A shared grey, also used by ClickPanel and by FormBlock's separators.
   */
  public static final Color COLOR = new Color (230, 230, 230);

  private final IFormOptions myOptions;
  private final int myHeaderSize;
  private final int mySize;
  private final GridBagLayout gridBag;
  /**
   * true marks an occupied cell. next adds rows only as the cursor reaches them.
   */
  private List<boolean[]> mySlots = new ArrayList<>();
  private int myColumns = 2;
  /**
   * Row and column where the next setItem starts searching; the myCurrentSlot fields are the scan
   * cursor that next moves.
   */
  private int myCurrentColumn;  
  private int myCurrentRow ;
  private int myCurrentSlotRow;
  private int myCurrentSlotColumn;
  /**
   * The column that next wraps back to at the end of a row.
   */
  private int myCurrentStartColumn;
  private GridBagConstraints gbc;
  private Insets myInsets;
  private GridBagConstraints[] myGbc;

  Form (IFormOptions options, int headerSize,  int size) {
    myOptions = options;
    myHeaderSize = headerSize;
    mySize = size;
    gridBag = new GridBagLayout();
    setLayout (gridBag);
    init();
    setBackground(COLOR);
  }

  private void init () {
    gbc = new GridBagConstraints();
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.insets = new Insets(0, 0, 0, 0);
  }

  public void setFill(int fill) {
    gbc.fill = fill;
  }

  public void setAnchor(int anchor) {
    gbc.anchor = anchor;
  }

  public void setWeights(double weightx, double weighty) {
    gbc.weightx = weightx;
    gbc.weighty = weighty;
  }

  public void setInsets(Insets insets) {
    gbc.insets = insets;
  }

  /**
  * Setzt die Anzahl der Spalten und springt zur ersten freien Position
  */
  void setColumns(int columns) {
    myColumns = columns;
    myCurrentSlotColumn = -1;
    // Starting from -1, next lands on column 0 and adds row 0 if it does not exist yet.
    next();
  }

  int getColumns() {
     return myColumns;
  }

  /**
   * Wider items are cut down to myColumns. Example with 2 columns: starting at (0,1), a 1x2 item
   * fails 1+2>2, so next wraps to the start column of row 1 and the item goes there if that row is
   * free. After placing, scanning resumes just past the cell where this call started, wraps to
   * column 0 at each row end, and stops at the first free slot.
   */
  void setItem(Component e, int rows, int columns) {
    if (columns > myColumns)
      columns = myColumns;
    myCurrentSlotRow = this.myCurrentRow;
    myCurrentSlotColumn = this.myCurrentColumn;
    int row = myCurrentSlotRow;
    int column = myCurrentSlotColumn;
    while (!canPlace(rows, columns)) {
      next();
      row = myCurrentSlotRow;
      column = myCurrentSlotColumn;
    }
    place(row, column, e, rows, columns);
    myCurrentSlotRow = this.myCurrentRow;
    myCurrentSlotColumn = this.myCurrentColumn;
    nextEmpty();
    this.myCurrentRow = myCurrentSlotRow;
    this.myCurrentColumn = myCurrentSlotColumn;
  }

  /**
   * A null component becomes an empty label so its cell is still filled. Changes made here to the
   * shared gbc, such as HORIZONTAL fill for a wide label, remain for later items until a setter or
   * a per-column constraint replaces them.
   */
  private void place(int row, int column, Component e, int rows, int columns) {
    GridBagConstraints c;

    if (e == null)
       e = new JLabel ("");
    if (myGbc != null) {
      c = myGbc[column];
      // BlockSeparators skip the per-column constraints and keep whatever gbc currently holds.
      if (!(e instanceof BlockSeparator)) {
        gbc.fill = c.fill;
        gbc.anchor = c.anchor;
        gbc.weightx = c.weightx;
        gbc.weighty = c.weighty;
        gbc.insets = c.insets;
      }
    }
    gbc.gridheight = rows;
    gbc.gridwidth = columns;
    gbc.gridx = column;
    gbc.gridy = row;
    if (e instanceof JTextField) {
      Dimension dim = e.getPreferredSize();
      // Only a single-row text field in grid row 1 gets the header width, when myHeaderSize is
      // positive. The others get a preferred width of 1, so the layout decides their width.
      if (row == 1 && rows == 1 && myHeaderSize > 0)
        e.setPreferredSize (new Dimension (myHeaderSize, dim.height));
      else
        e.setPreferredSize (new Dimension (1, dim.height));
    }
    else if (e instanceof JCheckBox) {
       myOptions.modifyJcbConstraints(gbc);
       myOptions.setJcbPreferredSize((JCheckBox)e);
    }
    else if (e instanceof JLabel && 
             !(e instanceof FormHeadline) &&
             columns > 1 && 
             mySize > 0) {
      ((JLabel) e).setHorizontalAlignment(JLabel.RIGHT);
      Dimension dim = e.getPreferredSize();
        e.setPreferredSize (new Dimension (mySize, dim.height));
      gbc.fill = GridBagConstraints.HORIZONTAL;
    }
    gridBag.setConstraints(e, gbc);
    add (e);
    alloc (row, column, rows, columns);
  }

  /**
   * Checks rows*columns consecutive slots from the cursor, wrapping to the start column at each
   * row end. It moves the cursor as it checks and resets myCurrentStartColumn.
   */
  private boolean canPlace(int rows, int columns) {
    int count;

    if (myCurrentSlotColumn + columns > myColumns)
      return false;
    myCurrentStartColumn = myCurrentSlotColumn;
    count = rows * columns;
    while (count > 0) {
      if (!isEmpty())
        return false;
      count--;
      next();
    }

    return true;
  }

  private boolean isEmpty() {
    boolean[] slots;

    slots = mySlots.get(myCurrentSlotRow);
    return !slots[myCurrentSlotColumn];
  }

  private void next() {
    myCurrentSlotColumn++;
    if (myCurrentSlotColumn == myColumns) {
      myCurrentSlotColumn = myCurrentStartColumn;
      myCurrentSlotRow++;
    }
    // Adding a row here keeps isEmpty and alloc within the slot list.
    if (myCurrentSlotRow >= mySlots.size())
      insertRow();
  }

  private void insertRow() {
    boolean[] slot;

    slot = new boolean[myColumns];
    Arrays.fill(slot, false);
    mySlots.add(slot);
  }

  private void nextEmpty() {
    myCurrentStartColumn = 0;
    next();
    while (!isEmpty()) {
      next();
    }
  }

  private void alloc (int row, int column, int rows, int columns) {
    boolean[] row1;
    int endColumn, endRow;

    endColumn = column + columns;
    endRow = row + rows;
    for (int i = row; i < endRow; i++) {
      row1 = mySlots.get (i);
      Arrays.fill(row1, column, endColumn, true);
    }
  }

  /**
   * The filler has weights of 1 and takes all remaining space below the last used row, so the
   * items stay at the top left. Setting mySlots to null makes any later setItem fail.
   */
  void conclude() {
    JPanel x;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridheight = GridBagConstraints.REMAINDER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    x = new JPanel();
    x.setBackground (COLOR);
    x.setPreferredSize (new Dimension (1, 1));
    gbc.gridx = 0;
    gbc.gridy = myCurrentSlotRow + 1;
    gridBag.setConstraints (x, gbc);
    add (x);
    mySlots = null;
  }

  /**
   * Places this nested form into one cell of the parent form, anchored NORTHWEST with zero insets.
   */
  void layout(Form ngp) {
     configure(ngp);
     ngp.setItem(this, 1, 1);
  }
  
  private void configure(Form ngp) {
     if (myInsets == null)
        myInsets = new Insets(0, 0, 0, 0);
     ngp.setFill(GridBagConstraints.NONE);
     ngp.setAnchor(GridBagConstraints.NORTHWEST);
     ngp.setWeights(1.0, 0.0);
     ngp.setInsets(myInsets);
  }

  /**
   * Indexed by grid column, so the array must cover every column that place is given.
   */
  void setGbc(GridBagConstraints[] gbc) {
    myGbc = gbc;
  }
}
