/*
 * Shows a ViewPanel as a modal dialog with OK and Cancel buttons, plus an optional bar for named
 * option profiles stored as rows of the xcnf_parameter table. openOptions builds or reuses a panel
 * and loads the default 'options' record into row 0 of its model. It keeps a copy of row 0 in row
 * 1, shows the dialog, and on cancel copies row 1 back into row 0; on a modified OK it saves row 0
 * back. Rows are stored as one string per record, made of each column's name as a start tag
 * followed by that column's XML value. While the dialog is visible it is the pushed EditorControl
 * listener, so Enter at the end of an edit clicks OK.
 */
package gew.cp;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.TableModelListener;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ObjectToStringConverter;

import xcnf.basicPackage.IMaskPane;
import xcnf.cnfViewPackage.XCursor;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.EditorListener;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.validator.Validator;

/**
 * The class XViewDialog contains a ViewPanel and appears as modal dialog
 *
 */
@SuppressWarnings("serial")
public final class XViewDialog extends JDialog implements EditorListener {

  private static final long serialVersionUID = 1L;

  /**
   * Caption for the load button; the other buttons take their captions from Labels.
   */
  private static final String LADEN = "Laden";

  private final ViewPanel viewPanel;

  /**
   * These three are set only by setContext; doLoad, doSave and doDelete rely on them, so the
   * profile buttons work only after setContext has run.
   */
  private ViewModel model;
  private String context;
  private int userProfileNr;

  private final JButton okButton;
  private final JButton cancelButton;
  private final JPanel buttonPanel;
  /**
   * Editable, so the user can type a new profile name; the model holds names without their
   * "options_" prefix, with an empty first entry.
   */
  private final JComboBox<String> comboBoxProfileNames;
  private final MutableComboBoxModel<String> profilesModel;
  /**
   * Full stored names, including the "options_" prefix; checkSelectedItem adds the prefix back
   * before looking a name up here.
   */
  private final Set<String> profileNames = new HashSet<>();
  private final JButton buttonLoad;
  private final JButton buttonSave;
  private final JButton buttonDelete;
  private final JPanel loadSavePanel;
  /**
   * Read only in showHideButtons, when the dialog becomes visible; later changes take effect on
   * the next showing.
   */
  private boolean loadAllowed;
  private boolean saveAllowed;
  /**
   * Added to the view model only while the dialog is visible, and removed again on hiding.
   */
  private TableModelListener tableModelListener;

  /**
   * Starts true and only doOk clears it, so any other way of closing the dialog reports a cancel.
   */
  private boolean cancelled = true;

  private XViewDialog(Frame f, ViewPanel viewpanel) {
    // Modal, so setVisible(true) blocks until the dialog is hidden; openOptions depends on this to
    // read the result right after showing it.
    super(f, true);
    this.viewPanel = viewpanel;
    final Container contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());

    this.okButton = new XJButton(Labels.okLabel());
    this.okButton.addActionListener(event -> doOk());

    this.cancelButton = new XJButton(Labels.cancelLabel());
    this.cancelButton.addActionListener(event -> doCancel());

    this.buttonLoad = new XJButton(LADEN);
    this.buttonLoad.addActionListener(event -> doLoad());

    this.buttonSave = new XJButton(Labels.saveLabel());
    this.buttonSave.addActionListener(event -> doSave());

    this.buttonDelete = new XJButton(Labels.deleteLabel());
    this.buttonDelete.addActionListener(event -> doDelete());

    this.profilesModel = new DefaultComboBoxModel<>();
    this.comboBoxProfileNames = new JComboBox<>(profilesModel);
    this.comboBoxProfileNames.setEditable(true);

    AutoCompleteDecorator.decorate(this.comboBoxProfileNames, new ObjectToStringConverter() {

      @Override
      public String[] getPossibleStringsForItem(Object item) {
        if (item == null) {
          return new String[0];
        }
        final String preferred = getPreferredStringForItem(item);
        final String[] split = preferred.split("\\.");
        final String[] options = new String[split.length];
        int last = split.length - 1;
        StringBuilder next = new StringBuilder(split[last]);
        options[last] = next.toString();
        for (int i = last - 1; i >= 0; i--) {
          next.insert(0, '.');
          next.insert(0, split[i]);
          options[i] = next.toString();
        }
        return options;
      }

      @Override
      public String getPreferredStringForItem(Object item) {
        return item == null ? null : item.toString();
      }
    });

