/*
 * Builds a two-column panel of labelled data fields for five named columns of the view table's
 * model, and copies one table row into those fields or blanks them. The constructor stores the
 * view panel and then calls build. build first calls init to turn the column names into model
 * column indexes, then creates one field per index from that column's description and binds it to
 * the same table model. fill and clear then pass a row load or a clear to every field in array
 * order. getColumns returns the resolved index array itself.
 */
package ofw.feldPackage;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IMaskItem;
import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public class Feld1BottomPane extends JPanel
{
    private static final long serialVersionUID = 1L;
    /**
     * The order of these names fixes both the order of the fields in the grid and the order of the
     * indexes returned by getColumns.
     */
    private static final String[] BOTTOM_INDEX_COLUMN_NAMES = { "WASSERTEMP", "SAUERSTOFF", "SAUERSTOFFSAETT_PROZ", "LEITFAEHIGKEIT", "PHWERT", };
    protected GridbagPane myItemPane;
    protected final ViewPanel myViewPanel;
    private ViewModel myModel;
    private IMaskItem[] myBottomField;
    protected int[] myBottomIndex;

    public Feld1BottomPane(ViewPanel viewPanel)
    {
        myViewPanel = viewPanel;
        // build reads myViewPanel, so the assignment above has to come first.
        build();
    }

    protected void build()
    {
        // init must run before anything else, because the field array below is sized from
        // myBottomIndex, which stays null until init fills it.
        init();
        setLayout(new BorderLayout(5, 0));
        setBackground(AbstractPaneField.COLOR);

        // The same table model is cast here to ViewModel, for column descriptions, and below to
        // IDataModel, for binding the fields, so it must implement both types.
        myModel = (ViewModel) myViewPanel.getJTable().getModel();
        myItemPane = new GridbagPane();
        myItemPane.setColumns(2);
        myItemPane.setBackground(AbstractPaneField.COLOR);
        IDataModel dataModel = (IDataModel) myViewPanel.getJTable().getModel();

        myBottomField = new IMaskItem[myBottomIndex.length];
        for (int i = 0; i < myBottomIndex.length; i++)
        {
            AbstractColumnDesc columnDesc = myModel.getColumnDesc(myBottomIndex[i]);
            myBottomField[i] = new LabelMaskItem(columnDesc.createDataField());
            // Each field is bound to the model at the resolved column index, so loadValue and
            // clearValue in fill and clear act on that column.
            myBottomField[i].setModel(dataModel, myBottomIndex[i]);
            myItemPane.addItem(myBottomField[i].getLabel(), myBottomField[i].getField(), myBottomField[i].getLines());
        }
        myItemPane.conclude();

        add(myItemPane, BorderLayout.CENTER);
    }

    public void fill(int row)
    {
        for (IMaskItem element : myBottomField)
        {
            element.loadValue(row);
        }
    }

    public void clear()
    {
        for (IMaskItem element : myBottomField)
        {
            element.clearValue();
        }
    }

    protected void init()
    {
        // Each name is looked up by position in the view panel's view model; for example, "PHWERT"
        // yields the fifth index.
        myBottomIndex = Arrays.stream(BOTTOM_INDEX_COLUMN_NAMES).mapToInt(columnName -> ViewModels.findColumn(myViewPanel.getViewModel(), columnName)).toArray();
    }

    public int[] getColumns()
    {
        return myBottomIndex;
    }
}
