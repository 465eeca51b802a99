/*
 * Builds and holds the Swing layout of the CpMaster window. The top of a vertical split has tabs
 * for Messreihen, Vergleichs-Messreihen and the graph, with a column of action buttons to their
 * right. The bottom has tabs for the graph and four measured-value tables, each topped by a red
 * warning label. init must run before layoutPanels, because layoutPanels wraps graphPanel. The
 * label, tab and holder methods need layoutPanels to have run, since it assigns those fields.
 * Buttons are collected in buttonListMain and are enabled only for the creator of the master data.
 */
package gew.cp;

import gew.cp.CpMasterData.Panel;
import gew.cp.graph.GraphPanel;
import gew.cp.utils.CpMaster;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.MovingComponentHolder;
import xcnf.core.swing.XJButton;

/**
 * Hilfsobjekt mit Methoden zum Erzeugen der GUI.
 *
 */
public final class CpGuiBuilder {

    /**
     * Used only to log, at trace level, a bottom tab index that does not exist.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(CpGuiBuilder.class);
    /**
     * Height in pixels of the struts between buttons and of the filler below them.
     */
    private static final int VERTICAL_GAP = 10;

    private final CpMaster parent;
    private final ViewContext viewContext;
    private final CpMasterData masterData;

    /**
     * Holds the buttons and the struts between them. enableButtons toggles every entry, struts
     * included.
     */
    private final List<Component> buttonListMain = new ArrayList<>();

    /**
     * Both stay null until the end of layoutPanels.
     */
    private JTabbedPane tabsTop;
    private JTabbedPane tabsBot;

    /**
     * setMrWarnLabels sets three of these labels; the comparison label warnLabelVgl is set only
     * through setVglWarnLabels.
     */
    private JLabel warnLabelPruef;
    private JLabel warnLabelGesamt;
    private JLabel warnLabelRef;
    private JLabel warnLabelVgl;

    private GraphPanel graphPanel;
    /**
     * Holder of the graph in the bottom tabs. close takes the graph back out of it.
     */
    private MovingComponentHolder mainGraphHolder;

    /**
     * Constructor for {@code CpGuiBuilder}.
     * 
     * @param parent The CpMaster instance
     * @param masterData the master data 
     */
    public CpGuiBuilder(
            final CpMaster parent,
            final CpMasterData masterData) {
        this.parent = parent;
        this.masterData = masterData;
        this.viewContext = parent.getViewContext();
    }

    /**
     * Initialize the graph
     */
    public void init() {
        // The context at index 1 is passed to the graph as the master context number.
        final long masterContextNr = masterData.getContext(1);
        graphPanel = new GraphPanel(
                masterContextNr,
                viewContext,
                masterData.getPanel(Panel.MESSREIHEN),
                masterData.getPanel(Panel.MESSREIHEN_VGL),
                masterData.getPanel(Panel.MW_RESULT),
                parent.getCheckModifier());
        graphPanel.setContextTitle(masterData.getContexts().getContextTitle());
    }

    /**
     * Enable the buttons in the button menu.
     * 
     * @param enable True to enable, false to disable.
     */
    public void enableButtons(final boolean enable) {
        // Buttons are enabled only when enable is true and the current user id equals the creator
        // number. Example: enable true for any other user still disables them.
        final boolean isCreator = ViewContexts.getUserIdFor(viewContext) == masterData.getCreatorNr();
        final boolean doEnable = enable && isCreator;
        for (final Component b : buttonListMain) {
            b.setEnabled(doEnable);
        }
    }

    /**
     * Setzt den Text fuer die Warnlabel.
     *
     * @param text The new text.
     */
    public void setMrWarnLabels(final String text) {
        // warnLabelVgl keeps its current text here.
        warnLabelGesamt.setText(text);
        warnLabelPruef.setText(text);
        warnLabelRef.setText(text);
    }

    /**
     * Setzt den Text fuer die Warnlabel der Vergleichsmessreihen.
     *
     * @param text The new text.
     */
    public void setVglWarnLabels(final String text) {
        warnLabelVgl.setText(text);
    }

