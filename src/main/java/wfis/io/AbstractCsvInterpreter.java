/*
 * Buffers one CSV line at a time in a single model row and calls interpret() for it only once the
 * line is complete. That happens when the next line starts or on close, unless the line was
 * aborted.
 */
package wfis.io;

import xcnf.core.view.model.ViewModel;

public abstract class AbstractCsvInterpreter implements CsvInterpreter {

    protected ViewModel myModel;
    protected int myRow; // the row currently handled by this instance
    private int line = -1; // the file row currently handled by this instance
    private boolean aborted;

    protected AbstractCsvInterpreter() {
        // empty
    }

    @Override
    public void setViewModel(ViewModel viewModel) {
        myModel = viewModel;
        // Only one row is inserted and every line's values overwrite it, so interpret() must
        // consume the row before the next line's values arrive.
        myRow = myModel.insertRow();
    }

    @Override
    public void newLine() {
        if (line != - 1 && !aborted) {
            interpret();
        }
        line++;
        aborted = false;
    }

    public abstract void interpret();

    @Override
    public void abortLine() {
        aborted = true;
    }

    @Override
    public int getLineNr() {
        return line;
    }

    @Override
    public void setValueAt(Object value, int column) {
        myModel.setValueAt(value, myRow, column);
    }

    @Override
    public void close() {
        if (line != -1 && !aborted) {
            interpret();
        }
    }

}
