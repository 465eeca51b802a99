package gew.cp.utils;

import gew.cp.test.ResultType;

import java.awt.Color;
import java.awt.Paint;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

import xcnf.core.diagramm.AxisBounds;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;

/**
 * Some utility functions dealing with plots.
 * 
 * 
 */
public final class Utils {
    
    /**
     * These names are concatenated into SQL text and are passed to ResultUpdater in its
     * constructor order.
     */
    public static final String
            RESULTS_TABLE_NAME        = "GEW_CP_RESULTS",
            RESULTS_BDO_COLUMN        = "BDO_NR",
            RESULTS_MW_NR_COLUMN      = "MW_NR",
            RESULTS_RESULT_COLUMN     = "CHECK_RESULT",
            RESULTS_REASON_COLUMN     = "REASON",
            RESULTS_REASON_KURZ_COLUMN = "REASON_KURZ",
            OPTIONS_VIEW_NAME         = "GEW_CP_OPTIONEN",
            DEFAULT_MESSWERT_VIEW     = "GEW_CP_MESSWERTE";
    
    /**
     * This equals Integer.MIN_VALUE, -2147483648.
     */
    public static final int VALUE_NOT_FOUND = -Integer.MAX_VALUE - 1;
    
    /**
     * Multiplying a percentage by this gives a fraction, for example 15 * PER_CENT = 0.15.
     */
    public static final double PER_CENT = 0.01;
    public static final double PRECISION_DOUBLE_COMPARE = 1e-8;
    
    public static final int SEARCH_DIALOG_WIDTH = 750;
    public static final int SEARCH_DIALOG_HEIGHT = 400;
    
    public static final int DEFAULT_WIDTH = 1000, DEFAULT_HEIGHT = 700;
    
    private Utils() {
    }
    
    /**
     * This returns deflt for a null cell or any type other than Integer; a Long or BigDecimal is
     * not converted.
     */
    public static int getValueAsInt( ViewModel model, int row, int col, int deflt ) {
        Object object = model.getValueAt( row, col );
        return object instanceof Integer ? (Integer) object : deflt;
    }
    
    /**
     * This returns deflt for a null cell or any type other than Long; an Integer is not widened.
     */
    public static long getValueAsLong( ViewModel model, int row, int col, long deflt ) {
        Object object = model.getValueAt( row, col );
        return object instanceof Long ? (Long) object : deflt;
    }
    
    /**
     * 
     * delete the existing from the database - DELETE FROM GEW_CP_RESULTS 
     * WHERE BDO_NR=? AND MW_NR=?
     * 
     * @param dataSource the main DataSource for the view
     * @param messwertNr the value to delete
     * @return the number of deleted lines (in GEW_CP_RESULTS)
     * @throws SQLException if a database error occurred
     */
    public static int clearOldResultsForMesswert( DataSource dataSource, long messwertNr, boolean addResult, String reason ) throws SQLException {
        // This clears results for every BDO that has one for this messwert and returns the summed
        // count. An empty list gives 0.
        String queryBdo = "SELECT DISTINCT BDO_NR FROM "+Utils.RESULTS_TABLE_NAME+" WHERE MW_NR=?";
        List<Long> bdoList = SqlExecutor.selectList( dataSource, queryBdo, Long.class, new Object[] { messwertNr } );
        int count = 0;
        for( Long bdoNr : bdoList ) {
            count += clearOldResultsForMesswert( dataSource, bdoNr, messwertNr, addResult, reason );
        }
        return count;
    }
    
