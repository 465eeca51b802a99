/*
 * Holds the state of one computed value and gives subclasses helpers to read input values from the
 * sample. These fields are the target parameter, its limits, Kennzeichen, check note, confidence
 * class and cycle. The getMw/getBg/getNg helpers look up a MesswertData in probeData, convert it
 * to the medium's default dimension through paramDimHandler and log each lookup. The Mw helpers
 * also record the consumed data in usedData. doCalculate runs the subclass's calculate, then
 * derives the cycle from usedData, and while both run the tracker gets calculationLog as its
 * appender. getMesswertData packages all fields and that log into a new result. paramDimHandler
 * and the tracker must be set before doCalculate, and probeData before any lookup.
 */
package wfis.parber;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

public abstract class MesswertBerechnerAbstract implements MesswertBerechner
{
    protected final transient Logger logger = LoggerFactory.getLogger( getClass() );


    static public final int DATASOURCE_BERECHNET = 62;
    static public final int DEFAULT_SIGNIFICANT_DIGITS = 3;
    static public final int MEDIUM_WASSER = 1;

    private ProbeData probeData;
    private ParamDimHandler paramDimHandler;
    private KnzHandler knzHandler;
    private LogHandler tracker;

    /**
     * Filled only through the tracker's appender during doCalculate, and final so the reference
     * handed to the tracker stays the one read later.
     */
    private final StringBuilder calculationLog = new StringBuilder();
    private StringBuilder comment = new StringBuilder();
    private Double bgr;
    private int dataSourceNr;
    private int dimNr;
    private int knzNr;
    private int mediumNr;
    private Double  messwert;
    private Double  ngr;
    private int paramNr;
    private Integer priorityId;
    private int pvNr;
    private int significantDigits;
    private int vkNr;
    private Integer zyclus;
    private ViewContext viewContext;
    private boolean messwertSet;

    /**
     * Every MesswertData successfully read through getMw or getMwFromProbe. Later steps derive
     * cycle, Kennzeichen, confidence class and check note from it.
     */
    private final Set<MesswertData> usedData = new HashSet<MesswertData>();

    /**
     * Defaults are data source 62, medium 1, 3 significant digits, Kennzeichen 0, check note 0 and
     * confidence class 1. The setters' log calls do nothing here because the tracker is still
     * null.
     */
    protected MesswertBerechnerAbstract()
    {
        setDataSourceNr( DATASOURCE_BERECHNET );
        setMediumNr( MEDIUM_WASSER );
        setSignificantDigits( DEFAULT_SIGNIFICANT_DIGITS );
        setKnzNr( 0 );
        setPvNr( 0 );
        setVkNr( 1 );
    }

    @Override
    public final void setViewContext(ViewContext viewContext)
    {
        this.viewContext = viewContext;
    }

    public final ViewContext getViewContext()
    {
        return viewContext;
    }

    @Override
    public void doCalculate()
    {
        // paramDimHandler and tracker are dereferenced without null checks, so both must be
        // injected before this call.
        String shortName = paramDimHandler.getParamName( getParamNr() );
        log( "Berechnen [" + shortName + "] (" + getParamNr() + ")" );
        tracker.indentInc();
        // The appender is installed after the header line and removed after the calculation.
        // calculationLog therefore receives only what is logged in between.
        tracker.setAppender( calculationLog, true );
        try
        {
            calculate();
            calculateZyclus();
        }
        catch( Exception exc )
        {
            log( "Fehler: " + exc.getLocalizedMessage() );
            logger.error( "Calculation failed.", exc );
        }
        tracker.setAppender( null );
        tracker.indentDec();
    }

    /**
     * Only a non-null, non-negative result replaces the cycle. A null or negative value, such as
     * -1, keeps whatever was set before.
     */
    public void calculateZyclus()
    {
        Integer newZyclus = new ZyclusHandler().calculateFrom( usedData );
        if( (newZyclus != null) && (newZyclus.intValue() >= 0) )
        {
            setZyclus( newZyclus );
        }
    }

    public ProbeData getProbeData()
    {
        return probeData;
    }

    @Override
    public final void setProbeData( ProbeData probeData )
    {
        this.probeData = probeData;
    }

    @Override
    public void setLogHandler( LogHandler tracker )
    {
        this.tracker = tracker;
    }

    public ParamDimHandler getParamDimHandler()
    {
        return paramDimHandler;
    }

    @Override
    public void setParamDimHandler( ParamDimHandler paramDimHandler )
    {
        this.paramDimHandler = paramDimHandler;
    }

