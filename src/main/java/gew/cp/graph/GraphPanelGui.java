/*
 * Builds the Swing controls around a chart and forwards user actions to the owning GraphPanel.
 * initComponents creates and lays out every widget and stores the parent, so it must run before
 * setGraphComponent, setWarning or any getter, since those dereference fields it sets. The chart
 * area sits in the centre, the warning label above it and a settings row below.
 * GraphPanel.updateGraph reads the checkbox and legend getters on each rebuild, while the button
 * and combo-box handlers call back into GraphPanel to rebuild, zoom or detach the chart.
 */
package gew.cp.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.diagramm.Multiple;
import xcnf.core.swing.XJButton;

/**
 * GUI-Komponenten fuer die Anzeige von Graph-Kurven.
 *
 */
public final class GraphPanelGui {

    /**
     * Optionen für die Anzeige der Legende.
     */
    public enum Legend {
        /**
         * Keine Legende.
         */
        OFF("Legende: Keine"),
        /**
         * Nur Messreihen-Kurven.
         */
        SERIES("Legende: Nur Messreihen"),
        /**
         * Alle Kurven.
         */
        ALL("Legende: Komplett");

        /**
         * Beschreibung des ENums.
         */
        private final String description;

        /**
         * Erzeuge eine ENum Konstante zum Beschriften der Legendenoptionen.
         *
         * @param description the String.
         */
        Legend(final String description) {
            this.description = description;
        }

        /**
         * The default JComboBox renderer shows each entry via toString, so the combo box lists
         * these German descriptions rather than the constant names.
         */
        @Override
        public String toString() {
            return this.description;
        }
    }
    
    /**
     * Zwischenraum zu Buttons.
     */
    private static final int BUTTON_PADDING = 2;

    /**
     * LOCAL Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphPanelGui.class);

    /**
     * Parent-Objekt.
     */
    private GraphPanel parent;

    /**
     * Panel für die Graph-Anzeige.
     */
    private JPanel jPanelGraphPane;

    /**
     * Option Prüf- und Referenzzeitraum.
     */
    private JCheckBox jCheckBoxDomainMarkers;

    /**
     * Option Toleranzband.
     */
    private JCheckBox jCheckBoxRangeMarkers;

    /**
     * Option Vergleichsmessreihen.
     */
    private JCheckBox jCheckBoxVgl;

    /**
     * Option Pegelwerte.
     */
    private JCheckBox jCheckBoxRaltanor;

    /**
     * Auswahl der Legende.
     */
    private JComboBox<Legend> jComboBoxLegend;

    /**
     * Warnungslabel.
     */
    private JLabel jLabelWarnung;

    /**
     * Starts on MULTI_DIAGRAMM, which matches the initial mergeGraphs value in GraphPanel, so the
     * shown choice and the applied setting agree until the user changes it.
     */
    private JComboBox<Multiple> mergeBox;

    /**
     * Fuegt den Graph in den Graph-TAB ein.
     *
     * @param comp Die Graphkomponente
     */
    public void setGraphComponent(final JComponent comp) {
        // Removes the previous chart first, so the pane holds at most one child and BorderLayout
        // lets it fill the area.
        this.jPanelGraphPane.removeAll();
        if (comp == null) {
            // A null component shows a centred placeholder text; GraphPanel.clearGraph passes an
            // empty JPanel instead, which leaves the area blank.
            this.jPanelGraphPane.add(new JLabel("Keine Daten selektiert.", SwingConstants.CENTER), BorderLayout.CENTER);
        } else {
            this.jPanelGraphPane.add(comp);
        }
        // Swapping children of an already visible panel does not relayout or repaint it by itself,
        // so both calls are needed for the new chart to appear.
        this.jPanelGraphPane.revalidate();
        this.jPanelGraphPane.repaint();
    }

    /**
     * Setzt das Warnungslabel auf warning. Null macht es unsichtbar.
     *
     * @param warning Neuer Text oder null
     */
    public void setWarning(final String warning) {
        if (warning == null) {
            // The label is hidden rather than emptied; BorderLayout skips invisible children, so
            // the north row takes no space while no warning is shown.
            this.jLabelWarnung.setVisible(false);
        } else {
            this.jLabelWarnung.setText(warning);
            this.jLabelWarnung.setVisible(true);
        }
    }

