/*
 * Recomputes, for each selected probe, which US_TYP numbers and which cycle flags apply to each of
 * its measurement values, and writes them back. correct builds the measurement and US_TYP detail
 * models once from the probe panel. Then, for each selected probe, it loads that probe's values,
 * lets correctMw look up schedule lines in gew_get_us_typ and test each one against the probe date
 * with sollDatumMatches, and saves. For each value, updateUs then makes the US_TYP child rows
 * match the collected list by deleting and inserting rows.
 */
package gew;

import com.google.common.base.Suppliers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import org.apache.commons.lang3.math.NumberUtils;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.JTables;
import xcnf.core.util.Messjahr;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

public final class MwCorrect
{

    private final ViewContext viewContext;
    /**
     * Guava's memoize loads the GEW_SL_ZYKLUS keylist on the first get and reuses it for the life
     * of this object.
     */
    private final Supplier<Keylist> zyklusKeylistSupplier = Suppliers.memoize( () -> getViewContext().getInstance( KeylistManager.class ).getKeylist( "GEW_SL_ZYKLUS" ));
    private ViewPanel mwPanel;
    private ViewModel mwModel;
    private ViewModel usModel;

    public MwCorrect( ViewContext viewContext )
    {
        this.viewContext = viewContext;
    }

    private final ViewContext getViewContext()
    {
        return viewContext;
    }

    void correct( ViewPanel probePanel ) throws Exception
    {
        makeMwModel( probePanel );
        final int[] selected = JTables.selectedModelRowsOf( probePanel.getJTable() );
        final ViewModel probeModel = probePanel.getViewModel();
        for( final int row: selected ) {
            final Date datum = (Date)ViewModels.getValueAt( probeModel, row, "DATUM", Date.class  );
            final int jahr = Messjahr.getMessjahr( datum );
            final Date sollDatum    = TimeAndDate.getSollDatum( datum );
            final Object mstNr      = ViewModels.getValueAt( probeModel, row, "MST_NR" );
            final Object artProbeNr = ViewModels.getValueAt( probeModel, row, "ART_PROBE_NR" );
            final Object mediumNr   = ViewModels.getValueAt( probeModel, row, "MEDIUM_NR" );
            // Setting the master row and refreshing before correctMw restricts mwModel to this
            // probe's values; the save follows per probe.
            mwModel.setMasterRow( row );
            mwModel.refresh( null );
            correctMw( jahr, mstNr,artProbeNr,mediumNr, sollDatum, datum );
            mwModel.save( true );
        }
    }

    /**
     * For each measurement row, every schedule line whose cycle hits the probe date adds its
     * US_TYP number once to a space-separated list and ORs its cycle number into mZyklus; for
     * example, matching cycles 2 and 4 give 6.
     */
    private void correctMw( final int jahr, final Object mstNr, final Object artProbeNr, final Object mediumNr,
        final Date sollDatum, final Date istDatum ) throws Exception
    {
        final int rows = mwModel.getRowCount();
        for( int i=0; i<rows; ++i ) {
            final Object mwNr              = ViewModels.getValueAt( mwModel, i, "MW_NR" );
            final Object parameterNr       = ViewModels.getValueAt( mwModel, i, "PARAMETER_NR" );
            final StringBuilder usTypen    = new StringBuilder();
            int mZyklus = 0;
            final String cmd = "select kalender_woche,wochen_tag,us_typ_nr,zyklus_nr from gew_get_us_typ " +
                               "where jahr=? and mst_nr=? and art_probe_nr=? and medium_nr=? and parameter_nr=?";
            final List<Object[]> result = SqlExecutor.selectModelAsList( mwModel.getViewContext(), cmd, 4, jahr,mstNr, artProbeNr, mediumNr, parameterNr );
            for( final Object[] line: result ) {
                final Number kwkalenderWoche = (Number)line[0];
                final Number usTypNr = (Number)line[2];
                final int zyklusNr = ((Number)line[3]).intValue();
                final String zyklusValue = (String)zyklusKeylistSupplier.get().getValue( zyklusNr );
                if( sollDatumMatches( jahr, getZyklus( zyklusValue ), kwkalenderWoche.intValue(), sollDatum, istDatum ) ) {
                    if( !containsTnr( usTypen.toString(), usTypNr  ) ) {
                        if( usTypen.length() != 0 ) {usTypen.append( ' ' );}
                        usTypen.append( usTypNr );
                    }
                    mZyklus |= zyklusNr;
                }
            }
            // M_ZYKLUS is written only when some line matched; otherwise the stored value is kept.
            if( mZyklus != 0 ) {
                ViewModels.setValueAt( mwModel, mZyklus, i, "M_ZYKLUS" );
            }
            // The US_TYP detail is pointed at value i and reloaded before updateUs, so updateUs
            // reconciles only that value's child rows.
            usModel.setMasterRow( i );
            usModel.refresh( null );
            updateUs( mwNr, usModel, usTypen.toString() );
        }
    }

