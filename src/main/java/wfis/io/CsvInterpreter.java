/*
 * Callback contract that lets CsvReader pass each parsed line's values, line breaks, aborts and
 * error messages to custom processing.
 */
package wfis.io;

import xcnf.core.view.model.ViewModel;

/**
 * interprets the lines read by CsvReader
 */
interface CsvInterpreter {

    void setViewModel(ViewModel viewModel);

    void newLine();

    void abortLine();

    int getLineNr();

    void setValueAt(Object value, int column);

    boolean cancelled();

    void report(String string);

    void close();
}