    /**
     * 
     * delete the existing from the database - DELETE FROM GEW_CP_RESULTS 
     * WHERE BDO_NR=? AND MW_NR=?
     * 
     * @param dataSource the main DataSource for the view
     * @param bdoNr the BDO number of the messwert
     * @param messwertNr the value to delete
     * @param addResult if true, a new result is written
     * @param reason if addResult is true, this is the result text
     * @return the number of deleted lines (in GEW_CP_RESULTS) 
     * @throws SQLException if a database error occurred
     */
    public static int clearOldResultsForMesswert( DataSource dataSource, long bdoNr, long messwertNr, boolean addResult, String reason ) throws SQLException {
        String query = "DELETE FROM "+Utils.RESULTS_TABLE_NAME+" WHERE BDO_NR=? AND MW_NR=?";
        int count = SqlExecutor.executeCmd( dataSource, query, bdoNr, messwertNr );
        // A replacement result is written only if rows were actually deleted. With no earlier
        // result, nothing is inserted even when addResult is true. Reason must be non-null when it
        // is written.
        if( addResult && count > 0 ) {
            ResultUpdater resultUpdater = 
                    new ResultUpdater( bdoNr, dataSource, RESULTS_TABLE_NAME,
                            RESULTS_BDO_COLUMN, RESULTS_MW_NR_COLUMN, RESULTS_RESULT_COLUMN, 
                        RESULTS_REASON_COLUMN, RESULTS_REASON_KURZ_COLUMN );
            resultUpdater.addResult( messwertNr, ResultType.VALUE_CHANGED, reason, "" );
        }
        return count;
    }

    // axis bounds helpers 
    public static void setDomainBounds( JFreeChart chart, AxisBounds domainBounds ) {
        // A null chart is ignored.
        if( chart == null ) return;
        Plot plot = chart.getPlot();
        if( plot instanceof XYPlot ) {
            XYPlot xyPlot = (XYPlot) plot;
            setDomainBounds( xyPlot, domainBounds );
        }
        // In JFreeChart CombinedDomainXYPlot extends XYPlot, so a combined plot passes both
        // checks. Its own axes are set, then each subplot's.
        if( plot instanceof CombinedDomainXYPlot ) {
            CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
            List<?> plots = cdxyPlot.getSubplots();
            for( Object subPlot : plots ) {
                if( subPlot instanceof XYPlot ) {
                    setDomainBounds( (XYPlot) subPlot, domainBounds );
                }
            }
        }
    }

    /**
     * Each call installs a new supplier, so series colours start again from the first entry of the
     * palette.
     */
    public static void setPlotDrawingSupplier( JFreeChart chart ) {
        if( chart == null ) return;
        Plot plot = chart.getPlot();
        plot.setDrawingSupplier( createDrawingSupplier() );
    }

    public static void setDomainBounds( XYPlot xyPlot, AxisBounds domainBounds ) {
        int daCount = xyPlot.getDomainAxisCount();
        for( int daNr = 0; daNr < daCount; daNr++ ) {
            ValueAxis domainAxis = xyPlot.getDomainAxis( daNr );
            // Null bounds switch the axis back to auto range instead of fixing limits.
            if( domainBounds == null ) {
                domainAxis.setAutoRange( true );
            }
            else {
                domainAxis.setLowerBound( domainBounds.lowerBound );
                domainAxis.setUpperBound( domainBounds.upperBound );
            }
        }
    }
    
    /**
     * This returns null for a null chart or a non-XY plot. For a combined plot, the first
     * subplot's axis 0 replaces the value read from the parent.
     */
    public static AxisBounds getDomainBounds( JFreeChart chart ) {
        AxisBounds domainBounds = null;
        if( chart != null ) {
            Plot plot = chart.getPlot();
            if( plot instanceof XYPlot ) {
                XYPlot xyPlot = (XYPlot) plot;
                ValueAxis domainAxis = xyPlot.getDomainAxis( 0 );
                double daLowBound = domainAxis.getLowerBound();
                double daUprBound = domainAxis.getUpperBound();
                domainBounds = new AxisBounds( daLowBound, daUprBound );
            }
            if( plot instanceof CombinedDomainXYPlot ) {
                CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
                List<?> plots = cdxyPlot.getSubplots();
                // With no subplots, the bounds read from the combined plot's own axis are kept.
                if( plots.isEmpty() ) return domainBounds;
                Object subPlot = plots.get(0);
                if( subPlot instanceof XYPlot ) {
                    XYPlot xyPlot = (XYPlot) subPlot;
                    ValueAxis domainAxis = xyPlot.getDomainAxis( 0 );
                    double daLowBound = domainAxis.getLowerBound();
                    double daUprBound = domainAxis.getUpperBound();
                    domainBounds = new AxisBounds( daLowBound, daUprBound );
                }
            }
        }
        return domainBounds;
    }