    /**
     * Walks backwards so that deletions do not shift rows still to be visited. A row whose type is
     * in typ is kept and its entry is marked -1; any other row is deleted; entries left unmarked
     * become new rows. Example: list "3 5" with rows 5 and 7 deletes 7, keeps 5 and inserts 3. A
     * second row of an already matched type is deleted, because its entry has been consumed.
     */
    private static void updateUs( final Object mwNr, final ViewModel usModel, String usTypen ) throws Exception
    {
        // An empty list becomes the single entry 2023, which the loop below turns into -1, so
        // nothing is inserted and every row whose type is not -1 is deleted.
        if( usTypen.isEmpty() ) {
            usTypen = "2023";
        }
        final StringTokenizer tokenizer = new StringTokenizer( usTypen );
        int[] typ = new int[tokenizer.countTokens()];
        for( int i=0; i<typ.length; ++i ) {
            typ[i] = Integer.parseInt( tokenizer.nextToken() );
            if( typ[i] == 2023 ) { typ[i] = -1; } // 2023 wird nicht als eigene Zeile angelegt
        }
        final int rows = usModel.getRowCount();
        for( int i=rows-1; i>=0; --i ) {
            final int usTypNr = ((Integer)ViewModels.getValueAt( usModel, i, "US_TYP_NR", Integer.class )).intValue();
            boolean present = false;
            for( int k=0; k<typ.length; ++k ) {
                if( typ[k] == usTypNr ) {
                    typ[k] = -1;
                    present = true;
                    break;
                }
            }
            if( !present ) {
                usModel.deleteRow( i );
            }
        }
        for( final int element: typ ) {
            if( element != -1 ) {
                final int newRow = usModel.insertRow();
                ViewModels.setValueAt( usModel, mwNr, newRow, "MW_NR" );
                ViewModels.setValueAt( usModel, element, newRow, "US_TYP_NR" );
            }
        }
        usModel.save( false );
    }