    /**
     * Update the graph
     */
    public void updateGraph() {
        graphPanel.updateGraph();
    }

    /**
     * Show the desired tabs.
     * 
     * @param indexTop The index of the tab in the top pane
     * @param indexBottom The index of the tab in the bottom pane
     */
    public void tabToFront(final int indexTop, final int indexBottom) {
        // An invalid top index is not caught and reaches the caller. An invalid bottom index is
        // logged and ignored, so the bottom pane keeps its current tab.
        tabsTop.setSelectedIndex(indexTop);
        try {
            tabsBot.setSelectedIndex(indexBottom);
        } catch (final IndexOutOfBoundsException ignored) {
            LOGGER.trace("Tab not found.", ignored);
        }
    }

    /**
     * The order of the entries in buttonListMain is the order of the buttons from top to bottom.
     * No strut follows the last button.
     */
    private JComponent buildButtonPanelMain() {
        final JButton loadButton = new XJButton(true);
        loadButton.setText("<html>Zu pr\u00fcfende"
                + "<BR>Werte laden\u2026</html>");
        loadButton.addActionListener(e -> {
            parent.doSearch();
        });
        buttonListMain.add(loadButton);
        buttonListMain.add(Box.createVerticalStrut(VERTICAL_GAP));

        final JButton startButton = new XJButton(true);
        startButton.setText("<html>Pr\u00fcfroutine"
                + "<BR>starten</html>");
        startButton.addActionListener(e -> parent.startProcess());
        buttonListMain.add(startButton);
        buttonListMain.add(Box.createVerticalStrut(VERTICAL_GAP));

        final JButton compareLoadButton = new XJButton(true);
        compareLoadButton.setText("<html>Vergleichs-"
                + "<BR>Messreihen laden\u2026</html>");
        compareLoadButton.addActionListener(e -> parent.doSearchVgl());
        buttonListMain.add(compareLoadButton);
        buttonListMain.add(Box.createVerticalStrut(VERTICAL_GAP));

        final JButton optionButton = new XJButton(true);
        optionButton.setText("Optionen\u2026");
        optionButton.addActionListener(e -> parent.showOptions());
        buttonListMain.add(optionButton);
        buttonListMain.add(Box.createVerticalStrut(VERTICAL_GAP));

        final JButton refreshButton = new XJButton(true);
        refreshButton.setText("Aktualisieren");
        refreshButton.addActionListener(e -> parent.refreshAll(true, true));
        buttonListMain.add(refreshButton);

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(2, 2, 2, 2);

        final JPanel buttonPanel = new JPanel();
        final GridBagLayout gbl = new GridBagLayout();
        buttonPanel.setLayout(gbl);

        // Runs before the buttons are shown, so their first enabled state already depends on
        // whether the user is the creator.
        enableButtons(true);
        for (final Component component : buttonListMain) {
            buttonPanel.add(component, gbc);
        }
        // Only this last filler has weighty 1, so it takes all spare height and, with the NORTH
        // anchor, keeps the buttons packed at the top.
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weighty = 1;
        buttonPanel.add(Box.createVerticalStrut(VERTICAL_GAP), gbc);

        // Adds a "delete all results" entry to the Messreihen context menu each time this method
        // runs; layoutPanels calls it once.
        final JPopupMenu menu = masterData.getPanel(Panel.MESSREIHEN).getContextMenu();
        menu.add(new AbstractAction("Alle Ergebnisse l\u00f6schen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e) {
                masterData.removeResults();
            }
        });

