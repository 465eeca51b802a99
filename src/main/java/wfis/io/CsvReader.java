/*
 * Parses a delimited text file character by character and writes each line either into a new row
 * of a view model or, when an interpreter is set, into that interpreter. The setters must run
 * first. read() or isValid() then resolves the view panel and model, disables model listeners,
 * matches the header against the configured column map, and re-enables listeners at the end.
 * readValue records consumed line breaks in myRow and end of input in eof, and the line methods
 * compare these with the current row to detect lines with too few or too many fields. Values are
 * converted by column type, and conversion errors go into the SYNTAX column or to the
 * interpreter's report.
 */
package wfis.io;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * reads CSV files into a view model
 */
public final class CsvReader {

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /** WFIS context. */
    private final ViewContext context;

    private Path myFilePath;
    /**
     * This default reaches only readValue, where a quoted value may still contain the separator.
     */
    private char mySeparator = ';';
    private String viewName;
    private int mySyntaxIndex;
    /**
     * The three column-map arrays are parallel: index k of source name, destination name and
     * optional flag describes the same column.
     */
    private String[] mySrcColumn;
    private String[] myDstColumn;
    private boolean[] myOption;
    private ViewModel myViewModel;
    private ViewPanel viewPanel;
    /**
     * Holds destination indexes per configured column after makeViewPanel, then per file column in
     * header order after readHeader, with -1 for file columns that are read and skipped.
     */
    private int[] myDstIndex;
    private List<String> srcList;
    /**
     * Counts line breaks consumed since the last reset. While a data line is read it equals that
     * line's row number, and it grows past it once the line break is passed.
     */
    private int myRow;
    /**
     * Set when the reader reaches end of input; it ends the read loop.
     */
    private boolean eof;
    /**
     * Used to tell a separator directly before end of input, which yields one final empty value,
     * from end of input after a complete value, which yields none.
     */
    private char lastChar;
    private CsvInterpreter myInterpreter;
    /**
     * With noHeader, the first maxIndex model column names stand in for the header line and no
     * required-column check is done.
     */
    private boolean noHeader;
    private int maxIndex;
    private boolean trim;

    /**
     * creates new instance of CsvReader
     *
     * @param ctx application context
     */
    public CsvReader(ViewContext ctx) {
        this.context = ctx;
    }

    /**
     * set file path
     * @param filePath
     */
    public void setFilePath(Path filePath) {
        myFilePath = filePath;
    }

    /**
     * set file path
     *
     * @param filePath
     */
    public void setFilePath(String filePath) {
        myFilePath = Path.of(filePath);
    }


    /**
     * set column separator (default is semicolum)
     *
     * @param separator column separator
     */
    public void setSeparator(char separator) {
        mySeparator = separator;
    }

    /**
     * set view name (useful if no view panel is known)
     *
     * @param viewName the plain view name
     */
    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * set reading at first line without header
     *
     * @param index the maximum column index
     */
    public void setNoHeader(int index) {
        this.noHeader = true;
        maxIndex = index;
    }

    /**
     * set view model
     *
     * @param model the view model to use
     */
    public void setViewModel(ViewModel model) {
        myViewModel = model;
    }

    /**
     * set mapping between file column and datebase columns
     *
     * @param srcColumn the column names in the file
     * @param dstColumn the column names in the database
     */
    public void setColumnMap(String[] srcColumn, String[] dstColumn) {
        setColumnMap(srcColumn, dstColumn, null);
    }

    /**
     * set mapping between file column and datebase columns
     *
     * @param srcColumn the column names in the file
     * @param dstColumn the column names in the database
     * @param option flags marking optional columns
     */
    public void setColumnMap(String[] srcColumn, String[] dstColumn, boolean[] option) {
        mySrcColumn = srcColumn;
        // A null destination array maps each file column to the database column of the same name.
        // Null entries inside a given array are filled from srcColumn by writing into the passed
        // array, which therefore must not be longer than srcColumn.
        if (dstColumn == null) {
            myDstColumn = srcColumn;
        } else {
            for (int i = 0; i < dstColumn.length; ++i) {
                if (dstColumn[i] == null) {
                    dstColumn[i] = srcColumn[i];
                }
            }
            myDstColumn = dstColumn;
        }
        // Without option flags, every mapped column is required.
        myOption = option == null ? new boolean[srcColumn.length] : option;
    }

