// Stand-in for the xcnf host framework's AbstractMaskPane (not the maker's code): a Swing form (label + field per column) showing the selected row.
package xcnf.basicPackage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.core.swing.GridbagPane;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.LabelMaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public abstract class AbstractMaskPane extends JPanel implements IMaskPane {
    private static final long serialVersionUID = 1L;
    protected String myName;
    protected ViewPanel myViewPanel;
    protected IDataModel dataModel;
    protected int myDisplayColumns = 2;
    protected IMaskItem[] myMaskItems = new IMaskItem[0];
    private static final String BACKGROUND = "maskBackground";

    protected AbstractMaskPane() {
        super(new BorderLayout());
    }

    protected AbstractMaskPane(LayoutManager layout) {
        super(layout);
    }

    /** Builds the form: one label and field for each present column of the panel's model. */
    public void build(String name, int displayColumns, ViewPanel viewPanel) {
        myName = name;
        myDisplayColumns = Math.max(1, displayColumns);
        myViewPanel = viewPanel;
        ViewModel model = viewPanel.getViewModel();
        dataModel = model;
        GridbagPane pane = new GridbagPane();
        pane.setColumns(myDisplayColumns);
        List<IMaskItem> items = new ArrayList<>();
        for (int c = 0; c < model.getColumnCount(); c++) {
            AbstractColumnDesc cd = model.getColumnDesc(c);
            if (cd == null || !cd.columnPresent) {
                continue;
            }
            IMaskItem item = new LabelMaskItem(cd.createDataField());
            item.setModel(model, c);
            pane.addItem(item.getLabel(), item.getField(), item.getLines());
            items.add(item);
        }
        pane.conclude();
        setMaskItems(items.toArray(new IMaskItem[0]));
        removeAll();
        setLayout(new BorderLayout());
        add(new JScrollPane(pane), BorderLayout.CENTER);
        revalidate();
    }

    protected void setMaskItems(IMaskItem[] items) {
        myMaskItems = items;
    }

    public IMaskItem[] getMaskItem() {
        return myMaskItems;
    }

    /** Called by the view panel with its selected model rows. */
    @Override
    public void fill(int[] tableRows, FillReason fillReason) {
        if (tableRows == null || tableRows.length != 1) {
            clear();
        } else {
            fill(tableRows[0], fillReason != FillReason.VALUE_CHANGED, fillReason == FillReason.REFRESHED);
        }
    }

    protected void fill(int row, boolean selectionChanged, boolean refreshed) {
        for (IMaskItem item : myMaskItems) {
            item.loadValue(row);
            IMaskField field = item.getMaskField();
            if (field != null && dataModel instanceof ViewModel) { // the field's colour, e.g. a warning, else its own
                JComponent c = field.getComponent();
                if (c.getClientProperty(BACKGROUND) == null) {
                    c.putClientProperty(BACKGROUND, c.getBackground());
                }
                Color color = ((ViewModel) dataModel).getMaskColor(row, field.getColumn());
                c.setBackground(color != null ? color : (Color) c.getClientProperty(BACKGROUND));
            }
        }
    }

    @Override
    public void clear() {
        for (IMaskItem item : myMaskItems) {
            item.clearValue();
        }
    }

    public boolean isEmpty(int row) {
        for (IMaskItem item : myMaskItems) {
            if (!item.isEmpty(row)) {
                return false;
            }
        }
        return true;
    }

    public void setFocusAt(int columnIndex) {
        IMaskField field = getFieldAt(columnIndex);
        if (field != null) {
            field.setFocus();
        }
    }

    public IMaskField getFieldAt(int columnIndex) {
        for (IMaskItem item : myMaskItems) {
            IMaskField field = item.getMaskField();
            if (field != null && field.getColumn() == columnIndex) {
                return field;
            }
        }
        return null;
    }
}