    /**
     * Generated Gui.
     *
     * @param parent GraphPanel des Graph-TAB
     * @return Komplettes Panel mit kompletter GUI
     */
    public JPanel initComponents(final GraphPanel parent) {
        // Stored before any listener is registered, because every event handler below calls back
        // through this reference.
        this.parent = parent;
        final JPanel topPanel = new JPanel(new BorderLayout());
        this.jPanelGraphPane = new JPanel();
        final JPanel jPanelSettings = new JPanel();
        this.jCheckBoxDomainMarkers = new JCheckBox();
        this.jCheckBoxRangeMarkers = new JCheckBox();
        this.jCheckBoxVgl = new JCheckBox();
        this.jCheckBoxRaltanor = new JCheckBox();
        // The model is filled from Legend.values(), so entries appear in declaration order: OFF,
        // SERIES, ALL.
        this.jComboBoxLegend = new JComboBox<>(Legend.values());
        final JButton jButtonPruefZr = new XJButton();
        final JButton jButtonPruefRefZr = new XJButton();
        final JButton jButtonGesamt = new XJButton();
        // Trick, um UTF-8 Text sicher zu verwenden
        final JButton jButtonExtractGraph = new XJButton("\u2934");

        this.jPanelGraphPane.setLayout(new BorderLayout());
        topPanel.setLayout(new BorderLayout());
        topPanel.add(this.jPanelGraphPane, BorderLayout.CENTER);

        jPanelSettings.setLayout(new GridBagLayout());
        // Initial options: domain markers, range markers and comparison series on, Raltanor curves
        // off; the first rebuild therefore draws comparison curves and both marker kinds.
        this.jCheckBoxDomainMarkers.setSelected(true);
        this.jCheckBoxDomainMarkers.setText("Pr\u00fcf & Referenzzeitraum");
        this.jCheckBoxDomainMarkers.addActionListener(this::updateGraph);
        // GridBagLayout copies the constraints on each add, so this one object can be reused for
        // all the option controls; weightx 1.0 spreads extra width across them.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0d;
        gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, BUTTON_PADDING);
        jPanelSettings.add(this.jCheckBoxDomainMarkers, gridBagConstraints);
        this.jCheckBoxRangeMarkers.setSelected(true);
        this.jCheckBoxRangeMarkers.setText("Toleranzband");
        this.jCheckBoxRangeMarkers.addActionListener(this::updateGraph);
        jPanelSettings.add(this.jCheckBoxRangeMarkers, gridBagConstraints);
        this.jCheckBoxVgl.setSelected(true);
        this.jCheckBoxVgl.setText("Vergleichsmessreihen");
        this.jCheckBoxVgl.addActionListener(this::updateGraph);
        jPanelSettings.add(this.jCheckBoxVgl, gridBagConstraints);
        this.jCheckBoxRaltanor.setSelected(false);
        this.jCheckBoxRaltanor.setText("Pegelwerte");
        this.jCheckBoxRaltanor.addActionListener(this::updateGraph);
        jPanelSettings.add(this.jCheckBoxRaltanor, gridBagConstraints);
        // The selection is set before the listener is added, because JComboBox.setSelectedItem
        // fires an ActionEvent; in the other order, parent.updateGraph would run during
        // construction, before GraphPanel has created its Diagramm.
        this.jComboBoxLegend.setSelectedItem(Legend.SERIES);
        this.jComboBoxLegend.addActionListener(this::updateGraph);
        jPanelSettings.add(this.jComboBoxLegend, gridBagConstraints);
        
        this.mergeBox = new JComboBox<>(Multiple.values());
        // Same ordering as for the legend box: selecting first avoids calling setMergeGraphs while
        // the GUI is still being built.
        this.mergeBox.setSelectedItem(Multiple.MULTI_DIAGRAMM);
        this.mergeBox.addActionListener(this::jCheckboxMergeActionPerformed);
        jPanelSettings.add(mergeBox, gridBagConstraints);
        
        jButtonPruefZr.setText("Pr\u00fcfzeitraum");
        jButtonPruefZr.addActionListener(this::jButtonPruefZrActionPerformed);
        gridBagConstraints = new GridBagConstraints();
        // With weight and a LINE_END anchor this cell absorbs spare width and pushes the button to
        // its right edge, keeping the three zoom buttons together; the following buttons use
        // default constraints with no weight.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0d;
        jPanelSettings.add(jButtonPruefZr, gridBagConstraints);
        jButtonPruefRefZr.setText("Pr\u00fcf. & Ref.");
        jButtonPruefRefZr.addActionListener(this::jButtonPruefRefZrActionPerformed);
        jPanelSettings.add(jButtonPruefRefZr, new GridBagConstraints());
        jButtonGesamt.setText("Gesamt");
        jButtonGesamt.addActionListener(this::jButtonGesamtActionPerformed);
        jPanelSettings.add(jButtonGesamt, new GridBagConstraints());