    // Keeps the load, save and delete buttons enabled in step with the current selection or typed
    // text.
    this.comboBoxProfileNames.addItemListener(event -> checkSelectedItem());

    this.loadSavePanel = new JPanel(new GridBagLayout());
    // These constraints apply only to the combo box, so it takes up the spare width while the
    // three buttons keep their preferred size.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    this.loadSavePanel.add(comboBoxProfileNames, gbc);
    this.loadSavePanel.add(buttonLoad);
    this.loadSavePanel.add(buttonSave);
    this.loadSavePanel.add(buttonDelete);

    this.buttonPanel = JDialogs.newOkCancelOptionPane(okButton, cancelButton);
    final JPanel southPanel = new JPanel(new BorderLayout());
    southPanel.add(buttonPanel, BorderLayout.EAST);
    southPanel.add(loadSavePanel, BorderLayout.WEST);
    contentPane.add(southPanel, BorderLayout.SOUTH);
    contentPane.add((JPanel) viewpanel, BorderLayout.CENTER);

    final String title = viewPanel.getViewDesc().getViewTitle();
    this.setTitle(title != null ? title : viewPanel.getViewDesc().getViewName());

    // Consumes Enter so the table does not handle the key itself, and reports it to EditorControl
    // with true as the enter flag, which editingStopped below treats as a request to click OK.
    viewPanel.getJTable().addKeyListener(new KeyAdapter() {

      @Override
      public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
          event.consume();
          EditorControl.notifyListeners(true);
        }
      }
    });
    // Sized once, after every component has been added.
    this.pack();
  }

  /**
   * @return the viewPanel
   */
  public final ViewPanel getViewPanel() {
    return viewPanel;
  }

  @Override
  public void setVisible(boolean visible) {
    // The listener is pushed before super.setVisible(true) because that modal call blocks; on
    // hiding, the listener is removed and popped first, so each push is matched by one pop.
    if (visible) {
      showHideButtons();
      XCursor.setDefaultCursor();
      EditorControl.pushListener(this);
      if (viewPanel.getViewDesc().isViewTable()) {
        this.viewPanel.getJTable().requestFocus();
      } else {
        this.okButton.requestFocus();
      }
      if (this.tableModelListener != null) {
        this.viewPanel.getViewModel().addTableModelListener(this.tableModelListener);
      }
    } else {
      if (this.tableModelListener != null) {
        this.viewPanel.getViewModel().removeTableModelListener(this.tableModelListener);
      }
      EditorControl.popListener();
      if (viewPanel.getViewDesc().isViewTable()) {
        this.viewPanel.getJTable().requestFocus();
      }
    }
    super.setVisible(visible);
  }

  /**
   * Hides the whole profile bar when neither loading nor saving is allowed; delete is shown
   * together with save.
   */
  private void showHideButtons() {
    final boolean save = saveAllowed;
    final boolean load = loadAllowed;
    if (!save && !load) {
      this.loadSavePanel.setVisible(false);
    } else {
      this.loadSavePanel.setVisible(true);
      buttonSave.setVisible(save);
      buttonDelete.setVisible(save);
      buttonLoad.setVisible(load);
    }
  }

  @Override
  public void editingStopped(boolean enter) {
    this.okButton.requestFocus();
    if (enter) {
      this.okButton.doClick();
    }
  }

  /**
   * Takes the cancel button out of the button panel; the dialog can then be ended by the user only
   * through OK or the window's own close control.
   */
  public void removeCancel() {
    this.buttonPanel.remove(this.cancelButton);
  }

  private void doCancel() {
    // If the active cell edit cannot be finished, the dialog stays open.
    if (!EditorControl.stopEditing()) {
      return;
    }
    this.cancelled = true;
    setVisible(false);
  }

  /**
   * Checks row 0 only: first the model's validator, where any non-zero result counts as a failure
   * and shows the validator's message, then every not-null column. cancelled is cleared only after
   * both checks pass.
   */
  private void doOk() {
    if (!EditorControl.stopEditing()) {
      return;
    }
    final ViewModel m = viewPanel.getViewModel();
    final Validator val = m.getValidator();
    // 1. Valdierung
    if (val != null) {
      String msg;
      if (val.validate(m, 0) != 0) {
        msg = val.getMessage();
        JOptionPane.showMessageDialog(this, msg, "Validierung der Eingabe", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    // 2. @notnull
    final AbstractColumnDesc[] columnDescs = m.getAllColumnDescs();
    // Stops at the first column whose row-0 value is null and that the model marks as not-null,
    // naming it by its mask label.
    for (int column = 0; column < columnDescs.length; ++column) {
      if (m.getValueAt(0, column) == null) {
        if (m.isNotNull(0, column)) {
          final String msg = "\"" + columnDescs[column].maskLabel + "\" darf nicht leer sein!";
          JOptionPane.showMessageDialog(this, msg, "Validierung der Eingabe", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
    }
    this.cancelled = false;
    this.setVisible(false);
  }

  /**
   * Three states: with an empty name, all buttons are disabled; with a name already stored, all
   * are enabled; with a new name, only save is enabled. For example, typing "x" when "options_x"
   * is in profileNames enables load, save and delete.
   */
  private void checkSelectedItem() {
    final Object profile = this.comboBoxProfileNames.getSelectedItem();
    if (profile == null || profile.toString().isEmpty()) {
      buttonLoad.setEnabled(false);
      buttonSave.setEnabled(false);
      buttonDelete.setEnabled(false);
    } else {
      final String name = "options_" + profile.toString();
      if (profileNames.contains(name)) {
        buttonLoad.setEnabled(true);
        buttonSave.setEnabled(true);
        buttonDelete.setEnabled(true);
      } else {
        buttonLoad.setEnabled(false);
        buttonSave.setEnabled(true);
        buttonDelete.setEnabled(false);
      }
    }
  }

  /**
   * Reads the named profile for this user into row 0 of the dialog's model; an unknown name leaves
   * the model unchanged.
   */
  private void doLoad() {
    final Object profile = this.comboBoxProfileNames.getSelectedItem();
    if (profile == null || profile.toString().isEmpty()) {
      Global.err(viewPanel.getViewContext(), "Geben Sie bitte ein Profilname zum laden.");
      return;
    }
    final String name = profile.toString();
    loadOptions(this.model, userProfileNr, this.context, name);
  }

  /**
   * Stores row 0 under the typed name, then rebuilds the list. The rebuild selects the empty
   * entry, so the saved name is selected again and the buttons are recomputed afterwards.
   */
  private void doSave() {
    final Object profile = this.comboBoxProfileNames.getSelectedItem();
    if (profile == null || profile.toString().isEmpty()) {
      Global.err(viewPanel.getViewContext(), "Geben Sie bitte ein Profilname um zu speichern.");
      return;
    }
    final String name = profile.toString();
    saveOptions(this.model, userProfileNr, this.context, name);
    loadComboBox(model.getViewContext(), model.getViewDesc().getViewName(), this.context, userProfileNr);
    this.comboBoxProfileNames.setSelectedItem(profile);
    checkSelectedItem();
  }

  /**
   * Rebuilds both the set of stored names and the combo list from the database. Because
   * profileNames is a HashSet, its iteration order, not the query's ordering, decides the order of
   * the entries.
   */
  private void loadComboBox(ViewContext ctx, String viewName, String context, Integer profileNr) {
    this.profileNames.clear();
    this.profileNames.addAll(loadProfileNames(ctx, viewName, context, profileNr));

    // Removes from the end so the remaining indexes do not shift during the loop.
    for (int i = this.profilesModel.getSize() - 1; i >= 0; --i) {
      this.profilesModel.removeElementAt(i);
    }
    // The empty entry stands for "no profile" and is selected at the end, which disables all three
    // buttons.
    this.profilesModel.addElement("");
    for (String profileName : this.profileNames) {
      // In SQL LIKE the underscore matches any one character, so the query can return names
      // without a literal "options_"; this check keeps only names with the exact prefix, whose
      // length is 8.
      if (profileName.startsWith("options_")) {
        // strip the "options_" prefix
        final String name = profileName.substring(8);
        this.profilesModel.addElement(name);
      }
    }
    this.profilesModel.setSelectedItem(this.profilesModel.getElementAt(0));
  }

  /**
   * Deletes the named profile for this user, then rebuilds the list, which leaves the empty entry
   * selected.
   */
  private void doDelete() {
    final Object profile = this.comboBoxProfileNames.getSelectedItem();
    if (profile == null || profile.toString().isEmpty()) {
      Global.err(viewPanel.getViewContext(), "Geben Sie bitte ein Profilname zum löschen.");
      return;
    }
    final String name = profile.toString();
    deleteOptions(this.model, this.userProfileNr, this.context, name);
    loadComboBox(model.getViewContext(), model.getViewDesc().getViewName(), this.context, this.userProfileNr);
  }

  private void setLoadAllowed(boolean loadAllowed) {
    this.loadAllowed = loadAllowed;
  }

  private void setSaveAllowed(boolean saveAllowed) {
    this.saveAllowed = saveAllowed;
  }

  /** Copies the record for row src (in the model) to dst record.
   */
  private static void copyRow(ViewModel m, int src, int dst) {
    // Copies value by value through setValueAt, so each write goes through the model's normal
    // update path.
    final int columns = m.getColumnCount();
    for (int k = 0; k < columns; ++k) {
      Object srcValue = m.getValueAt(src, k);
      m.setValueAt(srcValue, dst, k);
    }
    m.confirm();
  }

  /** Creates an options detail mask
   */
  private static ViewPanel makeViewPanel(ViewContext viewContext, String viewName, ViewModel viewModel, ViewDescModifier modifier, ColumnDescModifier cModifier, boolean noData) {
    // Without a caller modifier, the view is turned into a single editable detail mask with tabs,
    // without a table, a selection panel, a command panel or the standard buttons.
    final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(viewContext);
    vpg.viewName(viewName);
    vpg.noData(noData);
    if (modifier != null) {
      vpg.viewModifier(modifier);
    } else { // default modifier
      /* In order to generate a mask as a single detail mask, the ViewDesc has to be modified */
      vpg.viewModifier((ctx, viewDesc) -> {
        viewDesc.setSelPanelType(null);
        viewDesc.setCmdPanelType(null);
        viewDesc.setSelectFirst(false);
        viewDesc.setViewTable(false);
        // generate a single detail mask with a tab pane
        viewDesc.setTabbedPane(true);
        viewDesc.setDetailType(1);
        viewDesc.setStdButtons(false);
        viewDesc.setViewable(true);
        viewDesc.setEditable(true);
      });
    }
    vpg.columnModifier(cModifier);

    // With no given model, the generator's own model is used and picked up after generation.
    if (viewModel != null) {
      vpg.setViewModel(viewModel);
    }

    // now generate the mask
    final ViewPanel viewPanel = vpg.generateViewPanel();
    // init runs before the mask is filled for loading, and both run before any row is read.
    viewPanel.init();
    viewPanel.fillMaskPane(IMaskPane.FillReason.LOAD_PANE);

    viewModel = viewPanel.getViewModel();
    // Guarantees that row 0 exists, since the load and save code always works on row 0.
    if (viewModel.getRowCount() == 0) {
      viewPanel.getViewModel().insertRow();
    }
    ViewPanels.selectFirstRow(viewPanel);
    ((JPanel) viewPanel).repaint();

    return viewPanel;
  }

  /**
   * Creates the options view panel and loads the stored options into its model.
   *
   * @return a view panel for editing options.
   */
  public static ViewPanel initOptions(ViewContext viewContext, String viewName, Integer profileNr, String context) {
    final ViewPanel viewPanel = makeViewPanel(viewContext, viewName, null, null, null, false); 
    final ViewModel viewModel = viewPanel.getViewModel();
    // Only when the model holds exactly one row are the stored default options read into it; with
    // any other count, nothing is loaded and no row is added.
    if (viewModel.getRowCount() == 1) { // there exists exactly one record in the options model
      loadOptions(viewModel, profileNr, context);
      viewModel.insertRow();  // and one more record for editing
    }
    return viewPanel;
  }

  /**
   * Opens a dialog with a view panel for entering options.
   *
   * @param viewName name of the view panel
   * @param viewPanel the options view panel to show, or null to generate one
   * @param profileNr the user profile specifies the values that are to be
   * fetched into the options view
   * @param context the context specifies values that are common for the view
   * panel
   * @see initOptions
   */
  public static ViewPanel openOptions(ViewContext viewContext, String viewName, ViewPanel viewPanel, Component locator, Integer profileNr, String context, boolean saveEnabled, boolean canLoad, boolean canSave) {
    // A given panel is reused as it is; otherwise one is generated with the default detail-mask
    // settings.
    final XViewDialog dialog = newDialog(viewContext, viewName, Global.getMainFrame(), locator, viewPanel, null, null, null, false);
    dialog.setSaveAllowed(canSave);
    dialog.setLoadAllowed(canLoad);
    final ViewPanel dialogViewPanel = dialog.viewPanel;
    final ViewModel model = dialogViewPanel.getViewModel();
    // Named profiles are keyed by the user id of the view context, while the default options use
    // the profileNr argument.
    final int userProfileNr = ViewContexts.getUserIdFor(viewContext);
    dialog.setContext(model, context, userProfileNr);
    if (model.getRowCount() == 1) { // there exists exactly one record in the options model
      loadOptions(model, profileNr, context);
      model.insertRow();  // and one more record for editing
    }
    // Row 1 now holds row 0 as it was before editing; this copy is what a cancel restores.
    copyRow(model, 0, 1);
    model.confirm();
    // Blocks here until OK, Cancel or closing hides the modal dialog; it is then disposed.
    dialog.setVisible(true);
    dialog.dispose();
    if (dialog.isCancelled()) {
      // Cancel undoes all edits by copying the backup row back over row 0 and returns null.
      copyRow(model, 1, 0);
      return null;
    }
    // The default options are written back only when the model reports changes and the caller
    // allows saving; the panel is returned either way.
    if (model.isModified() && saveEnabled) {
      saveOptions(model, profileNr, context);
    }
    return dialogViewPanel;
  }

  private static XViewDialog newDialog(ViewContext context, String viewName, Frame frame, Component locator, ViewPanel viewPanel, ViewModel viewModel, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, boolean noData) {
    final ViewPanel dialogViewPanel = viewPanel != null ? viewPanel : makeViewPanel(context, viewName, viewModel, viewModifier, columnModifier, noData);
    final XViewDialog dialog = new XViewDialog(frame, dialogViewPanel);
    // Centred on the locator only when one is given.
    if (locator != null) {
      Utilities.centerDialogToReference(dialog, locator);
    }
    return dialog;
  }

  /**
   * Stores the model, context and user number for the profile actions, then fills the profile list
   * from the database.
   */
  private void setContext(ViewModel model, String context, int userProfileNr) {
    this.model = model;
    this.context = context;
    this.userProfileNr = userProfileNr;
    loadComboBox(model.getViewContext(), model.getViewDesc().getViewName(), context, userProfileNr);
  }

  /**
   * Reads the default 'options' record into row 0 and returns. If no record exists, or the query
   * fails, it inserts row 0's current values as the new default record.
   */
  private static void loadOptions(ViewModel model, Integer profileNr, String context) {
    final String viewName = model.getViewDesc().getViewName();
    final ViewContext ctx = model.getViewContext();
    try {
      final Optional<String> options = SqlExecutor.selectOptionalValue(ctx, "select value from xcnf_parameter where profile_nr=? and view_name=? and context=? and name='options'", String.class, profileNr, viewName, context);    
      if (options.isPresent()) {
        loadOptionsString(model, 0, options.get());
        return;
      }
    } catch (SQLException exc) {
      Global.err(ctx, "can't load options", exc);
    }
    try {
      final String options = makeOptionsString(model, 0);
      SqlExecutor.executeCmdInTransaction(ctx, "insert into xcnf_parameter(profile_nr,view_name,context,name,value)values(?,?,?,'options',?)", profileNr, viewName, context, options);
    } catch (SQLException exc) {
      Global.err(ctx, "can't insert options", exc);
    }
  }

  private static void loadOptions(ViewModel model, Integer profileNr, String context, String nameSuffix) {
    // Stored names carry the "options_" prefix, matching what loadComboBox strips and
    // checkSelectedItem adds back.
    final String name = "options_" + nameSuffix;
    final String viewName = model.getViewDesc().getViewName();
    final ViewContext ctx = model.getViewContext();
    try {
      final Optional<String> options = SqlExecutor.selectOptionalValue(ctx, "select value from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?", String.class, profileNr, viewName, context, name);        
      options.ifPresent(op -> loadOptionsString(model, 0, op));
    } catch (SQLException exc) {
        Global.err(ctx, "can't load options", exc);
    }
  }

  /**
   * An update only, so nothing is stored when no default record exists; loadOptions normally
   * creates it on first use.
   */
  private static void saveOptions(ViewModel model, Integer profileNr, String context) {
    final String options = makeOptionsString(model, 0);
    try {
      SqlExecutor.executeCmdInTransaction(model.getViewContext(), "update xcnf_parameter set value=? where profile_nr=? and view_name=? and context=? and name='options'", options, profileNr, model.getViewDesc().getViewName(), context);
    } catch (SQLException exc) {
      Global.err(model.getViewContext(), "can't save options", exc);
    }
  }

  /**
   * Tries an insert first; if that violates an integrity constraint, which happens when the name
   * is already stored, it updates the existing record instead.
   */
  private static void saveOptions(ViewModel model, Integer profileNr, String context, String nameSuffix) {
    final String name = "options_" + nameSuffix;
    final String options = makeOptionsString(model, 0);
    try {
      SqlExecutor.executeCmdInTransaction(model.getViewContext(), "insert into xcnf_parameter (value, profile_nr, view_name, context, name) values(?,?,?,?,?)", options, profileNr, model.getViewDesc().getViewName(), context, name);
    } catch (SQLIntegrityConstraintViolationException exc) {
      try {
        SqlExecutor.executeCmdInTransaction(model.getViewContext(), "update xcnf_parameter set value=? where profile_nr=? and view_name=? and context=? and name=?", options, profileNr, model.getViewDesc().getViewName(), context, name);
      } catch (SQLException ex2) {
        Global.err(model.getViewContext(), "can't save options", ex2);
      }
    } catch (SQLException exc) {
      Global.err(model.getViewContext(), "can't save options", exc);
    }
  }

  private static void deleteOptions(ViewModel model, Integer profileNr, String context, String nameSuffix) {
    final String name = "options_" + nameSuffix;
    try {
      // Removes the record for this profile number, view, context and prefixed name; no record
      // matching is not treated as an error.
      SqlExecutor.executeCmdInTransaction(model.getViewContext(), "delete from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?", profileNr, model.getViewDesc().getViewName(), context, name);
    } catch (SQLException exc) {
      Global.err(model.getViewContext(), "can't delete options", exc);
    }
  }

  /**
   * Writes each column of the given row in model order, as '<' plus the column name plus '>',
   * followed by the column's xmlValue for that row's value.
   */
  private static String makeOptionsString(ViewModel model, int row) {
    final StringBuilder buf = new StringBuilder();
    final int columns = model.getColumnCount();
    for (int k = 0; k < columns; ++k) {
      final Object value = model.getValueAt(row, k);
      final AbstractColumnDesc columnDesc = model.getColumnDesc(k);
      buf.append('<').append(columnDesc.columnName).append('>');
      buf.append(columnDesc.xmlValue(model, row, value, false));
    }
    return buf.toString();
  }

  /** Interpretes the incoming string as a list of XML tags that correspond
   * to viewmodel columns.
   */
  private static void loadOptionsString(ViewModel mmodel, int row, String options) {
    final XmlIn xmlIn = new XmlIn(options);
    for (String tag = xmlIn.nextStartTag(); (tag != null); tag = xmlIn.nextStartTag()) {
      // Tags that match no column are skipped without reading their contents; columns missing from
      // the string keep their current values.
      final int index = mmodel.findColumn(tag);
      if (index != -1) {
        final String value = xmlIn.readContents();
        final AbstractColumnDesc columnDesc = mmodel.getColumnDesc(index);
        mmodel.setValueAt(columnDesc.xmlObject(value), row, index);
      }
    }
  }

  /**
   * On a database error, the error is reported and an empty list is returned, so the combo box
   * then shows only its empty entry.
   */
  private static List<String> loadProfileNames(ViewContext ctx, String viewName, String context, Integer profileNr) {
    try {
      return SqlExecutor.selectList(ctx, "select NAME from XCNF_PARAMETER where PROFILE_NR=? and VIEW_NAME=? and CONTEXT=? and NAME like 'options_%' order by NAME", String.class, profileNr, viewName, context);    
    } catch (SQLException exc) {
      Global.err(ctx, "can't load profiles", exc);
      return Collections.emptyList();
    }
  }

  /**
   * @return true unless the dialog was confirmed with OK.
   */
  public final boolean isCancelled() {
    return cancelled;
  }

  /**
   * Sets a table model listener that is registered while the dialog is visible.
   */
  final void setListener(TableModelListener listener) {
    // Read only inside setVisible, so a listener set while the dialog is showing is not added now,
    // and the one added earlier is not removed on hiding.
    this.tableModelListener = listener;
  }
  
  @Override
  public String toString() {
    // Uses Guava's helper and shows only the view panel.
    return MoreObjects.toStringHelper(this)
      .add("viewPanel", viewPanel).toString();
  }
}
