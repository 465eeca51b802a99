/*
 * Builds a command panel whose buttons export sampling data from linked tabs to PDF, with a third
 * export offered only on one system type. Each action refreshes a named tab and copies its rows
 * into a fresh view model. It then builds a detached view panel for a print view over that copy
 * and hands it to a PDF printer, all inside a cancellable background worker. The worker's result
 * is the row count: 0 makes the action show a notice naming the water type, while a cancel yields
 * -1 and shows nothing.
 */
package was.bio;

import gew.pdf.Protokolle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.collections.impl.block.factory.Functions;
import org.eclipse.collections.impl.block.function.checked.ThrowingFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.pdf.form.CmdPanelForm;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelProbenahme extends AbstractCmdPanel
{
  private static final long serialVersionUID = 1L;

  private static final Logger logger =
      LoggerFactory.getLogger(CmdPanelProbenahme.class);


  public CmdPanelProbenahme()
  {
  }

  @Override
  public void init()
  {
    // Buttons and the view panel's action handler get the same Action objects, so each export can
    // be started from either place.
    final JPanel buttonPanel = new JPanel();

    final Action flPdfAction = new AbstractAction("Fl.-Physiografie --> PDF")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e)
      {
        final int exportedRows = doPrintFl();
        // Only 0 triggers the notice; -1 from a cancelled worker is ignored here.
        if (exportedRows == 0)
          showInfoMessage("Fließgewässer");
      }
    };
    buttonPanel.add(new XJButton(flPdfAction));

    final Action stPdfAction = new AbstractAction("St.-Physiografie --> PDF")
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e)
      {
        final int exportedRows = doPrintSt();
        if (exportedRows == 0)
          showInfoMessage("Standgewässer");
      }
    };
    buttonPanel.add(new XJButton(stPdfAction));

    final ActionHandler actionHandler = getViewPanel().getActionHandler();
    actionHandler.add(flPdfAction, 64);
    actionHandler.add(stPdfAction, 64);

    // The surface-mapping export is added only when the settings report the FAQHYD system type.
    if (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FAQHYD)
    {
      final Action flKartAction = new AbstractAction("Fl.-Flächenkartierung --> PDF")
      {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed(final ActionEvent e)
        {
          final int exportedRows = doPrintFlKart();
          if (exportedRows == 0)
            showInfoMessage("Fließgewässer");
        }
      };
      buttonPanel.add(new XJButton(flKartAction));

      actionHandler.add(flKartAction, 64);
    }

    this.setLayout(new BorderLayout());
    this.add(buttonPanel, BorderLayout.CENTER);
  }

  private Integer doPrintFl()
  {
    try
    {
      // Functions.throwing adapts a lambda that may throw checked exceptions into a plain
      // function, and the intersection cast makes that lambda Serializable.
      return SwingWorkers.doInBackgroundCancellable(Functions.throwing((ThrowingFunction<Void, Integer> & Serializable) v ->
      {
        final ViewModel vm = copySelectedForLink("FL_PHYSIOGRAFIE");

        final int rows = vm.getRowCount();
        // An empty copy returns before any panel is built, so the caller can show its notice.
        if (rows == 0)
          return 0;

        final ViewPanel panelFl = makePanel("OFW_PHYSIOGRAFIE_FL_XBIO", vm);

        // Every row of the copy is selected before doPdf is called on the panel's command panel,
        // which this cast requires to be a CmdPanelForm.
        panelFl.getJTable().selectAll();
        final CmdPanelForm form = (CmdPanelForm) panelFl.getCmdPanel();
        form.doPdf();

        return rows;
      }));
    }
    catch (final CancellationException ex)
    {
      logger.trace("", ex);
      // -1 marks a cancel so callers can tell it apart from an empty export.
      return -1;
    }
    catch (final ExecutionException ex)
    {
      // Errors raised inside the worker reach the action's caller unchecked.
      throw new RuntimeException(ex);
    }
  }

  /**
   * Refreshes the tab registered under modelName so its model is current, then copies every row of
   * it into a new view model; a tab with three rows yields a copy of indices 0, 1 and 2.
   */
  private ViewModel copySelectedForLink(final String modelName)
  {
    final TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
    final int index = tvp.getIndex(modelName);
    tvp.refreshPanel(index);
    final ViewModel vm = tvp.getPanel(index).getViewModel();
    return vm.copy(IntStream.range(0, vm.getRowCount()).toArray(), false, false);
  }

  private Integer doPrintSt()
  {
    try
    {
      return SwingWorkers.doInBackgroundCancellable(Functions.throwing((ThrowingFunction<Void, Integer> & Serializable) v ->
      {
        final ViewModel vm = copySelectedForLink("ST_PHYSIOGRAFIE");

        final int rows = vm.getRowCount();
        if (rows == 0)
          return 0;

        final ViewPanel panel = makePanel("OFW_PHYSIOGRAFIE_ST_XBIO", vm);

        panel.getJTable().selectAll();
        // Prints every row of the generated panel by passing indices 0 through rows-1.
        Protokolle.printFullyPhysSt(panel, IntStream.range(0, rows).toArray());

        return rows;
      }));
    }
    catch (final CancellationException ex)
    {
      logger.trace("", ex);
      return -1;
    }
    catch (final ExecutionException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static void showInfoMessage(final String probenahmenType)
  {
    JOptionPane.showMessageDialog(Global.getMainFrame(),
        "Keine " + probenahmenType + "-Probenahmen ausgewählt!", "Hinweis",
        JOptionPane.INFORMATION_MESSAGE);
  }

  private Integer doPrintFlKart()
  {
    try
    {
      return SwingWorkers.doInBackgroundCancellable(Functions.throwing((ThrowingFunction<Void, Integer> & Serializable) v ->
      {
        final ViewModel vm = copySelectedForLink("FL_FLAECHENKARTIERUNG");

        final int rows = vm.getRowCount();
        if (rows == 0)
          return 0;

        // Unlike the other exports, no rows are selected here; all indices go straight to the
        // printer.
        final ViewPanel panel = makePanel("GEW_FLAECHENKARTIERRUNG", vm);

        Protokolle.printFullyPhysSt(panel, IntStream.range(0, rows).toArray());

        return rows;
      }));
    }
    catch (final CancellationException ex)
    {
      logger.trace("", ex);
      return -1;
    }
    catch (final ExecutionException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Builds a standalone view panel for viewName over the given model, sharing this panel's view
   * context; init is called before start, and both run before the panel is printed.
   */
  private ViewPanel makePanel(final String viewName, final ViewModel viewModel)
  {
    final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(getViewContext());
    vpg.setViewModel(viewModel);
    vpg.viewName(viewName);

    final ViewPanel viewPanel = vpg.generateViewPanel();
    viewPanel.init();
    viewPanel.start();
    return viewPanel;
  }
}
