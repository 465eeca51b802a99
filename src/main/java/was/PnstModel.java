/*
 * Table model for station rows that keeps linked columns consistent. It forbids deleting the row
 * whose PNST_NR equals its MST_NR. On FISGEW systems it limits M_TYP link values to the mask
 * 0x2100. It copies TIEFE_BEREICH changes into PNST when PNST still matched the old value or was
 * "-". It fills LIS_CODE from PNST or from the station name, depending on the type looked up in
 * gew_mst. copyRow sets TIEFE_BEREICH again after a copy so that the same PNST logic runs.
 */
package was;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;

import javax.swing.table.TableModel;

import org.apache.commons.lang3.StringUtils;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Model-Klasse für die View GEW_PNST.<br/>
 */
public final class PnstModel
  extends SimpleViewModel
{
  private static final long serialVersionUID = 1L;
  ////////////////////////////////////////////////
  /**
   * Creates a new instance of PnstModel
   */
  public PnstModel( )
  {
    super();
  }
  
  /**
   * Constructor for the configurable framework, which supplies the view context as a runtime
   * parameter.
   */
  @ConfigurableConstructor
  public PnstModel(
    final @ConfigurableParameter( type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT )
    ViewContext viewContext
  )
  {
    super(viewContext);
  }
  /////////////////////////////////////////////////////
  @Override
  public boolean canDelete( int rowIndex )
  {
    Object m = ViewModels.getValueAt( this, rowIndex, "MST_NR" );
    Object p = ViewModels.getValueAt( this, rowIndex, "PNST_NR" );
    // Die 'Messstellen-Position' darf nicht gelöscht werden!
    if( Objects.equals( m, p ) ) return false;
    
    return super.canDelete( rowIndex );
  }
  /////////////////////////////////////////////////////
  /**
   * Für FISGEW:<br/>
   * Wenn der Wert das Feld 'M_TYP' trifft, wird er auf die Bits
   * der Maske beschränkt.<br/>
   */
  protected Object modifyLinkValue( Object value, int index )
  {
    if(null != value
    && value instanceof Integer
    && ViewModels.isColumnIndexAnyOf( this, index, "M_TYP" )
    && XCNFSettings.getInstance().getSystemType()
    == Global.SystemType.FISGEW
    )
    {
      int mTyp = ((Integer)value).intValue();
      int mask = 0x2100;
      // Only bits outside the mask cause a change: 0x2180 becomes 0x2180 & 0x2100 = 0x2100, while
      // 0x0100 already lies within the mask and is returned as it is.
      if( ( mTyp & mask ) != mTyp )
      {
        return mTyp & mask;
      }
    }
    return value;
  }

  /////////////////////////////////////////////////////
  @Override
  public void setValueAt( Object value, int row, int col )
  {
    // Wenn der Tiefenbereich geändert wird, der aber identisch mit dem
    // Pnst war, dann auch den Pnst anpassen.
    if( null != value
    && ViewModels.isColumnIndexAnyOf( this, col, "TIEFE_BEREICH" )
    )
    {
      // The current depth range is compared by its rendered text; a null PNST is treated as "-".
      Object vc = getValueAt( row, col );
      String tbCorrent = this.myColumnDesc[ col ].getRenderedValue( this, row, vc );
      String pnst = StringUtils.defaultString( (String) ViewModels.getValueAt( this, row, "PNST", String.class ), "-" );
      
      // If PNST equals the old text or is "-", the new value is stored, PNST gets its rendered
      // text, and the method returns early, so the LIS_CODE handling below does not run for this
      // call.
      if( tbCorrent.equals( pnst )
      || "-".equals( pnst )
      )
      {
        super.setValueAt( value, row, col );
        tbCorrent = this.myColumnDesc[ col ].getRenderedValue( this, row, value );
        ViewModels.setValueAt( this, tbCorrent, row, "PNST" );
        return;
      }
    }
    
    super.setValueAt( value, row, col );
    
    // The LIS_CODE rules apply only when this view contains that column.
    if( -1 != this.findColumn( "LIS_CODE" ) )
    {
      // For new rows, setting MST_NR fills LIS_CODE; for existing rows, changing MST_NR leaves it
      // as it is.
      if( null != value
      && ViewModels.isColumnIndexAnyOf( this, col, "MST_NR" )
      && isNew( row )
      )
      {
        initLisCode( row, value );
      }
      if( null != value
      && ViewModels.isColumnIndexAnyOf( this, col, "PNST" )
      )
      {
        String lisCode =
        (String) ViewModels.getValueAt( this, row, "LIS_CODE", String.class );
        // Changing PNST fills LIS_CODE again only while LIS_CODE is still "-".
        if( "-".equals( lisCode ) )
        {
          Object mstNr = ViewModels.getValueAt( this, row, "MST_NR" );
          initLisCode( row, mstNr );
        }
      }
    }
  }
  private void initLisCode( int row, Object mstNr )
  {
    try
    {
      String cmd = "select m_mst_typ from gew_mst where mst_nr = ?";
      Optional<Integer> result =
      SqlExecutor.selectOptionalValue(
        getViewContext().getDataSource(),
        cmd, Integer.class, mstNr
      );
      if( result.isPresent() )
      {
        // If neither bit 256 nor bit 128 is set in m_mst_typ, LIS_CODE takes PNST; otherwise it
        // takes the station name. A station not found in gew_mst leaves LIS_CODE unchanged.
        if( 0 == ( result.get() & (256|128) ) )
        {
          String pnst =
          (String) ViewModels.getValueAt( this, row, "PNST", String.class );
          if( null != pnst )
          {
            AbstractColumnDesc acd = ViewModels.findColumnDesc( this, "LIS_CODE" );
            // Cut to the column's data size when one is known: with size 10, a 14-character value
            // keeps its first 10 characters.
            if( acd.getDataSize().isPresent() )
            if( pnst.length() > acd.getDataSize().get().intValue() )
            {
              pnst = pnst.substring( 0, acd.getDataSize().get().intValue() );
            }

            ViewModels.setValueAt( this, pnst, row, "LIS_CODE" );
          }
        } else
        {
          cmd = "select name from gew_mst where mst_nr = ?";
          Optional<String> n =
          SqlExecutor.selectOptionalValue(
            getViewContext().getDataSource(),
            cmd, String.class, mstNr
          );
          // If no name is found, LIS_CODE stays unchanged.
          n.ifPresent(( name ) ->
          {
            AbstractColumnDesc acd = ViewModels.findColumnDesc( this, "LIS_CODE" );
            if( acd.getDataSize().isPresent() )
            if( name.length() > acd.getDataSize().get().intValue() )
            {
              name = name.substring( 0, acd.getDataSize().get().intValue() );
            }
            ViewModels.setValueAt( this, name, row, "LIS_CODE" );
          });
        }
      }
    }
    catch( SQLException exc )
    {
      // A failed lookup is reported, and LIS_CODE keeps its previous value.
      Global.err( getViewContext(), "can't initialize LIS-Code", exc );
    }
  }
  /////////////////////////////////////////////////////
  /**
   * Nach dem Kopieren eines Datensatzes wird der Tiefenbereich erneut gesetzt,
   * damit auch der Pnst angepasst wird.
   */
  @Override
  protected void copyRow(
	  TableModel sm, int sourceRow, int[] sourceIndex,
	  int targetRow, int[] targetIndex
	)
  {
    super.copyRow( sm, sourceRow, sourceIndex, targetRow, targetIndex );
    
    final int th1 = ViewModels.findColumn(this, "TIEFE_BEREICH" );
    
    // The match yields the TIEFE_BEREICH column index itself, and writing its own value back
    // through setValueAt runs the PNST adjustment for the target row.
    OptionalInt n =
    Arrays.stream( targetIndex )
    .filter(( x ) -> x == th1 )
    .findFirst();

    n.ifPresent(( column ) ->
    {
      setValueAt( getValueAt( targetRow, column ), targetRow, column );
    });
  }
  //////////////////////////////////////////////////
}
