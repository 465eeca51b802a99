/*
 * Shows the entries of a keylist as rows of radio buttons or check boxes bound to one integer
 * column of the table model, and prints the same layout as XSL-FO. The constructor reads the
 * options and, when given a string starting with "{", parses an explicit list of keys; build then
 * lays out elementsPerRow choices per row, each tagged with its key. loadValue selects buttons
 * from the stored value, by equality for single choice and by bit test for multiple choice.
 * storeValue adds the selected keys and writes the sum back at myCurrentRow. The action listeners
 * adjust the other selections before storing. Every method that walks the components relies on
 * each child being a JPanel whose children are all IChoiceField.
 */
package ofw.feldPackage;

import gew.pdf.fop.FopDocument;
import gew.pdf.fop.FopParams;
import gew.pdf.fop.Images;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class KeyListPaneField extends AbstractPaneField
{
    private static final long serialVersionUID = 1L;
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private final Keylist myKeylist;
    private final ViewModel myKeylistModel;
    private final String myKeyColumn;
    private final String myValueColumn;
    private final boolean myRestricted;
    /**
     * Explicit keys parsed from the restrict string; when null, every row of the keylist model is
     * shown in model order.
     */
    private int[] myKeys;
    private final int myElements;
    /**
     * Number of visual rows, computed in build as the entry count divided by myElements, rounded
     * up.
     */
    private int myRows;
    private final boolean myMultipleChoice;
    /**
     * Set only when the restrict string does not start with "{"; restrictedActionEvent compares
     * button names against it.
     */
    private String myRestrictStr;

    public KeyListPaneField(ViewContext viewContext, String columnName, String keyList, String keyColumn, String valueColumn, int elementsPerRow, boolean multipleChoice,
            boolean restricted, String restrictString)
    {
        myColumn = columnName;
        myKeylist = viewContext.getInstance(KeylistManager.class).getKeylist(keyList);
        myKeylistModel = myKeylist.getBaseModel();
        myKeyColumn = keyColumn;
        myValueColumn = valueColumn;
        myElements = elementsPerRow;
        myMultipleChoice = multipleChoice;
        myRestricted = restricted;
        // The default tokenizer splits on whitespace, so the braces must be separate tokens. For
        // "{ 1 2 4 }" there are 5 tokens, the array gets 5 - 2 = 3 slots, the first nextToken
        // skips "{", and the keys become 1, 2 and 4. A non-numeric token stops parsing; it is
        // logged, and the remaining slots stay 0. In this branch myRestrictStr stays null.
        if (restrictString != null && restrictString.startsWith("{"))
        {
            try
            {
                StringTokenizer tokenizer = new StringTokenizer(restrictString);
                myKeys = new int[tokenizer.countTokens() - 2];
                tokenizer.nextToken();
                for (int i = 0; i < myKeys.length; i++)
                    myKeys[i] = Integer.valueOf(tokenizer.nextToken());
            }
            catch (NumberFormatException exc)
            {
                logger.debug("ignored Exception", exc);
            }
        }
        else
            myRestrictStr = restrictString;
        build();
    }

    /**
     * Multiple choice uses check boxes and single choice radio buttons; build adds the result as a
     * Component, so both panel types must be components.
     */
    private static IChoiceField makeChoiceField(final String label, final boolean multipleChoice)
    {
        return multipleChoice ? new CheckBoxPanel(label) : new RadioButtonPanel(label);
    }

    /**
     * Opens a grey outer cell holding a bordered 14.75cm table, whose white cell holds an inner
     * 14cm table, and leaves the innermost cell open for content. closePrint closes these nine
     * elements in reverse order.
     */
    private static void openPrint(FopDocument doc) throws IOException
    {
        doc.openTag("table-cell", "background-color=\"#F0F0F0\" padding=\"2.5pt\"");
        doc.openTag("table", "table-layout=\"fixed\" border=\"0.25pt solid black\"");
        doc.selfClosingTag("table-column", "column-width=\"14.75cm\"");
        doc.openTag("table-body", null);
        doc.openTag("table-row", null);

        FopParams p = new FopParams();
        p.add("background-color", "#FFFFFF");
        p.add("border", "0.5pt solid black");
        p.add("padding", "2pt");
        doc.openTag("table-cell", p.toXml());

        doc.openTag("table", "table-layout=\"fixed\"");
        doc.selfClosingTag("table-column", "column-width=\"14cm\"");
        doc.openTag("table-body", null);
        doc.openTag("table-row", null);
        doc.openTag("table-cell", "background-color=\"#FFFFFF\" padding=\"2pt\"");
    }

    private static void closePrint(FopDocument doc) throws IOException
    {
        doc.closeTag("table-cell");
        doc.closeTag("table-row");
        doc.closeTag("table-body");
        doc.closeTag("table");
        doc.closeTag("table-cell");
        doc.closeTag("table-row");
        doc.closeTag("table-body");
        doc.closeTag("table");
        doc.closeTag("table-cell");
    }

    private void build()
    {
        setBorder(new LineBorder(Color.BLACK));
        JPanel current = null;
        setLayout(new VerticalFlowLayout(1, 3, 3, true, false));
        setBackground(Color.WHITE);
        setForeground(Color.WHITE);

        // elementsPerRow must be positive or the division throws. For example, 7 entries at 3 per
        // row give 7 / 3 = 2 plus a remainder of 1, so 3 rows.
        int rows = myKeys != null ? myKeys.length : myKeylistModel.getRowCount();
        myRows = rows / myElements;
        if (rows % myElements > 0)
            myRows++;

        for (int i = 0; i < rows; i++)
        {
            // With an explicit list, the key comes from it and the keylist row is looked up by
            // that key; otherwise row i is used and its key is read from myKeyColumn.
            Integer key = myKeys != null ? myKeys[i] : (Integer) ViewModels.getValueAt(myKeylistModel, i, myKeyColumn, Integer.class);
            int row = myKeys != null ? myKeylist.getRow(key) : i;
            // A new left-flowing row panel starts at indexes 0, myElements, 2 * myElements and so
            // on, so current is set before the first add below.
            if (i == 0 || i % myElements == 0)
            {
                current = new JPanel();
                current.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
                current.setBackground(Color.WHITE);
                add(current);
            }
            String label = (String) ViewModels.getValueAt(myKeylistModel, row, myValueColumn, String.class);
            // A label of a single space is widened to six spaces.
            if (" ".equals(label))
            {
                label = "      ";
            }
            IChoiceField choiceField = makeChoiceField(label, myMultipleChoice);
            choiceField.setKey(key);
            // Three listener kinds are used: single choice clears the other choices, restricted
            // multiple choice applies the exclusion rule, and plain multiple choice only stores.
            // Each first calls EditorControl.stopEditing.
            if (!myMultipleChoice)
            {
                ActionListener action = new ActionListener()
                {
                    @Override
                    public void actionPerformed(final ActionEvent e)
                    {
                        EditorControl.stopEditing();
                        doPanelActionEvent(e);
                    }
                };
                choiceField.addActionListener(action);
            }
            else
                if (myRestricted)
                {
                    ActionListener action = new ActionListener()
                    {
                        @Override
                        public void actionPerformed(final ActionEvent e)
                        {
                            EditorControl.stopEditing();
                            restrictedActionEvent(e);
                        }
                    };
                    choiceField.addActionListener(action);
                }
                else
                {
                    ActionListener action = new ActionListener()
                    {
                        @Override
                        public void actionPerformed(final ActionEvent e)
                        {
                            EditorControl.stopEditing();
                            // The value is written to the model at once only when the field is not
                            // caching.
                            if (!isCaching())
                                storeValue();
                        }
                    };
                    choiceField.addActionListener(action);
                }
            current.add((Component) choiceField);
        }
    }

    /**
     * The event source must be the JToggleButton that getButtonComponent returns. Clearing every
     * other choice on all row panels makes the radio buttons exclusive across rows without a
     * ButtonGroup, and only then is the result stored.
     */
    private void doPanelActionEvent(final ActionEvent event)
    {
        JToggleButton b = (JToggleButton) event.getSource();

        Component[] comp = getComponents();
        for (Component element : comp)
        {
            Component[] panels = ((JPanel) element).getComponents();

            for (Component panel : panels)
            {
                if (b != ((IChoiceField) panel).getButtonComponent())
                {
                    ((IChoiceField) panel).setSelected(false);
                }
            }
        }
        if (!isCaching())
            storeValue();
    }

    /**
     * Button names are compared, so getName must return non-null here. If the clicked button's
     * name equals myRestrictStr, every other choice is cleared. Otherwise only the choice whose
     * button carries that name is cleared, so the named option cannot stay selected together with
     * the others.
     */
    private void restrictedActionEvent(final ActionEvent event)
    {
        JToggleButton toggleButton = (JToggleButton) event.getSource();

        Component[] comp = getComponents();
        for (Component element : comp)
        {
            Component[] panels = ((JPanel) element).getComponents();

            for (Component panel : panels)
            {
                if (toggleButton.getName().equals(myRestrictStr))
                {
                    if (toggleButton != ((IChoiceField) panel).getButtonComponent())
                        ((IChoiceField) panel).setSelected(false);
                }
                else
                    if (((IChoiceField) panel).getButtonComponent().getName().equals(myRestrictStr))
                        ((IChoiceField) panel).setSelected(false);
            }
        }
        if (!isCaching())
            storeValue();
    }

    @Override
    public int getRows()
    {
        // Filled by build from the entry count and myElements; it is not recomputed later.
        return myRows;
    }

    @Override
    public void loadValue(final int row)
    {
        // Remembering the row lets storeValue write back to the same model row.
        myCurrentRow = row;
        boolean editable = getModel().isCellEditable(row, getColumnIndex());
        Integer cod = (Integer) getModel().getValueAt(row, getColumnIndex());
        // A null value counts as 0 for the bit test, so multiple choice selects nothing. Single
        // choice also requires a non-null value, so a key of 0 is not selected for null. With a
        // value of 5, multiple choice selects keys 1 and 4, while single choice selects only key
        // 5.
        int code = cod != null ? cod.intValue() : 0;

        Component[] comp = getComponents();
        for (Component element : comp)
        {
            Component[] buttons = ((JPanel) element).getComponents();

            for (Component button : buttons)
            {
                int key = ((IChoiceField) button).getKey();
                boolean selected = myMultipleChoice ? (code & key) != 0 : cod != null && code == key;

                ((IChoiceField) button).setSelected(selected);
                ((IChoiceField) button).setEditable(editable);
            }
        }

        checkSetNotNull();
    }

    @Override
    public void clearValue()
    {
        resetValue();
        // -1 marks that no row is loaded; storeValue uses whatever row this field holds.
        myCurrentRow = -1;
    }

    private void resetValue()
    {
        Component[] comp = getComponents();
        for (Component element : comp)
        {
            Component[] buttons = ((JPanel) element).getComponents();

            for (Component button : buttons)
            {
                ((IChoiceField) button).setSelected(false);
            }
        }
    }

    @Override
    public void storeValue()
    {
        // Selected keys are added, which gives a bitmask only when they are distinct bits; for
        // example, keys 1, 2 and 8 selected give 11. After doPanelActionEvent only the clicked
        // choice can remain selected, so single choice stores that key.
        int code = 0;
        boolean anySelected = false;

        Component[] comp = getComponents();
        for (Component element : comp)
        {
            Component[] buttons = ((JPanel) element).getComponents();

            for (Component button : buttons)
            {
                if (((IChoiceField) button).isSelected())
                {
                    anySelected = true;
                    int key = ((IChoiceField) button).getKey();

                    code += key;
                }
            }
        }

        // With nothing selected, null is stored instead of 0, so loadValue can tell "no choice"
        // apart from a key of 0 in single choice.
        Integer valueToSet = anySelected ? Integer.valueOf(code) : null;
        getModel().setValueAt(valueToSet, myCurrentRow, getColumnIndex());
    }

    /**
     * Writes each label followed by a checkbox or radio image, with 4mm between entries and 1.25mm
     * between label and image. Without a model, value stays null, so every entry prints unselected
     * as a blank form. key is read only when a model is given, and value is non-null only then, so
     * the comparison never meets a null key.
     */
    @Override
    protected void printValue(FopDocument doc, ViewModel model, int row) throws IOException
    {
        openPrint(doc);

        FopParams params = new FopParams();
        params.add("start-indent", "2mm");
        params.add("line-height", "3");
        params.add("text-align", "left");
        params.add("font-size", "7pt");
        doc.openTag("block", params.toXml());

        Integer value = null;
        if (model != null)
            value = (Integer) model.getValueAt(row, getColumnIndex());
        int count = 0;
        int rows = myKeys != null ? myKeys.length : myKeylistModel.getRowCount();
        for (int i = 0; i < rows; i++)
        {
            int keyRow = myKeys != null ? myKeylist.getRow(myKeys[i]) : i;
            String label = (String) ViewModels.getValueAt(myKeylistModel, keyRow, myValueColumn, String.class);
            Integer key = null;
            if (model != null)
                key = (Integer) ViewModels.getValueAt(myKeylistModel, keyRow, myKeyColumn, Integer.class);
            boolean set;
            if (value != null)
            {
                if (myMultipleChoice)
                    set = (key.intValue() & value.intValue()) != 0;
                else
                    set = key.intValue() == value.intValue();
            }
            else
                set = false;
            if (count != 0)
                doc.selfClosingTag("leader", "leader-length=\"4mm\" leader-pattern=\"space\"");
            doc.write(label);
            doc.selfClosingTag("leader", "leader-length=\"1.25mm\" leader-pattern=\"space\"");

            params = new FopParams();
            params.add("width", "10pt");
            params.add("height", "10pt");
            String imagePath;
            if (myMultipleChoice)
                imagePath = set ? Images.getPathName("checkbox_selected.jpg") : Images.getPathName("checkbox.jpg");
            else
                imagePath = set ? Images.getPathName("radiobutton_selected.jpg") : Images.getPathName("radiobutton.jpg");
            params.add("src", imagePath);
            doc.selfClosingTag("external-graphic", params.toXml());

            count++;
            // After myElements entries the block is closed and an identical one is opened, so the
            // printed lines match the screen rows. If the last entry completes a line, an empty
            // block is opened and then closed below.
            if (count == myElements)
            {
                doc.closeTag("block");
                params = new FopParams();
                params.add("start-indent", "2mm");
                params.add("line-height", "3");
                params.add("text-align", "left");
                params.add("font-size", "7pt");
                doc.openTag("block", params.toXml());
                count = 0;
            }
        }

        doc.closeTag("block");
        closePrint(doc);
    }
}