    /**
     * Created on first use with the tracker set at that moment. A tracker set later does not reach
     * an already created handler.
     */
    public KnzHandler getKnzHandler()
    {
        if( null == knzHandler )
        {
            knzHandler = new KnzHandler();
            knzHandler.setLogHandler( tracker );
        }
        return knzHandler;
    }

    @Override
    public void setKnzHandler( KnzHandler knzHandler )
    {
        this.knzHandler = knzHandler;
    }

    /**
     * Returns the live set itself, so changes by a caller affect the cycle and any Kennzeichen
     * derivation that reads it afterwards.
     */
    @Override
    public Set<MesswertData> getUsedMesswertData()
    {
        return usedData;
    }

    public final Double getBgr()
    {
        return bgr;
    }

    @Override
    public final void setBgr(Double targetBg)
    {
        this.bgr = targetBg;
        log( "Bestimmungsgrenze --> " + bgr, "Bgr. > " + bgr );
    }

    /**
     * Boxes the primitive and delegates, so this overload logs exactly like the Double setter.
     */
    public final void setBgr( double targetBg )
    {
        setBgr( Double.valueOf( targetBg ) );
    }

    @Override
    public final String getComment()
    {
        return comment.toString();
    }

    @Override
    public final void setComment( String targetComment )
    {
        // Replaces the whole buffer, discarding anything added by appendComment before.
        comment = new StringBuilder( targetComment );
    }

    @Override
    public void appendComment( String append )
    {
        comment.append( append );
    }

    public final int getDataSourceNr()
    {
        return dataSourceNr;
    }

    @Override
    public final void setDataSourceNr( int targetDataSourceNr )
    {
        dataSourceNr = targetDataSourceNr;
        log( "Datenquelle Nr. --> " + dataSourceNr, "Dq.Nr. > " + dataSourceNr );
    }

    public final int getDimNr()
    {
        return dimNr;
    }

    @Override
    public final void setDimNr(int targetDimensionNr)
    {
        dimNr = targetDimensionNr;
        log( "Dimension Nr. --> " +paramDimHandler.getDimName( dimNr ) + " (" + dimNr + ")"
             , "Dim.Nr. > " + dimNr );
    }

    public final int getKnzNr()
    {
        return knzNr;
    }

    @Override
    public final void setKnzNr( int targetKnzNr )
    {
        knzNr = targetKnzNr;
        log( "Kennzeichen --> " +knzNr, "Knz > " + knzNr );
    }

    public final int getMediumNr()
    {
        return mediumNr;
    }

    /**
     * Unlike most setters, it does not log. It also changes how later lookups convert values to
     * the default dimension.
     */
    @Override
    public final void setMediumNr( int targetMediumNr )
    {
        mediumNr = targetMediumNr;
    }

    /**
     * Builds a new snapshot on each call with the current field values and the log text gathered
     * so far. probeData must be set because the sample number is read from it.
     */
    @Override
    public MesswertData getMesswertData()
    {
        MesswertData messwertData = new MesswertData();
        messwertData.setBGrenze( bgr );
        messwertData.setCalculationLog( getCalculationLog() );
        messwertData.setComment( getComment() );
        messwertData.setDatenquelleNr( dataSourceNr );
        messwertData.setDimensionNr( dimNr );
        messwertData.setKnzNr( knzNr );
        messwertData.setMesswert( messwert );
        messwertData.setNGrenze( ngr );
        messwertData.setParameterNr( paramNr );
        messwertData.setPriorityId( priorityId );
        messwertData.setProbeNr( probeData.getProbeNr() );
        messwertData.setPruefVermerk( pvNr );
        messwertData.setSignificantDigits( significantDigits );
        messwertData.setVertrauensklasse( vkNr );
        messwertData.setMesszyclus( zyclus );
        return messwertData;
    }

    /**
     * Silent variant of getMw(int) used by the default and first-match helpers. It returns null
     * when the parameter is absent or the KnzHandler yields no value, and it records the data only
     * on success.
     */
    private Double getMwFromProbe( int otherParamNr )
    {
        MesswertData mwData = probeData.getMw( otherParamNr );
        if( null == mwData )
        {
            return null;
        }
        Double mwValue = getKnzHandler().getMesswert( viewContext, mwData );
        if( null == mwValue )
        {
            return null;
        }
        mwValue = paramDimHandler.getInDefaultDimension( mediumNr,
                                                         mwData.getParameterNr(),
                                                         mwValue,
                                                         mwData.getDimensionNr() );
        usedData.add( mwData );
        return mwValue;
    }