    /**
     * The chart must be non-null.
     */
    public static void resetRangeAxis( JFreeChart chart ) {
        Plot plot = chart.getPlot();
        if( plot instanceof XYPlot ) {
            resetRangeAxis( (XYPlot) plot );
        }
        if( plot instanceof CombinedDomainXYPlot ) {
            CombinedDomainXYPlot cdxyPlot = (CombinedDomainXYPlot) plot;
            List<?> plots = cdxyPlot.getSubplots();
            for( Object subPlot : plots ) {
                if( subPlot instanceof XYPlot ) {
                    resetRangeAxis( (XYPlot) subPlot );
                }
            }
        }
    }

    public static void resetRangeAxis( XYPlot xyPlot ) {
        int raCount = xyPlot.getRangeAxisCount();
        for( int raNr = 0; raNr < raCount; raNr++ ) {
            // getRangeAxis(int) is marked deprecated in the JFreeChart used here. Empty axis slots
            // yield null, hence the check below.
            @SuppressWarnings( "deprecation" )
            ValueAxis rAxis = xyPlot.getRangeAxis( raNr );
            if( rAxis != null ) {
                // Turning auto range off and then on drops any manual bounds and fits the axis to
                // the current data.
                rAxis.setAutoRange( false );
                rAxis.setAutoRange( true );
            }
        }
    }

    /**
     * Create a DrawingSupplier using JFreeChart's DefaultDrawingSupplier but 
     * changing the color array.
     * @return DrawingSupplier
     */
    private static DrawingSupplier createDrawingSupplier() {
        // Only the series paint sequence is replaced; fills, outlines, strokes and shapes stay at
        // the JFreeChart defaults.
        return new DefaultDrawingSupplier(
                createDefaultPaintArray(),
                DefaultDrawingSupplier.DEFAULT_FILL_PAINT_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_PAINT_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_OUTLINE_STROKE_SEQUENCE,
                DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE);
    }

    /**
     * Create the default sequence of paints.
     * @return Paint[]
     */
    public static Paint[] createDefaultPaintArray() {
        // There are ten colours; DefaultDrawingSupplier cycles, so the eleventh series reuses the
        // first colour. A new array is returned on each call.
        return new Paint[]{
            new Color(191, 124, 204),
            new Color(3, 200, 255),
            new Color(24, 0, 168),
            new Color(151, 81, 40),
            new Color(235, 11, 7),
            new Color(150, 37, 204),
            new Color(22, 93, 212),
            new Color(0, 235, 135),
            new Color(101, 151, 10),
            new Color(235, 167, 0)
        };
    }
    /**
     * Checks whether a key is in a list of keys.
     * @param keyList list of keys
     * @param key the key to check
     * @return true, if the key was found, else false
     */
    public static boolean keyInKeyList( List<Object[]> keyList, Object[] key ) {
        // Arrays.equals compares elements with equals, so separate arrays with equal contents
        // match; nested arrays are not compared deeply. An empty list gives false.
        return keyList.stream().anyMatch(  selKey -> Arrays.equals( key, selKey ) );
    }
    /**
     * Check if two ranges overlap.
     * @param ab1 first range
     * @param ab2 second range
     * @return true if they overlap
     */
    public static boolean overLaps( AxisBounds ab1, AxisBounds ab2 ) {
        // Both bounds are inclusive, so touching ranges such as [0,5] and [5,9] overlap. Each
        // range is expected to have lowerBound <= upperBound.
        return ! ( ab1.lowerBound > ab2.upperBound || ab2.lowerBound > ab1.upperBound );
    }
}
