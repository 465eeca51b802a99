/*
 * Adds a button that opens an input dialog of repeated length/width/height readings and computes
 * averages from them. Columns from index 3 onward of the dialog's row 0 are read as consecutive
 * triples. Counting stops at the first incomplete triple. From the complete triples the method
 * takes means and population standard deviations. It writes the count, the rounded means and each
 * deviation as a percentage of its mean into every selected row of the panel's own model.
 */
package was.fm;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;

public final class CmdPanelProbeMwBer extends AbstractCmdPanel
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The same name is used both to build the dialog panel and to open it.
	 */
	private static final String DIALOG_NAME = "GEW_PROBE_FM_MW_BER";
	
	/**
	 * Built lazily on the first click and reused on every later click.
	 */
	private ViewPanel panel;

	/**
	 * Wires the single button to doCompute.
	 */
	public void init()
	{
		JPanel pnl = new JPanel();
		
		JButton btnBerechneMittelwerte = new XJButton("Mittelwerte f\u00fcr Metrik berechnen");
		btnBerechneMittelwerte.addActionListener(e -> doCompute());
		
		pnl.add(btnBerechneMittelwerte);
		
		setLayout(new BorderLayout());
		add(pnl, BorderLayout.CENTER);
	}

	private void doCompute()
	{
		// Eingabe starten ...
		
		ViewContext ctxt = getViewContext();

		if (panel == null)
			panel = XViewDialogs.makeViewPanel(ctxt, DIALOG_NAME);

		// A null result ends the action and leaves the table untouched. Afterwards the values are
		// read from the cached panel's model, not from the returned panel.
		ViewPanel dlgPnl = XViewDialogs.openDialog(ctxt, Global.getMainFrame(), getViewPanel().getComponent(), DIALOG_NAME, panel);
		if (dlgPnl == null)
			return;
		
		// Daten verarbeiten ...
		
		ViewModel dlgMdl = panel.getViewModel();
		
		// die ersten 3 Spalten enthalten keine Messwerte
		int colsVal = dlgMdl.getColumnCount() - 3;
		
		// je 3 Spalten sind: 
		// - Länge
		// - Breite
		// - Höhe
		double maxMitUntereGrenzeMLaenge = 0f;
		double maxMitUntereGrenzeMBreite = 0f;
		double maxMitUntereGrenzeMHoehe = 0f;
		// Counts only the leading complete triples and is the divisor for both the mean and the
		// deviation.
		int AnzahlEinzelMessungen = 0;
		
		// With 3 fixed columns and 9 more, colsVal is 9, giving 3 triples at columns 3–5, 6–8 and
		// 9–11. Any leftover columns beyond a full triple are ignored.
		for (int uq1 = 0; uq1 < colsVal/3 ; uq1++)
		{ 
			boolean fehler = false;
			for (int uq2 = 0; uq2 < 3; uq2++)
			{
				// Only row 0 of the dialog model is read.
				Object obj = dlgMdl.getValueAt(0, 3 + 3 * uq1 + uq2);
				if (obj == null)
				{
					fehler = true;
				}
			}
			// The first triple with any null cell ends the scan, so complete triples after a gap
			// are not counted.
			if (fehler == true)
			{
				break;
			}
			
			AnzahlEinzelMessungen++;
			
			// Summe der Einzelwerte pro Messreihe
			
			for (int uq2 = 0; uq2 < 3; uq2++)
			{
				// Each cell is unboxed as Double, so any non-null cell holding another type throws
				// ClassCastException.
				double flWertEinzelmessung = (Double)dlgMdl.getValueAt(0, 3 + 3 * uq1 + uq2);
				
				if(uq2 ==0)
					maxMitUntereGrenzeMLaenge = maxMitUntereGrenzeMLaenge + flWertEinzelmessung;
				else if(uq2 == 1)
					maxMitUntereGrenzeMBreite = maxMitUntereGrenzeMBreite + flWertEinzelmessung;
				else
					maxMitUntereGrenzeMHoehe = maxMitUntereGrenzeMHoehe + flWertEinzelmessung;
			}
		}	
		
		// With no complete triple, nothing is computed or written.
		if (AnzahlEinzelMessungen > 0)
		{
			// Mittelwert pro Messreihe
			maxMitUntereGrenzeMLaenge = maxMitUntereGrenzeMLaenge / AnzahlEinzelMessungen;
			maxMitUntereGrenzeMBreite = maxMitUntereGrenzeMBreite / AnzahlEinzelMessungen;
			maxMitUntereGrenzeMHoehe = maxMitUntereGrenzeMHoehe / AnzahlEinzelMessungen;
			
			double maxMitUntereGrenzeMLaengeVarianz = 0f;
			double maxMitUntereGrenzeMBreiteVarianz = 0f;
			double maxMitUntereGrenzeMHoeheVarianz = 0f;

			// Summe der quadrierten Abweichungen vom Mittelwert ermitteln
			for (int uq1 = 0; uq1 < AnzahlEinzelMessungen; uq1++)
			{ 
				// This pass reuses the count, so it reads exactly the same triples that were
				// summed.
				for (int uq2 = 0; uq2 < 3; uq2++)
				{
					double flWertEinzelmessung = (Double)dlgMdl.getValueAt(0, 3 + 3 * uq1 + uq2);
					
					if(uq2 ==0)
						maxMitUntereGrenzeMLaengeVarianz = maxMitUntereGrenzeMLaengeVarianz + Math.pow(flWertEinzelmessung - maxMitUntereGrenzeMLaenge, 2);
					else if(uq2 == 1)
						maxMitUntereGrenzeMBreiteVarianz = maxMitUntereGrenzeMBreiteVarianz + Math.pow(flWertEinzelmessung - maxMitUntereGrenzeMBreite, 2);
					else
						maxMitUntereGrenzeMHoeheVarianz = maxMitUntereGrenzeMHoeheVarianz + Math.pow(flWertEinzelmessung - maxMitUntereGrenzeMHoehe, 2);
				}
			}	
			
			// Standardabweichung pro Messreihe
			maxMitUntereGrenzeMLaengeVarianz = Math.sqrt(maxMitUntereGrenzeMLaengeVarianz/AnzahlEinzelMessungen);
			// Divides by n rather than n−1, giving the population deviation. For lengths 10 and 12
			// the mean is 11, the squared deviations sum to 2, and sqrt(2/2) gives 1.
			maxMitUntereGrenzeMBreiteVarianz = Math.sqrt(maxMitUntereGrenzeMBreiteVarianz/AnzahlEinzelMessungen);
			maxMitUntereGrenzeMHoeheVarianz = Math.sqrt(maxMitUntereGrenzeMHoeheVarianz/AnzahlEinzelMessungen);
			
			// Füllen der Maske
			ViewModel ptMdl = getViewPanel().getViewModel();
			int intPosAnzMuscheln	    = ptMdl.findColumn("ANZ_MUSCHELN_METRIK");
			int intPosMitteLaenge		= ptMdl.findColumn("MITTL_LAENGE");
			int intPosMitteBreite		= ptMdl.findColumn("MITTL_BREITE");			
			int intPosMitteHoehe		= ptMdl.findColumn("MITTL_HOEHE");
			int intPosSAMittelwertLaenge	= ptMdl.findColumn("SA_MITTL_LAENGE");
			int intPosSAMittelwertBreite	= ptMdl.findColumn("SA_MITTL_BREITE");
			int intPosSAMittelwertHoehe	= ptMdl.findColumn("SA_MITTL_HOEHE");
			
			// Values are written only when a table exists and at least one row is selected.
			ViewTable pTab = getViewPanel().getCnfTable();
			if (pTab != null)
			{
				JTable mTab = pTab.getComponent();
				
				// Uses model row indexes, so writes land on the right rows even if the view is
				// sorted or filtered.
				int[] sRows = JTables.selectedModelRowsOf(mTab);
				if (sRows.length != 0)
				{						
					for (int row: sRows)
					{	
						// Every selected row receives the same values.
						ptMdl.setValueAt(AnzahlEinzelMessungen, row, intPosAnzMuscheln);
						ptMdl.setValueAt(Utilities.roundDouble(maxMitUntereGrenzeMLaenge, 1), row, intPosMitteLaenge);
						ptMdl.setValueAt(Utilities.roundDouble(maxMitUntereGrenzeMBreite, 1), row, intPosMitteBreite);
						ptMdl.setValueAt(Utilities.roundDouble(maxMitUntereGrenzeMHoehe, 1), row, intPosMitteHoehe);
						// Each deviation is stored as a percentage of its mean. With deviation 1
						// and mean 11 that is about 9.09 before rounding. A mean of 0 makes the
						// double division yield NaN or infinity rather than throw.
						ptMdl.setValueAt(Utilities.roundDouble((maxMitUntereGrenzeMLaengeVarianz*100/maxMitUntereGrenzeMLaenge), 1), row, intPosSAMittelwertLaenge);
						ptMdl.setValueAt(Utilities.roundDouble((maxMitUntereGrenzeMBreiteVarianz*100/maxMitUntereGrenzeMBreite), 1), row, intPosSAMittelwertBreite);
						ptMdl.setValueAt(Utilities.roundDouble((maxMitUntereGrenzeMHoeheVarianz*100/maxMitUntereGrenzeMHoehe), 1), row, intPosSAMittelwertHoehe);
					}
				}
			}
		}
	}
}