    /**
     * Limit lookups do not add to usedData, so reading a limit alone never counts as having used
     * that input.
     */
    public Double getBg( int otherParamNr )
    {
        MesswertData mwData = probeData.getMw( otherParamNr );
        if( null == mwData )
        {
            log( "Bg[" + paramDimHandler.getParamName( otherParamNr ) + "] (" + otherParamNr + ")  nicht vorhanden."
                 , otherParamNr + ": -" );
            return null;
        }
        Double bgValue = mwData.getBGrenze();
        // A present value with no limit returns null without a log line, unlike the
        // missing-parameter case above.
        if( null == bgValue )
        {
            return null;
        }
        bgValue = paramDimHandler.getInDefaultDimension( mediumNr,
                                                         mwData.getParameterNr(),
                                                         bgValue,
                                                         mwData.getDimensionNr() );
        log( "Bg[" + paramDimHandler.getParamName( otherParamNr ) + "] (" + otherParamNr + ") == " + bgValue
             , otherParamNr + ": " + bgValue );
        return bgValue;
    }

    public Double getNg( int otherParam )
    {
        MesswertData mwData = probeData.getMw( otherParam );
        if( null == mwData )
        {
            log( "Ng[" + paramDimHandler.getParamName( otherParam ) + "] (" + otherParam + ")  nicht vorhanden."
                 , otherParam + ": -" );
            return null;
        }
        Double ngValue = mwData.getNGrenze();
        if( null == ngValue )
        {
            return null;
        }
        ngValue =  paramDimHandler.getInDefaultDimension( mediumNr,
                                                          mwData.getParameterNr(),
                                                          ngValue,
                                                          mwData.getDimensionNr() );
        log( "Ng[" + paramDimHandler.getParamName( otherParam ) + "] (" + otherParam + ") == " + ngValue
             , otherParam + ": " + ngValue );
        return ngValue;
    }

    /**
     * Logging variant used directly by subclasses. The value comes from the KnzHandler rather than
     * the raw field, then it is converted to the default dimension of the current medium.
     */
    public Double getMw( int otherParam )
    {
        MesswertData mwData = probeData.getMw( otherParam );
        if( null == mwData )
        {
            log( "[" + paramDimHandler.getParamName( otherParam ) + "] (" + otherParam + ")  nicht vorhanden."
                     , otherParam + ": -" );
            return null;
        }
        Double mwValue = getKnzHandler().getMesswert( viewContext, mwData );
        if( null == mwValue )
        {
            log( "[" + paramDimHandler.getParamName( otherParam ) + "] (" + otherParam + ")  null messwert."
                     , otherParam + ": -" );
            return null;
        }
        mwValue = paramDimHandler.getInDefaultDimension( mediumNr,
                                                         mwData.getParameterNr(),
                                                         mwValue,
                                                         mwData.getDimensionNr() );
        log( "[" + paramDimHandler.getParamName( otherParam ) + "] (" + otherParam + ") == " + mwValue
             , otherParam + ": " + mwValue );
        usedData.add( mwData );
        return mwValue;
    }

    /**
     * A missing value yields the default, which is neither converted nor recorded. For example,
     * getMw(5, 0.0) with parameter 5 absent returns 0.0 and logs "5: - (0.0)".
     */
    public Double getMw( int other, double dfltValue )
    {
        Double value = getMwFromProbe( other );
        if( null == value )
        {
            log( "[" + paramDimHandler.getParamName( other ) + "] (" + other + ") nicht vorhanden. Standard wert == "
                    + dfltValue, other + ": - (" + dfltValue + ")" );
            return dfltValue;
        }
        log( "[" + paramDimHandler.getParamName( other ) + "] (" + other + ") == " + value
                , other + ": " + value );
        return value;
    }

    /**
     * Tries the parameters in the given order, and the first one with a value wins. Only that one
     * is added to usedData. For example, getFirstMw(10, 11) with 10 absent and 11 at 2.5 returns
     * 2.5. With no arguments the loop is skipped and the result is null.
     */
    public Double getFirstMw( int... others )
    {
        for( int other : others )
        {
            Double value = getMwFromProbe( other );
            if( null != value )
            {
                log( "[" + paramDimHandler.getParamName( other ) + "] (" + other + ") == " + value
                        + " für Parameters " + Arrays.toString( others ), other + ": " + value );
                return value;
            }
        }

        log( "Kein wert gefunden für Parameters " + Arrays.toString( others )
                , Arrays.toString( others ) + ": -" );
        return null;
    }

