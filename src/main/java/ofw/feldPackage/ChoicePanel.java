/*
 * A labelled toggle button for one keyed choice. Clicking the button first stops any running table
 * edit, then recolours the button by its selection state. A mouse press on the label becomes a
 * button click unless editing is denied; in that case an error dialog names the dependent key.
 * Only the two-argument constructor builds the label, the button and the listeners.
 */
package ofw.feldPackage;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import xcnf.core.Global;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.column.editor.EditorControl;

public class ChoicePanel extends JPanel implements IChoiceField {

	private static final long serialVersionUID = 1L;

	private int myKey;
	private JLabel myLabel;
	private JToggleButton myToggleButton;
	private String dependentKey;
	private boolean denyEditing;

	public ChoicePanel() {
		super();
	}

	public ChoicePanel(final String name, JToggleButton toggleButton) {
		super();
		setBackground(Color.WHITE);
		build(name, toggleButton);
	}

	private void build(final String name, JToggleButton toggleButton) {
		final FlowLayout vfl = new FlowLayout(FlowLayout.LEFT);
		setLayout(vfl);
		myLabel = new JLabel(name);
		myLabel.setVerticalAlignment(SwingConstants.TOP);
		add(myLabel);
		myToggleButton = toggleButton;
		// The button's component name is taken from the label text.
		myToggleButton.setName(myLabel.getText());
		add(myToggleButton);
		addActionListener();
	}

	@Override
	public void setKey(int key) {
		myKey = key;
	}

	@Override
	public int getKey() {
		return myKey;
	}

	private void setColor() {
		myToggleButton
				.setBackground(myToggleButton.isSelected()
						? SELECTED_COLOR
						: NORMAL_COLOR);
	}

	@Override
	public void setSelected(boolean value) {
		myToggleButton.setSelected(value);
		// The colour is set here directly because setSelected fires no action event, so the
		// recolouring listener does not run.
		myToggleButton.setBackground(value ? SELECTED_COLOR : NORMAL_COLOR);
	}

	@Override
	public boolean isSelected() {
		return myToggleButton.isSelected();
	}

	@Override
	public JToggleButton getButtonComponent() {
		return myToggleButton;
	}

	@Override
	public void setDependentKey(String key) {
		dependentKey = key;
	}

	@Override
	public void setDenyEditing(boolean stop) {
		this.denyEditing = stop;
	}

	private void addActionListener() {
		myToggleButton.addActionListener(event -> {
			// Stopping the edit first lets any open cell editor commit before the selection
			// changes.
			EditorControl.stopEditing();
			setColor();
		});
		addMouseAdapter();
	}

	@Override
	public void addActionListener(final ActionListener actionListener) {
		myToggleButton.addActionListener(actionListener);
	}

	public void addMouseAdapter() {
		MouseAdapter mouseEvent = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				EditorControl.stopEditing();
				// doClick fires the button's action listeners, so a label press behaves like a
				// click on the button itself.
				if (!denyEditing) {
					myToggleButton.doClick();
				} else {
					NotifyDialog.open(Global.getMainFrame(),
							"Fehler!",
							"<html>Auswahl nicht möglich, da zuvor <strong>\"" + dependentKey + "\"</strong> ausgewählt wurde.</html>"
					);

				}
			}
		};
		myLabel.addMouseListener(mouseEvent);
	}

	@Override
	public void setEditable(boolean enable) {
		myToggleButton.setEnabled(enable);
	}
}
