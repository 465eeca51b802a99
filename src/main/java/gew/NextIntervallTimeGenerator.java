/*
 * Proposes the date for a newly inserted row as the next configured day of the month after the
 * date in the preceding row. The days come from the model satellite's PERIODE, through the
 * KURZNAME of the GW_SL_WIEDERHOLZEITRAUM keylist. They fall back to daysParams, which defaults to
 * 1 8 15 22 and can be replaced by newGenerator's parameters. newGenerator returns this same
 * instance, so the replaced list is kept for later calls.
 */
package gew;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModelDbi;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class NextIntervallTimeGenerator implements ValueGeneratorFactory, ValueGenerator
{
    private final transient Logger logger = LoggerFactory.getLogger( this.getClass() );
    /**
     * Must be ascending, because makeValue searches it in order.
     */
    private final List<Integer> daysParams = Lists.newArrayList( Integer.valueOf( 1 ), Integer.valueOf( 8 ), Integer.valueOf( 15 ), Integer.valueOf( 22 ) );

    @Override
    public ValueGenerator newGenerator( final ViewContext ctx, final String params )
    {
        // A null params keeps the current list; otherwise the list is replaced by the
        // whitespace-separated numbers, and a non-number throws NumberFormatException.
        if( params != null ) {
            daysParams.clear();
            final StringTokenizer tok = new StringTokenizer( params );
            while( tok.hasMoreTokens() ) {
                daysParams.add( Integer.valueOf( tok.nextToken() ) );
            }
        }
        return this;
    }

    @Override
    public Object makeValue( final ViewModel model, final int row, final int column, final Object value )
    {
        final int insert = ((IViewModelDbi)model.getBaseModel()).getInsertIndex() - 2;
        // An index below zero gives no value.
        if( insert < 0 ) { return null; }
        // Datum der Zeile vor der eingefügten Zeile holen:
        final Object[][] data = model.getData();
        final Object val = data[insert][column];
        if( !( val instanceof Date ) ) { return null; }
        // Monatstage aus der Periode der Messreihe holen:
        final List<Integer> days = getMessreihePeriode( model );
        if( days.isEmpty() ) { return null; }
        // nächsten Monatstag nach diesem Datum ermitteln:
        final Calendar cal = Calendar.getInstance();
        cal.setTime( (Date)val );
        final int day = cal.get( Calendar.DAY_OF_MONTH );
        // Picks the first listed day after the current day, keeping the month and time of day; on
        // or after the last listed day, it moves to the first listed day of the next month.
        // Example with 1 8 15 22: the 10th gives the 15th, and the 22nd or 30th gives the 1st of
        // the next month; with 5 20, the 3rd gives the 5th.
        if( day < days.get( days.size()-1 ).intValue() ) {
            cal.set( Calendar.DAY_OF_MONTH, days.get( 0 ).intValue() );
            for( int i=days.size()-2; i>=0; --i ) {
                if( day >= days.get( i ).intValue() ) {
                    cal.set( Calendar.DAY_OF_MONTH, days.get( i + 1 ).intValue() );
                    break;
                }
            }
        } else {
            cal.set( Calendar.DAY_OF_MONTH, days.get( 0 ).intValue() );
            cal.add( Calendar.MONTH, 1 );
        }
        final Date dateValue = cal.getTime();
        final Date today = Calendar.getInstance().getTime();
        // A date later than the current moment is not proposed.
        return dateValue.after( today ) ? null : dateValue;
    }

    /**
     * An empty list, from a KURZNAME that is null or a single character, makes makeValue propose
     * nothing. Parse failures are logged at debug level, and the defaults are used.
     */
    private List<Integer> getMessreihePeriode( final ViewModel model )
    {
        try {
            final ViewSatellite satellite = model.getSatellite();
            if( satellite == null ) { return daysParams; }
            final int periodeIndex = satellite.findColumn( "PERIODE" );
            if( periodeIndex == -1 ) { return daysParams; }
            final Number periodeNr = (Number)satellite.getValueAt( periodeIndex );
            if( periodeNr == null ) { return daysParams; }
            final Keylist keylist = model.getViewContext().getInstance( KeylistManager.class ).getKeylist( "GW_SL_WIEDERHOLZEITRAUM" );
            final int row = keylist.getRow( periodeNr );
            final ViewModel baseModel = keylist.getBaseModel();
            final String kurzname = (String)ViewModels.getValueAt( baseModel, row, "KURZNAME" );

            return kurzname != null && kurzname.length() > 1 ? parse( kurzname ) : Collections.emptyList();
        } catch( NoSuchElementException | NumberFormatException exc ) {
            logger.debug( "", exc );
        }
        return daysParams;
    }

    /**
     * Keeps the given order; the days are not sorted.
     */
    private static List<Integer> parse( final String params ) throws NumberFormatException
    {
        final List<Integer> days = new ArrayList<>( 4 );
        final StringTokenizer tok = new StringTokenizer( params );
        while( tok.hasMoreTokens() ) {
            days.add( Integer.valueOf( tok.nextToken() ) );
        }
        return days;
    }
}