        return buttonPanel;
    }

    /**
     * Layout the panels on the GUI.
     */
    public void layoutPanels() {

        final Container container = parent.getContentPane();
        container.setLayout(new BorderLayout());

        // A resize weight of 0.5 shares extra height equally between the two halves; the divider
        // starts 250 pixels from the top.
        final JSplitPane spMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        spMain.setResizeWeight(0.5);
        spMain.setDividerLocation(250);
        container.add(spMain, BorderLayout.CENTER);

        // ----------- Top part -----------
        // Top tabs
        final JPanel panelTop = new JPanel(new BorderLayout());

        // The strings "top" and "bottom" are the constraints JSplitPane uses to place its two
        // components.
        spMain.add(panelTop, "top");

        final JTabbedPane tabPanelTop = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        panelTop.add(tabPanelTop, BorderLayout.CENTER);
        panelTop.add(buildButtonPanelMain(), BorderLayout.EAST);

        tabPanelTop.addTab(
                "Messreihen",
                masterData.getPanel(Panel.MESSREIHEN).getComponent());
        tabPanelTop.addTab(
                "Vergleichs-Messreihen",
                masterData.getPanel(Panel.MESSREIHEN_VGL).getComponent());

        // The top graph tab gets its own MovingComponentHolder, which is not kept in a field.
        tabPanelTop.addTab("Grafik", new MovingComponentHolder(graphPanel));
        // ----------- Bottom part -----------
        final JTabbedPane tabPanelBottom = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
        spMain.add(tabPanelBottom, "bottom");

        warnLabelGesamt = new JLabel();
        warnLabelPruef = new JLabel();
        warnLabelRef = new JLabel();
        warnLabelVgl = new JLabel();

        warnLabelGesamt.setHorizontalAlignment(JLabel.CENTER);
        warnLabelPruef.setHorizontalAlignment(JLabel.CENTER);
        warnLabelRef.setHorizontalAlignment(JLabel.CENTER);
        warnLabelVgl.setHorizontalAlignment(JLabel.CENTER);

        warnLabelGesamt.setForeground(Color.RED);
        warnLabelPruef.setForeground(Color.RED);
        warnLabelRef.setForeground(Color.RED);
        warnLabelVgl.setForeground(Color.RED);

        // Kept in a field so that close can take the graph back out of it.
        mainGraphHolder = new MovingComponentHolder(graphPanel);
        tabPanelBottom.addTab("Grafik", mainGraphHolder);

        final JPanel mwResultPanel = new JPanel(new BorderLayout());
        mwResultPanel.add(masterData.getPanel(Panel.MW_RESULT).getComponent(), BorderLayout.CENTER);
        mwResultPanel.add(warnLabelPruef, BorderLayout.NORTH);
        tabPanelBottom.addTab("Messwerte (Pr\u00fcfzeitraum)", mwResultPanel);

        final JPanel mwGesamtPanel = new JPanel(new BorderLayout());
        mwGesamtPanel.add(masterData.getPanel(Panel.MW_GESAMT).getComponent(), BorderLayout.CENTER);
        mwGesamtPanel.add(warnLabelGesamt, BorderLayout.NORTH);
        tabPanelBottom.addTab("Messwerte (Gesamt)", mwGesamtPanel);

        final JPanel mwRefPanel = new JPanel(new BorderLayout());
        mwRefPanel.add(masterData.getPanel(Panel.MW_REF).getComponent(), BorderLayout.CENTER);
        mwRefPanel.add(warnLabelRef, BorderLayout.NORTH);
        tabPanelBottom.addTab("Messwerte (Referenz)", mwRefPanel);

        final JPanel mwVglPanel = new JPanel(new BorderLayout());
        mwVglPanel.add(masterData.getPanel(Panel.MW_VGL).getComponent(), BorderLayout.CENTER);
        mwVglPanel.add(warnLabelVgl, BorderLayout.NORTH);
        tabPanelBottom.addTab("Messwerte (Vergleich)", mwVglPanel);

        // Assigned last, so tabToFront works only after the whole layout has been built.
        tabsTop = tabPanelTop;
        tabsBot = tabPanelBottom;
    }

    /**
     * Gets the graph panel.
     * 
     * @return The {@code GraphPanel}
     */
    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    /**
     * Close the ComponentHolder.
     */
    public void close() {
        // Calling this before layoutPanels throws a NullPointerException, because mainGraphHolder
        // is still null.
        mainGraphHolder.takeClient();
    }
}
