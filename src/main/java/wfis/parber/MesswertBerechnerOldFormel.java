/*
 * Computes a value from a formula string parsed by ParBerFormelInterpreter. init parses the
 * formula for the current medium and takes the destination parameter from it, so the view context
 * and medium must be set first. calculate reads every source parameter's value, then evaluates the
 * same formula on the values, their determination limits and their detection limits. It finally
 * derives the Kennzeichen, plus priority, confidence class and check note on GEQUA systems, from
 * the input data used.
 */
package wfis.parber;

import java.util.Set;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.util.Utilities;

public final class MesswertBerechnerOldFormel extends MesswertBerechnerAbstract
{
    private static final Integer GEQUA_DEFAULT_PRIO_ID = -1;

    private ParBerFormelInterpreter myFormelInt;
    private final String formel;

    public MesswertBerechnerOldFormel( String formel )
    {
        this.formel = formel;
    }

    @Override
    public void init()
    {
        myFormelInt = new ParBerFormelInterpreter( getViewContext() );
        try
        {
            // A parse failure is only logged, and the destination parameter is still taken from
            // the interpreter afterwards.
            myFormelInt.parseFormel( formel, getMediumNr() );
        }
        catch( Exception exc )
        {
            logger.debug( "", exc );
            log( "Syntax-Fehler: " + formel );
        }
        setParamNr( myFormelInt.getDstParam() );
    }

    /**
     * getNg returns null for an absent parameter or limit, and unboxing that null throws the
     * caught NullPointerException. So one missing detection limit makes the whole array null and
     * skips the Ng calculation. getBgs below works the same way.
     */
    private double[] getNgs( int[] srcParams )
    {
        double[] ngs = new double[srcParams.length];
        try
        {
            for( int i = 0; i < ngs.length; i++ )
            {
                ngs[i] = getNg( srcParams[i] );
            }
            return ngs;
        }
        catch( NullPointerException exc )
        {
            logger.trace( "NPE while fetching NGs", exc );
            return null;
        }
    }

    private double[] getBgs( int[] srcParams )
    {
        double[] bgs = new double[srcParams.length];
        try
        {
            for( int i = 0; i < bgs.length; i++ )
            {
                bgs[i] = getBg( srcParams[i] );
            }
            return bgs;
        }
        catch( NullPointerException exc )
        {
            logger.trace( "NPE while fetching BGs", exc );
            return null;
        }
    }

    @Override
    public void calculate()
    {
        int[] srcParams = myFormelInt.getSrcParams();
        double params[] = new double[srcParams.length];
        for( int i=0; i<params.length; i++ )
        {
            Double paramValue = getMw( srcParams[i] );
            if( null == paramValue )
            {
                // One missing input stops the calculation with no value set, so isMesswertSet
                // stays false and none of the Kennzeichen logic runs.
                return;
            }
            params[i] = paramValue;
        }

        double[] ngs = getNgs( srcParams );
        double[] bgs = getBgs( srcParams );
        try
        {
            // The results are sized with 3 as argument. Any failure of the interpreter is
            // rethrown, and doCalculate catches and logs it.
            setMw( Utilities.sizeDouble( myFormelInt.calculate( params ), 3 ) );
            if( bgs != null )
            {
                setBgr( Utilities.sizeDouble( myFormelInt.calculate( bgs ), 3 ) );
            }
            // Detection limits are only calculated on FISGEW systems, and only stored if the
            // KnzHandler allows an Ng factor.
            if( (ngs != null) &&
                (XCNFSettings.getInstance().getSystemType() == Global.SystemType.FISGEW) )
            {
                setNgrIfUsed( Utilities.sizeDouble( myFormelInt.calculate( ngs ), 3 ) );
            }
        }
        catch( Exception exc )
        {
            throw new IllegalStateException( exc );
        }
        if( XCNFSettings.getInstance().getSystemType() == Global.SystemType.GEQUA )
        {
            setPriorityId( GEQUA_DEFAULT_PRIO_ID );

            calculateVk();
            calculatePv();
        }
        calculateKnzNr();
    }

    private void setNgrIfUsed( double ngr )
    {
        if( getKnzHandler().isAllowNgFactor() )
        {
            setNgr( ngr );
        }
    }

    private void calculateKnzNr()
    {
        // With a Bg factor of 0, a null or zero result gets Kennzeichen 2, and both limits are
        // reset to 0.
        if( getKnzHandler().getBgFactor() == 0 )
        {
            Double calculatedMw = getMw();
            if( null == calculatedMw || 0.0 == calculatedMw.doubleValue() )
            {
                setKnzNr( 2 );
            }
            setNgrIfUsed( 0 );
            setBgr( 0.0 );
            return;
        }
        Set<MesswertData> usedMwData = getUsedMesswertData();
        boolean allSmNg = ! usedMwData.isEmpty(); // stays true only if values were used and none of them has Kennzeichen 0, 2 or 4
        boolean anyGrMb = false;

        boolean anySmBg = false;
        double maxBg = 0;
        double maxNg = 0;
        for( MesswertData usedMw : usedMwData )
        {
            // Limits are read again through getBg and getNg by parameter number. This also
            // converts them to the default dimension and logs them before the maxima are taken.
            if( usedMw.getBGrenze() != null )
            {
                maxBg = Math.max( maxBg, getBg( usedMw.getParameterNr() ).doubleValue() );
            }
            if( usedMw.getNGrenze() != null )
            {
                maxNg = Math.max( maxNg, getNg( usedMw.getParameterNr() ).doubleValue() );
            }
            switch( usedMw.getKnzNr() )
            {
            case 2:
                allSmNg = false;
                anySmBg = true;
                break;
            case 0:
                allSmNg = false;
                break;
            case 4:
                allSmNg = false;
                anyGrMb = true;
                break;
            default:
                break;
            }
        }

        // Precedence is 1 before 2 before 4. For example, inputs with Kennzeichen 1 and 2 give 2,
        // and inputs with 0 and 4 give 4. If none applies, the Kennzeichen stays as set.
        if( allSmNg )
        {
            setKnzNr( 1 );
            // Limits are copied only when more than one input was used. With a single input, the
            // limits from the formula evaluation stay.
            if( usedMwData.size() > 1 )
            {
                setNgrIfUsed( maxNg );
                setBgr( maxBg );
            }
            return;
        }
        if( anySmBg )
        {
            setKnzNr( 2 );
            if( usedMwData.size() > 1 )
            {
                setNgrIfUsed( maxNg );
                setBgr( maxBg );
            }
            return;
        }

        if( anyGrMb )
        {
            setKnzNr( 4 );
        }
    }

    /**
     * Takes the highest confidence class among the used inputs, and 0 when none was used.
     * calculatePv below does the same for check notes.
     */
    private void calculateVk()
    {
        Set<MesswertData> usedMesswertData = getUsedMesswertData();

        Integer calculatedVk = 0;
        for( MesswertData mwData : usedMesswertData )
        {
            int vertrauensklasse = mwData.getVertrauensklasse();
            if( vertrauensklasse > calculatedVk )
            {
                calculatedVk = vertrauensklasse;
            }
        }
        setVkNr( calculatedVk );
    }

    private void calculatePv()
    {
        Set<MesswertData> usedMesswertData = getUsedMesswertData();

        Integer calculatedPv = 0;
        for( MesswertData mwData : usedMesswertData )
        {
            int pruefVermerk = mwData.getPruefVermerk();
            if( pruefVermerk > calculatedPv )
            {
                calculatedPv = pruefVermerk;
            }
        }
        setPvNr( calculatedPv );
    }
}