    /**
     * set interpreter to use
     *
     * @param interpreter the interpreter
     */
    public void setInterpreter(CsvInterpreter interpreter) {
        myInterpreter = interpreter;
    }

    /**
     * check if input can be mapped to view
     *
     * @return valid file
     */
    public boolean isValid() {
        // Opens the file only to run the header check, and a mapping failure or I/O error yields
        // false. A NoSuchElementException from makeViewPanel is not caught and propagates to the
        // caller.
        try (Reader reader = Files.newBufferedReader(myFilePath, Charset.defaultCharset())) {
            init();
            readHeader(reader);
            return true;
        } catch (FileReadException | IOException ignored) {
            Loggers.logIgnoredThrowable(logger, ignored);
            return false;
        } finally {
            destroy();
        }
    }

    private void init() {
        makeViewPanel();
        // Listeners are switched off for the whole read, and destroy switches them back on even
        // when reading fails.
        myViewModel.getBaseModel().setListenersDisabled(true);
        myRow = 0;
        eof = false;
    }

    private void destroy() {
        if (myViewModel != null) {
            myViewModel.getBaseModel().setListenersDisabled(false);
        }
    }

    /**
     * reads the header and then all lines into the view model or the interpreter
     * @throws IOException
     * @throws FileReadException
     */
    public void read() throws IOException, FileReadException {

        try (Reader fileReader = Files.newBufferedReader(myFilePath, Charset.defaultCharset())) {
            init();
            if (myInterpreter != null) {
                // The interpreter gets the model before the header is read, so an
                // AbstractCsvInterpreter has inserted its buffer row by then.
                myInterpreter.setViewModel(myViewModel);
            }
            readHeader(fileReader);
            // The header's line break raised myRow to 1; resetting it lets myRow match the row
            // number of the first data line.
            myRow = 0;
            while (! eof) {
                if (myInterpreter == null) {
                    readLine(fileReader);
                } else {
                    interpretLine(fileReader);
                    // Cancellation is checked only between lines.
                    if (myInterpreter.cancelled()) {
                        break;
                    }
                }
            }
            myViewModel.confirm();
        } finally {
            destroy();
            // close runs after destroy, so an AbstractCsvInterpreter interprets its last pending
            // line only now, with listeners already back on.
            if (myInterpreter != null) {
                myInterpreter.close();
            }
        }
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    private void readHeader(Reader reader) throws IOException, FileReadException {
        myRow = 0;
        srcList = new ArrayList<>();
        // Header values are read until the first line break lifts myRow above 0 or input ends. End
        // of input before a value ends the header without error.
        if (!noHeader) {
            do {
                try {
                    srcList.add(readValue(reader));
                } catch (FileReadException exc) {
                    logger.debug("", exc);
                    break;
                }
            } while (myRow == 0 && !eof);
        } else {
            for (int k = 0; k < maxIndex; k++) {
                srcList.add(myViewModel.getColumnName(k));
            }
        }

        // Each header name is matched case-insensitively against the source names. Unmatched names
        // get index -1 and appear only in the error message.
        List<String> unknown = new ArrayList<>();
        int listSize = srcList.size();
        myDstIndex = new int[listSize];

        for (int k = 0; k < listSize; k++) {
            var columnName = srcList.get(k);
            var colName = columnName.toUpperCase();
            myDstIndex[k] = getDstIndex(colName);
            if (myDstIndex[k] == -1) {
                unknown.add(columnName);
            }
        }

        List<String> unmatched = getUnmatched(srcList);
        // Unknown header columns alone are accepted; the exception, which also lists them, is
        // thrown only when required columns are missing.
        if (!unmatched.isEmpty()) {
            StringBuilder msg = new StringBuilder();

            if (!unknown.isEmpty()) {
                msg.append("Folgende Spalten können nicht zugeordnet werden:");
                for (String element : unknown) {
                    msg.append("\n    - ").append(element);
                }
            }
            if (!unmatched.isEmpty()) {
                if (!unknown.isEmpty()) {
                    msg.append("\n\n");
                }
                msg.append("Folgende Spalten fehlen:");
                for (String element : unmatched) {
                    msg.append("\n    - ").append(element);
                }
            }
            throw new FileReadException(msg.toString());
        }
    }

    private int getDstIndex(String columnName) {
        for (int k = 0; k < mySrcColumn.length; k++) {
            if (columnName.equalsIgnoreCase(mySrcColumn[k])) {
                // Returns the destination column's model index, or -1 when the view model has no
                // such column.
                return myViewModel.findColumn(myDstColumn[k]);
            }
        }
        return -1;
    }

    private List<String> getUnmatched(List<String> list) {
        List<String> unmatched = new ArrayList<>();

        // Without a header, the required-column check is skipped.
        if (noHeader) {
            return unmatched;
        }

        for (int k = 0; k < mySrcColumn.length; k++) {
            if (!myOption[k]) {
                String srcColumn = mySrcColumn[k].toUpperCase();

                boolean found = false;
                for (String column : list) {
                    if (srcColumn.equalsIgnoreCase(column)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    unmatched.add(mySrcColumn[k]);
                }
            }
        }
        return unmatched;
    }

    /**
     * get presence of optional column
     *
     * @return array of presence
     */
    public boolean[] getPresent() {
        return getPresent(srcList);
    }

    /**
     * Only meaningful after the header was read. Required columns are always reported false, and
     * optional ones are true when the header named them.
     */
    private boolean[] getPresent(List<String> list) {
        boolean[] result = new boolean[myOption.length];
        for (int k = 0; k < mySrcColumn.length; k++) {
            if (myOption[k]) {
                String srcColumn = mySrcColumn[k];
                result[k] = false;
                for (String column : list) {
                    if (srcColumn.equalsIgnoreCase(column)) {
                        result[k] = true;
                        break;
                    }
                }
            } else {
                result[k] = false;
            }
        }
        return result;
    }

    private void readLine(Reader reader) throws IOException {
        // Reads one line into a fresh model row. For example, with three mapped columns and the
        // line a;b, a is stored, and b ends at the line break, so myRow passes newRow. The third
        // column is then set to its empty value by the branch below.
        int newRow = myViewModel.insertRow();
        for (int k = 0; k < myDstIndex.length; k++) {
            int dstIndex = myDstIndex[k];
            try {
                String readValue = readValue(reader);
                if (dstIndex == -1) {
                    continue;
                }
                AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(dstIndex);
                Object value = loadValue(newRow, columnDesc, readValue);
                myViewModel.setValueAt(value, newRow, dstIndex);
            } catch (FileReadException exc) {
                logger.debug("", exc);
                // End of input before the first value means there is no further line, so the row
                // just inserted is removed.
                if (k == 0 && eof) {
                    myViewModel.deleteRow(newRow);
                    return;
                }
                // End of input in mid-line counts as a line end, so the fill-up branch below still
                // completes this row.
                myRow++;
            }
            if (k == myDstIndex.length - 1) {
                // After the last column, the line break should already have been passed. If it has
                // not, the line has extra fields, which are read and discarded until the line
                // ends; for example, a;b;c;d with three columns discards d.
                if (newRow == myRow && !eof) {
                    int count = 0;
                    while (newRow == myRow && count < 3) {
                        try {
                            readValue(reader);
                            count++;
                        } catch (FileReadException exc) {
                            logger.debug("", exc);
                            count = 3;
                        }
                    }
                    // A FileReadException here means end of input, so myRow is advanced to leave
                    // the loop.
                    while (newRow == myRow) {
                        try {
                            readValue(reader);
                        } catch (FileReadException exc) {
                            logger.debug("", exc);
                            myRow++;
                        }
                    }
                }
            } else if (newRow < myRow) {
                // If end of input interrupted the value at k, column k was not set and is filled
                // too; otherwise k already holds a value.
                int start = eof ? k : k + 1;
                for (int i = start; i < myDstIndex.length; i++) {
                    dstIndex = myDstIndex[i];
                    if (dstIndex == -1) {
                        continue;
                    }
                    AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(dstIndex);
                    Object value = loadValue(newRow, columnDesc, "");
                    myViewModel.setValueAt(value, newRow, dstIndex);
                }
                return;
            }
        }
    }

    private void interpretLine(Reader reader) throws IOException {
        // Uses the same field accounting as readLine, but newLine() first lets the interpreter
        // finish the previous line, and its line number takes the role of the new row index.
        myInterpreter.newLine();
        int newRow = myInterpreter.getLineNr();
        for (int k = 0; k < myDstIndex.length; k++) {
            int dstIndex = myDstIndex[k];
            try {
                String readValue = readValue(reader);
                if (dstIndex == -1) {
                    continue;
                }
                AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(dstIndex);
                Object value = loadValue(newRow, columnDesc, readValue);
                myInterpreter.setValueAt(value, dstIndex);
            } catch (FileReadException exc) {
                logger.debug("", exc);
                if (k == 0 && eof) {
                    // abortLine keeps the interpreter from interpreting this empty final line on
                    // close.
                    myInterpreter.abortLine();
                    return;
                }
                myRow++;
            }
            if (k == myDstIndex.length - 1) {
                if (newRow == myRow && !eof) {
                    int count = 0;
                    while (newRow == myRow && count < 3) {
                        try {
                            readValue(reader);
                            count++;
                        } catch (FileReadException exc) {
                            logger.debug("", exc);
                            count = 3;
                        }
                    }
                    while (newRow == myRow) {
                        try {
                            readValue(reader);
                        } catch (FileReadException exc) {
                            logger.debug("", exc);
                            myRow++;
                        }
                    }
                }
            } else if (newRow < myRow) {
                int start = eof ? k : k + 1;
                for (int i = start; i < myDstIndex.length; i++) {
                    dstIndex = myDstIndex[i];
                    if (dstIndex == -1) {
                        continue;
                    }
                    AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(dstIndex);
                    Object value = loadValue(newRow, columnDesc, "");
                    myInterpreter.setValueAt(value, dstIndex);
                }
                return;
            }
        }
    }

    private Object loadValue(int row, AbstractColumnDesc columnDesc, String value) {
        // Empty text gives false for boolean columns and null for all others.
        if (value.isEmpty()) {
            return (columnDesc instanceof ColumnDescBoolean) ? Boolean.FALSE : null;
        }
        String original = value;
        try {
            if (columnDesc instanceof ColumnDescDecimal) {
                // A comma followed only by zeros is dropped so whole numbers written with decimals
                // still parse. For example, 12,00 becomes 12, while 12,50 stays and fails to
                // parse.
                int pos = value.indexOf(',');
                if (pos != -1) {
                    if (IntStream.range(pos + 1, value.length())
                        .mapToObj(value::charAt)
                        .noneMatch(character -> character.charValue() != '0')) {
                        value = value.substring(0, pos);
                    }
                }
                try {
                    // Long, integer and keylist descriptors are tested only here, inside the
                    // decimal branch; any other decimal column is parsed as Integer.
                    if (columnDesc instanceof ColumnDescLong) {
                        return Long.valueOf(value);
                    }
                    if (columnDesc instanceof ColumnDescInteger) {
                        return Integer.valueOf(value);
                    }
                    if (columnDesc instanceof ColumnDescKeylist) {
                        Keylist keylist = ((ColumnDescKeylist)columnDesc).getKeyList();
                        // A keylist value is first taken as a key number, which is accepted only
                        // if the keylist has a value for it.
                        Integer keyNr = Integer.valueOf(value);
                        Object keylistValue = keylist.getValue(keyNr);
                        if (keylistValue == null) {
                            throw new NoSuchElementException(value);
                        }
                        return keyNr;
                    }
                    return Integer.valueOf(value);
                } catch (NoSuchElementException | NumberFormatException exc) {
                    // If the text is not a known key number, it is looked up with getKey, and a
                    // non-null result is returned. Otherwise the exception goes on to the outer
                    // handler.
                    if (columnDesc instanceof ColumnDescKeylist) {
                        logger.debug("", exc);
                        Keylist keylist = ((ColumnDescKeylist)columnDesc).getKeyList();
                        Object key = keylist.getKey(value);
                        if (key != null) {
                            return key;
                        }
                    }
                    throw exc;
                }
            }
            if (columnDesc instanceof ColumnDescDouble) {
                // Decimal commas become points, so 3,5 parses as 3.5.
                value = value.replace(',', '.');
                return Double.valueOf(value);
            }
            if (columnDesc instanceof ColumnDescString) {
                return value;
            }
            if (columnDesc instanceof ColumnDescBoolean) {
                // 0 and nein in any case give false, 1 and ja give true, and any other text gives
                // false.
                if ("0".equals(value) || "nein".equalsIgnoreCase(value)) {
                    return Boolean.FALSE;
                }
                if ("1".equals(value)) {
                    return Boolean.TRUE;
                }
                return "ja".equalsIgnoreCase(value) ? Boolean.TRUE : Boolean.FALSE;
            }
        } catch (Exception exc) {
            logger.debug("", exc);
            // A failed conversion is reported for the row, and the text, possibly already altered
            // by the steps above, is returned in place of a typed value.
            report(row, "ungültiger Wert <" + original + "> in Spalte " + columnDesc.columnLabel);
            return value;
        }
        // Column types not handled above fail here; this exception is outside the try and reaches
        // the caller.
        throw new IllegalArgumentException("unknown data type, i.e. unexpected column type: " + columnDesc);
    }

    private String readValue(Reader reader) throws FileReadException, IOException {
        // read() returns -1 at end of input, which the cast turns into 0xFFFF.
        char currentChar = (char)reader.read();
        // case: final line end is missing: last CSV entry
        if (currentChar == 0xFFFF && lastChar != mySeparator) {
            lastChar = currentChar;
            eof = true;
            throw new FileReadException(null);
        }

        StringBuilder valueBuilder = new StringBuilder();
        lastChar = currentChar;
        // A quoted value runs to the next lone quote, and a doubled quote adds one quote
        // character, so "a""b" gives a"b. Separators and line breaks inside the quotes are kept.
        if (currentChar == '"') {
            for (currentChar = (char)reader.read(); currentChar != (char)-1; currentChar = (char)reader.read()) {
                if (currentChar == '"') {
                    currentChar = (char)reader.read();
                    if (currentChar != '"') {
                        break;
                    }
                    valueBuilder.append(currentChar);
                    continue;
                }
                valueBuilder.append(currentChar);
            }
        }
        // Unquoted text, or text after a closing quote, runs up to the separator, line break or
        // end of input. Carriage returns are dropped so CRLF lines read like LF lines.
        while (currentChar != mySeparator && currentChar != '\n' && currentChar != 0xFFFF) {
            if (currentChar != '\r') {
                valueBuilder.append(currentChar);
            }
            currentChar = (char)reader.read();
            lastChar = currentChar;
        }
        switch (currentChar) {
            // Only a line break advances myRow, and the line methods rely on this to see where a
            // line ends.
            case '\n':
                myRow++;
                break;
            case 0xFFFF:
                eof = true;
                break;
            default:
                break;
        }
        return trim ? valueBuilder.toString().trim() : valueBuilder.toString();
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    private void makeViewPanel() {
        // A panel already attached to the model is reused. Otherwise a panel without data is
        // generated for the given model or for viewName, then initialised.
        if (myViewModel != null && myViewModel.getViewPanel() != null) {
            viewPanel = myViewModel.getViewPanel();
        } else {
            ViewPanelGenerator<?> vpg = (ViewPanelGenerator<?>) ViewPanelGenerator.generator(context)
                .noData();
            if (myViewModel != null) {
                vpg.setViewModel(myViewModel);
            } else {
                vpg.viewName(viewName);
            }
            viewPanel = vpg.generateViewPanel();
            viewPanel.init();
        }
        myViewModel = viewPanel.getViewModel();
        // The SYNTAX column receives the per-row error messages written by report.
        mySyntaxIndex = myViewModel.findColumn("SYNTAX");

        myDstIndex = new int[myDstColumn.length];
        for (int i = 0; i < myDstColumn.length; i++) {
            myDstIndex[i] = myViewModel.findColumn(myDstColumn[i]);
            // Every configured destination column must exist in the view; a missing one aborts
            // with NoSuchElementException before any data is read.
            if (myDstIndex[i] == -1) {
                throw new NoSuchElementException("can't find column " + myDstColumn[i]);
            }
        }
    }

    private void report(int row, String message) {
        if (myInterpreter != null) {
            myInterpreter.report(message);
        } else {
            // A message for a row beyond the model's end first appends a row so the message has a
            // cell to go into.
            if (row >= myViewModel.getRowCount()) {
                myViewModel.insertRow();
            }
            String syntax = (String)myViewModel.getValueAt(row, mySyntaxIndex);
            // Messages accumulate in the SYNTAX cell, one per line.
            myViewModel.setValueAt(syntax == null ? message : (syntax + "\n" + message), row, mySyntaxIndex);
        }
    }

}
