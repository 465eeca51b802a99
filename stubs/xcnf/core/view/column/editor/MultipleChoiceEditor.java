// Stand-in for the xcnf host framework's MultipleChoiceEditor (not the maker's code): picks several keylist entries in a dialog
// (the column's choice model, if named, rules the choice); the value is the sum of their bit keys.
package xcnf.core.view.column.editor;

import java.util.StringTokenizer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.Global;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.structuredPackage.SChoiceDialog;

public class MultipleChoiceEditor extends BasicTextEditor {
    private static final long serialVersionUID = 1L;
    protected SChoiceDialog myDialog;
    protected ChoiceModel choiceModel;
    protected String sortColumn;
    protected String validColumn;
    protected String leafColumn;
    protected String myInfoColumn;
    protected int myInfoWidth;
    protected boolean myOrdered;
    private String keylistName;

    /** params: KEYLIST [SORT_COLUMN [VALID_COLUMN [INFO_COLUMN]]] [model=ChoiceModel class] [title in brackets]. */
    @Override
    public void parseParams(String params) {
        super.parseParams(params);
        Matcher model = Pattern.compile("model=(\\S+)").matcher(myParams);
        choiceModel = model.find() ? ClassLoaderUtils.newInstance(model.group(1), getViewContext(), null) : null;
        StringTokenizer t = new StringTokenizer(myParams.replaceAll("\\[.*\\]", "").replaceAll("model=\\S+", ""));
        keylistName = t.hasMoreTokens() ? t.nextToken() : null;
        sortColumn = t.hasMoreTokens() ? t.nextToken() : null;
        validColumn = t.hasMoreTokens() ? t.nextToken() : null;
        myInfoColumn = t.hasMoreTokens() ? t.nextToken() : null;
    }

    public String getKeylistName() {
        return keylistName;
    }

    protected Supplier<Integer> getPreferredChoiceColumnWidthSupplier() {
        return () -> 200;
    }

    /** The keylist's entries in the choice dialog, ticked through the choice model; OK stores their bit sum. */
    @Override
    public void startCellEditing() {
        myDialog = new SChoiceDialog(getViewContext(), Global.getMainFrame(), textField,
                getPreferredChoiceColumnWidthSupplier(), myOrdered, isSelectMode);
        myDialog.init(keylistName, sortColumn, validColumn, leafColumn, myInfoColumn, myInfoWidth, choiceModel);
        myDialog.setValue(myValue);
        myDialog.setTitle(getEditDesc() == null ? keylistName : getEditDesc().columnLabel);
        EditorControl.push();
        myDialog.setVisible(true);
        myDialog.dispose();
        EditorControl.pop();
        if (myDialog.isCancelled()) {
            cancelCellEditing();
            return;
        }
        Object sum = myDialog.getValue();
        myValue = sum == null ? null : getEditDesc() instanceof AbstractColumnDesc
                ? ((AbstractColumnDesc) getEditDesc()).loadValue(sum) : (Object) ((Number) sum).intValue();
        textField.setText(myValue == null ? "" : myValue.toString());
        stopCellEditing();
    }

    @Override
    protected void updateValue() {
        removeListeners();
    }

    @Override
    protected String checkValue() {
        return null;
    }
}