    /**
     * Starts on a weekday of week kw in jahr at noon and steps forward by the cycle length in days
     * until the week reaches sollKw or the year changes. It matches when it lands in sollKw of
     * jahr on sollDatum's weekday. Cycle 0 or -2 never matches, and -1 steps 3 days first and 4
     * days after that. Example: cycle 7 from week 10 with sollKw 12 steps through week 11 to week
     * 12 on the start weekday.
     */
    public static boolean sollDatumMatches( final int jahr, int zyklus, final int kw, final Date sollDatum, final Date istDatum )
    {
        if( zyklus == 0 || zyklus == -2 ) {
            return false;
        }
        int zykl = zyklus == -1 ? 3 : zyklus;
        // The start weekday is 1 in TimeAndDate's numbering, unless istDatum falls in the same
        // week and on the same weekday as sollDatum, in which case it is that weekday.
        int weekday = 1;
        // gleiche Kalenderwoche und gleicher Wochentag:
        final Calendar itstCal = Calendar.getInstance();
        itstCal.setTime( istDatum );
        int istKw = itstCal.get( Calendar.WEEK_OF_YEAR );
        int istWt = TimeAndDate.wtToFis( itstCal.get( Calendar.DAY_OF_WEEK ) );
        // WEEK_OF_YEAR follows the default locale's week rules, because Calendar.getInstance uses
        // the default locale.
        final Calendar cal = Calendar.getInstance();
        cal.setTime( sollDatum );
        int sollKw = cal.get(Calendar.WEEK_OF_YEAR);
        int sollWt = TimeAndDate.wtToFis( cal.get(Calendar.DAY_OF_WEEK) );
        if( istKw == sollKw && istWt == sollWt ) {
            weekday = istWt;
        }
        cal.set( Calendar.YEAR, jahr );
        cal.set( Calendar.WEEK_OF_YEAR, kw );
        cal.set( Calendar.DAY_OF_WEEK, TimeAndDate.wtToJava( weekday ) );
        // Starting at noon keeps each fixed 24-hour step on the intended date, even across a
        // daylight-saving change.
        cal.set( Calendar.HOUR_OF_DAY, 12 );
        int currentKw = kw;
        // A daily cycle matches any week kw up to sollKw without stepping.
        if( zykl == 1 && currentKw <= sollKw ) {
            return true;
        }
        int currentYear = jahr;
        while( currentKw < sollKw && currentYear == jahr ) {
            long millis = cal.getTimeInMillis();
            millis += 86400000L * zykl;
            if( zyklus == -1 && zykl == 3 ) {
                zykl = 4;
            }
            cal.setTimeInMillis( millis );
            currentKw = cal.get(Calendar.WEEK_OF_YEAR);
            currentYear =  cal.get(Calendar.YEAR);
        }
        if( currentKw == sollKw && currentYear == jahr ) {
            final int currentWt = TimeAndDate.wtToFis( cal.get(Calendar.DAY_OF_WEEK) );
            if( currentWt == sollWt ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first whitespace-separated token of the keylist value: a number is returned as it
     * is, "3/4" gives -1 and anything else gives -2; a blank value makes nextToken throw
     * NoSuchElementException.
     */
    public static int getZyklus( final String kurzname )
    {
        final StringTokenizer tokenizer = new StringTokenizer( kurzname );
        final String token = tokenizer.nextToken();
        if( NumberUtils.isCreatable( token ) ) {
            return Integer.parseInt( token );
        }
        if( "3/4".equals( token ) ) {
            return -1;
        }
        return -2;
    }

    /**
     * Compares whole tokens, so 12 does not match a list holding 123.
     */
    public static boolean containsTnr( final String usTypen, final Number tnr )
    {
        final StringTokenizer tokenizer = new StringTokenizer( usTypen );
        while( tokenizer.hasMoreTokens() ) {
            final String token = tokenizer.nextToken();
            if( token.equals( tnr.toString() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the models only on the first call; later calls return at once, so the models stay
     * bound to the first panel given. The ALLE_MW link is redirected to the GEW_MESSWERT_CORRECT
     * view, its panel is generated without data and linked to the probe model as master, and the
     * US_TYP model is generated as a detail of that panel's model.
     */
    private void makeMwModel( final ViewPanel probePanel )
    {
        if( mwModel != null ) { return; }
        final ViewContext context = probePanel.getViewContext();
        final ViewModel probeModel = probePanel.getViewModel();
        final LinkDesc linkDEsc = probePanel.getLinkDesc( "ALLE_MW" ).makeClone();
        linkDEsc.detailView = "GEW_MESSWERT_CORRECT";
        @SuppressWarnings( "rawtypes" ) final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator( context )
            .viewName( linkDEsc.detailView )
            .noData();
        vpg.setMasterModel( probeModel, linkDEsc );
        mwPanel = vpg.generateViewPanel();
        mwPanel.init();
        mwModel = mwPanel.getViewModel();
        usModel = ViewModelGenerators.generateViewModel( context, mwPanel.getViewModel(), "US_TYP" );
    }
}
