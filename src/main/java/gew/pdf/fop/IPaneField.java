/*
 * Contract for a form field tied to a JTable column that loads, clears and stores values by row
 * and can print itself into a FopDocument.
 */
package gew.pdf.fop;

import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import xcnf.core.view.model.ViewModel;

public interface IPaneField {
    public void setJTable(JTable table);

    public void setCaching(boolean caching);

    public int getRows();

    public JLabel getLabel();

    public JComponent getComponent();

    public void loadValue(int row);

    public void clearValue();

    public void storeValue();

    public void checkSetNotNull();

    public int getColumnIndex();

    public int getCurrentRowIndex();

    public void print(FopDocument doc, ViewModel viewModel, int rowIndex) throws IOException;
}