        jButtonExtractGraph.setText("\u2934");
        jButtonExtractGraph.addActionListener(this::jButtonExtractGraphActionPerformed);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, BUTTON_PADDING, 0, 0);
        jPanelSettings.add(jButtonExtractGraph, gridBagConstraints);

        topPanel.add(jPanelSettings, BorderLayout.SOUTH);

        this.jLabelWarnung = new JLabel();
        this.jLabelWarnung.setForeground(Color.RED);
        topPanel.add(this.jLabelWarnung, BorderLayout.NORTH);
        this.jLabelWarnung.setHorizontalAlignment(SwingConstants.CENTER);
        this.jLabelWarnung.setVisible(false);
        return topPanel;
    }

    // start Getter
    /**
     * @return  Domain-Marker-Anzeigeoption
     */
    public boolean isDomainMarkersSelected() {
        // Each getter reads the live widget state; nothing is cached, so GraphPanel always sees
        // the current choice when it rebuilds.
        return this.jCheckBoxDomainMarkers.isSelected();
    }

    /**
     * @return  Range-Marker-Anzeigeoption
     */
    public boolean isRangeMarkersSelected() {
        return this.jCheckBoxRangeMarkers.isSelected();
    }

    /**
     * @return  Vergleichsmessreihen-Anzeigeoption
     */
    public boolean isVergleichsMessreihenSelected() {
        return this.jCheckBoxVgl.isSelected();
    }
    
    /**
     * @return  Pegeln-Anzeigeoption
     */
    public boolean isRaltanorSelected() {
        return this.jCheckBoxRaltanor.isSelected();
    }
    
    /**
     * 
     * @return Gewählte Legendenoption
     */
    public Legend getLegendSelected() {
        // GraphPanel acts only on ALL (adds its legend) and OFF (removes the legend); SERIES
        // leaves whatever legend the chart builds on its own.
        return (Legend) this.jComboBoxLegend.getSelectedItem();
    }
    
    // end Getter

    // start Event Handler
    /**
     * @param evt the Event.
     */
    private void updateGraph(final ActionEvent evt) {
        LOGGER.trace("Updating graph due to event {}.", evt.getActionCommand());
        // Every checkbox and legend change triggers a full rebuild: GraphPanel regathers the
        // selected rows, re-reads these options and replaces the chart component.
        this.parent.updateGraph();
    }

    
   public void setMerge(Multiple merge) {
       // setSelectedItem notifies action listeners even when the item is unchanged, so this path
       // always goes through jCheckboxMergeActionPerformed and rebuilds the chart.
       this.mergeBox.setSelectedItem(merge);
   }

    /**
     * @param evt the Event.
     */
    private void jButtonPruefZrActionPerformed(final ActionEvent evt) {
        LOGGER.trace("Setting fixed zoom for action {}.", evt.getActionCommand());
        // The zoom handlers only change axis bounds on the existing chart; no curves are reloaded.
        this.parent.zoomToPruefZeitraum();
    }

    /**
     * @param evt the Event.
     */
    private void jButtonPruefRefZrActionPerformed(final ActionEvent evt) {
        LOGGER.trace("Setting fixed zoom for action {}.", evt.getActionCommand());
        this.parent.zoomToPruefAndRefZeitraum();
    }

    /**
     * @param evt the Event.
     */
    private void jButtonGesamtActionPerformed(final ActionEvent evt) {
        LOGGER.trace("Resetting zoom for action {}.", evt.getActionCommand());
        // resetZoom first lets the time axis auto-range, then widens it to include the test and
        // reference periods if they lie outside.
        this.parent.resetZoom();
    }

    /**
     * @param evt the Event.
     */
    private void jButtonExtractGraphActionPerformed(final ActionEvent evt) {
        LOGGER.trace("Pushing graph to external frame for action {}.", evt.getActionCommand());
        // GraphPanel wraps itself in a MovingComponentHolder inside a new JFrame; closing the
        // frame releases the holder's client.
        this.parent.pushGraphToFrame();
    }

    /**
     * @param evt the Event.
     */
    private void jCheckboxMergeActionPerformed(final ActionEvent evt) {
        LOGGER.trace("Changing merge setting to {}.", this.mergeBox.getSelectedItem());
        // The model element at the selected index is passed on; setMergeGraphs stores it and calls
        // updateGraph, so changing the merge mode rebuilds the whole chart.
        this.parent.setMergeGraphs((Multiple) this.mergeBox.getModel().getElementAt(this.mergeBox.getSelectedIndex()));
               
    }
    // end Event Handler
}
