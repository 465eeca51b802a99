/*
 * Command panel that, for editable views, registers a "Neue Position" action with the view's
 * action handler and shows a button for it. The action opens the dialog GEW_PNST_POS_NEU to get
 * RW4 and HW4 coordinates and creates a GEW_POSITION row with them. It then stores the new
 * POSITION_NR in the selected row and refreshes the view while keeping the selection.
 */
package was;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class PnstCmdPanel extends AbstractCmdPanel
{
  private static final long serialVersionUID = 1L;
  /////////////////////////////////////////////////////
  private JButton posButton;
  private JPanel buttonPanel;
  /////////////////////////////////////////////////////
  public void init( )
  {
    // Views that are not editable get neither a layout nor a button.
    if( !getViewPanel().getViewDesc().isEditable() ) return;
    
    setLayout(new BorderLayout());
    buttonPanel = new JPanel();
    
    Action posAction = new AbstractAction( "Neue Position" )
    {
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed( ActionEvent evt )
      {
        doPos();
      }
    };
    getViewPanel().getActionHandler().add( posAction, 20 );

    posButton = new XJButton( );
    posButton.setAction( posAction );
    
    buttonPanel.add( posButton );

    add( buttonPanel, BorderLayout.CENTER );
  }
  
  /////////////////////////////////////////////////////
  /**
   * Legt eine neue Position an und verknüpft sie mit dem
   * selektierten Datensatz.<br/>
   * 
   * Ist die verknüpfte Position nicht die der Messstelle,
   * wird sie vorher gelöscht.<br/>
   */
  private void doPos( )
  {
    ViewSatellite myValueHolder =
    XViewDialogs.openDialog(
        getViewContext(),
        ViewPanels.findWindow( getViewPanel() ), getViewPanel().getComponent(),
        "GEW_PNST_POS_NEU"
    );
    // Null means the dialog gave back no values, so nothing is created.
    if( null == myValueHolder ) return;
    int idx_RW4 = myValueHolder.findColumn( "RW4" );
    int idx_HW4 = myValueHolder.findColumn( "HW4" );
    Double RW4 = (Double) myValueHolder.getValueAt( idx_RW4 );
    Double HW4 = (Double) myValueHolder.getValueAt( idx_HW4 );
    
    try
    {
      int row = JTables.selectedModelRowOf( getViewPanel().getJTable() );
      ViewModel l = getViewPanel().getViewModel();
      int idx_pos = l.findColumn( "POSITION_NR" );
      int idx_mst = l.findColumn( "MST_NR" );
      Long pos = (Long) l.getValueAt( row, idx_pos );
      Long mst = (Long) l.getValueAt( row, idx_mst );
      // Loads the GEW_POSITION record currently referenced by the selected row, with selectFirst
      // turned off by the view modifier.
      ViewModel p =
      ViewModelGenerator.generator(
        getViewContext()
      ).viewName( "GEW_POSITION" )
      .viewModifier(( c, d ) -> d.setSelectFirst( false ) )
      .andWhere( "POS.POSITION_NR = " + pos )
      .generateViewModel();
      // When the referenced position differs from the station number, that old position (row 0) is
      // marked for deletion. The reference to it is cleared and saved before p.save stores the
      // deletion, so the position is no longer referenced at that point.
      if( !mst.equals( pos ) )
      {
        p.deleteRow( 0 );
        l.setValueAt( null, row, idx_pos );
        l.save( false );
      }
      
      int newRow = p.insertRow();
      p.setValueAt(
        RW4,
        newRow,
        p.findColumn( "RW4" )
      );
      p.setValueAt(
        HW4,
        newRow,
        p.findColumn( "HW4" )
      );
      // The new key is read from the inserted row before it is saved and is written into the
      // selected row afterwards.
      pos = (Long) p.getValueAt( newRow, p.findColumn( "POSITION_NR" ) );
      p.save( false );

      l.setValueAt( pos, row, idx_pos );
      l.save( true );
      // The selection is saved and restored around the refresh so that the same row stays
      // selected.
      getViewPanel().saveSelection();
      getViewPanel().doRefresh( true );
      getViewPanel().restoreSelection();
    }
    catch( Exception exc )
    {
      Global.err(
        getViewContext(),
        "can't create Position",
        exc
      );
    }
  }
  /////////////////////////////////////////////////////
}