    /**
     * When nothing is found, both getFirstMw and this method write a log line before the default
     * is returned.
     */
    public Double getFirstMwDefault( double dfltValue, int... others )
    {
        Double value = getFirstMw( others );
        if( null == value )
        {
            log( Arrays.toString( others ) + " allen nicht vorhanden. Standard wert == " + dfltValue
                    , Arrays.toString( others ) + ": " + dfltValue );
            return dfltValue;
        }
        return value;
    }

    public Double getMw()
    {
        return messwert;
    }

    @Override
    public boolean isMesswertSet()
    {
        return messwertSet;
    }

    @Override
    public final void setMw( Double targetMesswert )
    {
        String mwString;
        if( null == targetMesswert )
        {
            messwert = null;
            mwString = "null";
        }
        else
        {
            // Non-null values pass through Utilities.sizeDouble before being stored and formatted,
            // so the stored value can differ from the argument.
            messwert = Utilities.sizeDouble( targetMesswert );
            mwString = XCNFSettings.getInstance().createDoubleFormat().format( messwert );
        }
        log( "Messwert --> " + mwString, "MW > " + mwString );
        // Set even for null, so isMesswertSet reports that a result was assigned, not that it is
        // non-null.
        messwertSet = true;
    }

    public final void setMw( double targetMesswert )
    {
        setMw( Double.valueOf( targetMesswert ) );
    }

    public final void setMw( Number targetMesswert )
    {
        if( null == targetMesswert )
        {
            // The cast selects the Double overload. A bare null argument would match both the
            // Double and Number overloads and would not compile.
            setMw( (Double)null );
        }
        else
        {
            setMw( targetMesswert.doubleValue() );
        }
    }

    public final Double getNgr()
    {
        return ngr;
    }

    @Override
    public final void setNgr( Double targetNg )
    {
        ngr = targetNg;
        log( "Nachweisgrenze --> " + ngr, "Ngr. > " + ngr );
    }

    public final void setNgr( double targetNg )
    {
        setNgr( Double.valueOf( targetNg ) );
    }
    public final void setNgr( Number targetNg )
    {
        if( null == targetNg )
        {
            // Same cast reasoning as in setMw(Number): it selects the Double overload for a null
            // argument.
            setNgr( (Double)null );
        }
        else
        {
            setNgr( targetNg.doubleValue() );
        }
    }

    public final int getParamNr()
    {
        return paramNr;
    }

    /**
     * Does not log. The formula subclass sets it from init before the tracker output matters.
     */
    @Override
    public final void setParamNr( int targetPramNr )
    {
        paramNr = targetPramNr;
    }

    @Override
    public Integer getPriorityId()
    {
        return priorityId;
    }

    @Override
    public void setPriorityId( Integer priorityId )
    {
        this.priorityId = priorityId;
        log( "Priorität --> " + priorityId, "Prio > " + priorityId );
    }

    public final int getPvNr()
    {
        return pvNr;
    }

    @Override
    public final void setPvNr( int targetPvNr )
    {
        pvNr = targetPvNr;
        log( "Prüfvermerk --> " + pvNr, "Pv > " + pvNr );
    }

    public final int getSignificantDigits()
    {
        return significantDigits;
    }

    @Override
    public final void setSignificantDigits( int targetSignificantDigits )
    {
        significantDigits = targetSignificantDigits;
        log( "Signifikante Stellen --> " + significantDigits, "Sign.Stln. > " + significantDigits );
    }

    public final int getVkNr()
    {
        return vkNr;
    }

    @Override
    public final void setVkNr( int targetVkNr )
    {
        vkNr = targetVkNr;
        log( "Vertrauensklasse --> " + vkNr, "Vk > " + vkNr );
    }

    @Override
    public Integer getZyclus()
    {
        return zyclus;
    }

    @Override
    public void setZyclus( Integer zyclus )
    {
        this.zyclus = zyclus;
    }

    public void setZyclus( int zyclus )
    {
        setZyclus( Integer.valueOf( zyclus ) );
    }

    @Override
    public boolean shouldCalculate()
    {
        return true;
    }

    /**
     * Both log overloads skip silently while no tracker is set, which keeps the constructor's
     * setter calls harmless.
     */
    public void log( String message )
    {
        if( tracker != null )
        {
            tracker.log( message );
        }
    }

    public void log( String message, String shortMsg )
    {
        if( tracker != null )
        {
            tracker.log( message, shortMsg );
        }
    }

    public String getCalculationLog()
    {
        return calculationLog.toString();
    }
}
