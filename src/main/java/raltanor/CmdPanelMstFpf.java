/*
 * Gives a table of formulas three commands: check the syntax of the selected rows' ABFLUSS_FORMEL
 * text, apply every stored AbflussFormel by writing view objects to the database, and open the
 * GEW_PNST view limited to the points the selected formulas reference. The panel also listens to
 * the table's selection and enables the apply button only while the FPF_ACCESS_CTRL cell is
 * editable in every selected row. init must run before use, since it creates the buttons and
 * registers the listener.
 */
package raltanor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelMstFpf extends AbstractCmdPanel implements ListSelectionListener
{

   private static final long serialVersionUID = 1L;

   private static final Logger logger = LoggerFactory.getLogger(CmdPanelMstFpf.class);

   private JButton updateButton;

   /**
    * -2 means the FPF_ACCESS_CTRL column has not been looked up yet; afterwards it holds the
    * column index, or -1 when findColumn found none, in which case checkUpdate returns at once for
    * the rest of the panel's life.
    */
   private int accessCtrlIndex = -2;

   public void init()
   {
      JPanel buttonPanel = new JPanel();

      JButton checkSyntaxButton = new XJButton("Formeln überprüfen");
      checkSyntaxButton.addActionListener(evt -> doCheckSyntax());
      buttonPanel.add(checkSyntaxButton);

      updateButton = new XJButton(new AbstractAction("Alle Formeln übernehmen")
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent evt)
         {
            // Applying proceeds only when any running cell edit could be stopped and
            // checkForSaveOnClose returns false; otherwise the click does nothing.
            if (EditorControl.stopEditing() && !getViewPanel().checkForSaveOnClose())
            {
               try
               {
                  // All stored formulas are fetched, not just the selected rows; any exception
                  // from fetching or writing goes to Global.err and no success dialog appears.
                  onUpdateProcess(AbflussFormel.fetchAll(getViewContext()));

                  JOptionPane.showMessageDialog(Global.getMainFrame(), "Alle Formeln wurden übernommen!", "Formel-Übernahme",
                        JOptionPane.INFORMATION_MESSAGE);
               }
               catch (Exception failure)
               {
                  Global.err(
                        getViewContext(),
                        "Formel-Übernahme fehlgeschlagen",
                        failure);
               }
            }
         }
      });
      updateButton.setToolTipText("Formeln für die Raltanor-Messwerte-Integration übernehmen.");
      buttonPanel.add(updateButton);

      JButton showButton = new XJButton(getShowButtonText());
      showButton.addActionListener(evt -> doShow());
      buttonPanel.add(showButton);

      this.setLayout(new BorderLayout());
      this.add(buttonPanel, BorderLayout.CENTER);

      getViewPanel().getJTable().getSelectionModel().addListSelectionListener(this);
      // A null event skips the adjusting test, so this runs the button check once for the
      // selection present at start-up.
      valueChanged(null);
   }

   /**
    * On a GEQUA system a WasserstandView is written first, then an AbflussView on every system; if
    * the first throws, the second is not created. Subclasses can override this to change what an
    * apply writes.
    */
   protected void onUpdateProcess(AbflussFormel[] abflussFormeln) throws AbflussFormelException, SQLException
   {
      if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA)
      {
         new WasserstandView(abflussFormeln).createInDb(getViewContext());
      }

      new AbflussView(abflussFormeln).createInDb(getViewContext());
   }

   protected String getShowButtonText()
   {
      return "Bezugs-Probestellen öffnen";
   }

   @Override
   public void valueChanged(ListSelectionEvent evt)
   {
      // Intermediate events of a selection still being dragged are skipped, so the check runs once
      // per finished change.
      if (evt != null && evt.getValueIsAdjusting())
      {
         return;
      }

      final JTable table = getViewPanel().getJTable();
      // With nothing selected the button keeps the state the previous selection gave it.
      if (table.getSelectionModel().isSelectionEmpty())
      {
         return;
      }

      checkUpdate(JTables.selectedModelRowsOf(table));
   }

   private void checkUpdate(final int[] selected)
   {
      if (accessCtrlIndex == -1)
      {
         return;
      }

      final ViewModel viewModel = getViewPanel().getViewModel();

      if (accessCtrlIndex == -2)
      {
         accessCtrlIndex = viewModel.findColumn("FPF_ACCESS_CTRL");

         if (accessCtrlIndex == -1)
         {
            return;
         }
      }

      // Enabled first, then disabled at the first selected model row whose access-control cell is
      // not editable; rows 2 and 5 selected with only row 5 read-only ends disabled.
      updateButton.setEnabled(true);
      for (int element : selected)
      {
         if (!viewModel.isCellEditable(element, accessCtrlIndex))
         {
            updateButton.setEnabled(false);
            return;
         }
      }
   }

   private final void doCheckSyntax()
   {
      // Aborts when checkForSaveOnClose returns true, and below when no row is selected.
      if (getViewPanel().checkForSaveOnClose())
         return;

      if (this.getViewPanel().getJTable().getSelectedRowCount() == 0)
      {
         return;
      }

      try
      {
         checkSyntaxForSelectedRowsAndDetermineReferencedQs();
         JOptionPane
               .showMessageDialog(Global.getMainFrame(), "Für alle markierten Messstellen erfolgreich!", "Syntax-Prüfung",
                     JOptionPane.INFORMATION_MESSAGE);
      }
      catch (AbflussFormelException ignored)
      {
         // The helper has already selected the failing row and shown its message, so the exception
         // is only logged.
         Loggers.logIgnoredThrowable(logger, ignored);
      }
   }

   private final void doShow()
   {
      if (getViewPanel().checkForSaveOnClose())
         return;

      if (this.getViewPanel().getJTable().getSelectedRowCount() == 0)
      {
         return;
      }

      try
      {
         Set<Long> referenzierteRaltanor = checkSyntaxForSelectedRowsAndDetermineReferencedQs();

         openReferenceViewFor(referenzierteRaltanor);
      }
      catch (AbflussFormelException ignored)
      {
         Loggers.logIgnoredThrowable(logger, ignored);
      }
   }

   private Set<Long> checkSyntaxForSelectedRowsAndDetermineReferencedQs() throws AbflussFormelException
   {
      // Every AbflussFormel built below gets this same set, and it is what the method returns;
      // rows whose formula value is null are skipped.
      Set<Long> referenzierteProbestellen = new HashSet<>();
      final JTable table = getViewPanel().getJTable();
      ViewModel model = getViewPanel().getViewModel();
      int formelIndex = model.findColumn("ABFLUSS_FORMEL");

      // The same -1 placeholder is passed for every row, since each AbflussFormel is only parsed
      // here and then dropped.
      Long dummyBezugsProbestelle = Long.valueOf(-1L);

      for (int modelRow : JTables.selectedModelRowsOf(table))
      {
         String ableitungsFormel = (String) model.getValueAt(modelRow, formelIndex);
         if (ableitungsFormel != null)
         {
            try
            {
               AbflussFormel formel = new AbflussFormel(dummyBezugsProbestelle, ableitungsFormel,
                     referenzierteProbestellen);
               formel.parse();
            }
            catch (AbflussFormelException failure)
            {
               // The first failure stops the loop: its row is selected, its message shown, and the
               // exception rethrown, so later rows stay unchecked and the caller gets no set.
               JTables.selectModelRowOf(table, modelRow, true);

               JOptionPane.showMessageDialog(Global.getMainFrame(), failure.getMessage(), "Syntax-Fehler",
                     JOptionPane.ERROR_MESSAGE);
               throw failure;
            }

         }
      }

      return referenzierteProbestellen;
   }

   protected void openReferenceViewFor(Set<Long> referenzierteProbestellen)
   {
      // Builds an IN condition on PNST.PNST_NR from the collected numbers for the GEW_PNST view,
      // which opens with automatic selection of its first row turned off.
      StringBuilder whereClause = SqlTools.appendInCondition(new StringBuilder(), "PNST.PNST_NR",
            referenzierteProbestellen);
      ViewFrameGenerator
            .generator(getViewContext())
            .viewName("GEW_PNST")
            .andWhere(whereClause.toString())
            .viewModifier(
                  (vCtx, vDesc) ->
                  {
                     vDesc.setSelectFirst(false);
                  })
            .generateViewFrame()
            .setVisible(true);
   }

}
