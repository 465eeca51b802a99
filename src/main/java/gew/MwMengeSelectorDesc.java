/*
 * Holds a measurement-value filter in an MwSelectorValue and turns its enabled, filled-in parts
 * into one SQL condition over the aliases K and M. loadSelectValue restores a stored filter
 * through the superclass and refreshes the names of the referenced mstMappe, parListe and messnetz
 * from their numbers. isEnabled and setEnabled read and switch the enable flags, and getCondition
 * assembles the clauses. Numbers and dates are written into the SQL text rather than bound.
 */
package gew;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

import ofw.MwSelectorValue;

import wfis.view.select.MesswertSelectorDescs;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleCondition;
import xcnf.core.view.query.VoidCondition;
import xcnf.xselectPackage.StructSelectorDesc;

@Deprecated(since = "11.1", forRemoval = true)
public final class MwMengeSelectorDesc extends StructSelectorDesc
{
    private static final long serialVersionUID = 1L;

    public MwMengeSelectorDesc()
    {
        // selectValue is replaced with an MwSelectorValue here, and every other method casts it to
        // that type.
        selectValue = new MwSelectorValue( getViewContext() );
    }

    public void parseParams( final String params ) {/* nothing to do */}

    /**
     * Returns false for null text. Otherwise it returns true when the superclass reports success
     * or when any of the three names is null after its refresh. The superclass call comes first,
     * so the refreshes work on the freshly loaded value.
     */
    @Override
    public boolean loadSelectValue( final String s )
    {
        boolean res = false;
        if( s != null ) {
            res = super.loadSelectValue( s );
            if( validateMstMappe() ) { res = true; }
            if( validateParListe() ) { res = true; }
            if( validateMessnetz() ) { res = true; }
        }
        return res;
    }

    /**
     * A set name is replaced by the name looked up for mstMappeNr; the result is true when the
     * name is null afterwards, whether it was never set or the lookup gave null.
     */
    private boolean validateMstMappe() {
        final MwSelectorValue selectorValue = (MwSelectorValue)this.selectValue;
        if( selectorValue.mstMappe != null ) {
            selectorValue.mstMappe = MesswertSelectorDescs.queryBdoNameOf( this, selectorValue.mstMappeNr );
        }
        return selectorValue.mstMappe == null;
    }

    /**
     * Same pattern as validateMstMappe, using parListe and parListeNr.
     */
    private boolean validateParListe() {
        final MwSelectorValue selectorValue = (MwSelectorValue)this.selectValue;
        if( selectorValue.parListe != null ) {
            selectorValue.parListe = MesswertSelectorDescs.queryBdoNameOf( this, selectorValue.parListeNr );
        }
        return selectorValue.parListe == null;
    }

    /**
     * Same pattern, using messnetz and messnetzNr with the network-name lookup.
     */
    private boolean validateMessnetz() {
        final MwSelectorValue selectorValue = (MwSelectorValue)this.selectValue;
        if( selectorValue.messnetz != null ) {
            selectorValue.messnetz = MesswertSelectorDescs.queryMessnetzNameOf( this, selectorValue.messnetzNr );
        }
        return selectorValue.messnetz == null;
    }

    /**
     * True when the mstMappe, parListe or zaehlNummer flag is on, or when a date or interval bound
     * is both enabled and filled; messnetzEnabled is not consulted.
     */
    public boolean isEnabled()
    {
        final MwSelectorValue selectorValue = (MwSelectorValue)this.selectValue;
        if( selectorValue.mstMappeEnabled ) { return true; }
        if( selectorValue.parListeEnabled ) { return true; }
        if( selectorValue.datumVonEnabled && selectorValue.datumVon != null ) { return true; }
        if( selectorValue.datumBisEnabled && selectorValue.datumBis != null ) { return true; }
        if( selectorValue.intervallVonEnabled && selectorValue.intervallVon != null ) { return true; }
        if( selectorValue.intervallBisEnabled && selectorValue.intervallBis != null ) { return true; }
        return selectorValue.zaehlNummerEnabled;
    }

    /**
     * Sets the mstMappe, parListe, date, interval and zaehlNummer flags together; messnetzEnabled
     * keeps its value.
     */
    @Override
    public void setEnabled( final boolean b )
    {
        final MwSelectorValue selectorValue = (MwSelectorValue)this.selectValue;
        selectorValue.mstMappeEnabled = b;
        selectorValue.parListeEnabled = b;
        selectorValue.datumVonEnabled = b;
        selectorValue.datumBisEnabled = b;
        selectorValue.intervallVonEnabled = b;
        selectorValue.intervallBisEnabled = b;
        selectorValue.zaehlNummerEnabled = b;
    }

    @Override
    public Condition getCondition()
    {
        final StringBuilder sql = new StringBuilder();
        final MwSelectorValue value = (MwSelectorValue)this.selectValue;
        // The parListe clause is the first possible one, so it is appended directly; each later
        // clause goes through appendSqlAndIfNotEmpty to be joined to whatever precedes it.
        if( value.parListeEnabled ) {
            if( value.parListe != null ) {
                sql.append( "K.PARAMETER_NR in " )
                    .append( "(select ZT.PARAMETER_NR from GEW_ZT_PARLISTE_PAR ZT where ZT.BDO_NR=" ).append( value.parListeNr )
                    .append( ')' );
            }
        }
        if( value.mstMappeEnabled ) {
            if( value.mstMappe != null ) {
                SqlTools.appendSqlAndIfNotEmpty( sql )
                    .append( "K.MST_NR in " )
                    .append( "(select distinct ZT.MST_NR from GEW_ZT_MST_MAPPE_MST ZT where ZT.BDO_NR=" ).append( value.mstMappeNr )
                    .append( ')' );
            }
        }
        // Date bounds are inclusive, and dateCd.storeValue renders them into the SQL text.
        if( value.datumVonEnabled && value.datumVon != null ) {
            SqlTools.appendSqlAndIfNotEmpty( sql )
                .append( "M.DATUM>=" ).append( dateCd.storeValue( value.datumVon ) );
        }
        if( value.datumBisEnabled && value.datumBis != null ) {
            SqlTools.appendSqlAndIfNotEmpty( sql )
                .append( "M.DATUM<=" ).append( dateCd.storeValue( value.datumBis ) );
        }
        // The lower interval bound ignores the year. Example: "05.03." gives day "05" and month
        // "03", and the clause keeps rows with a month after 03, or month 03 and day 05 or later.
        // AND binds tighter than OR, and both sides are two-digit strings, so the text comparison
        // orders like numbers. Text that does not match dd.MM. raises IllegalArgumentException.
        if( value.intervallVonEnabled && value.intervallVon != null ) {
            try {
                final DateTimeFormatter formatter = DateTimeFormatter.ofPattern( "dd.MM." );
                final TemporalAccessor tempAccessor = formatter.parse( value.intervallVon );
                final int day = tempAccessor.get( ChronoField.DAY_OF_MONTH );
                final String dayStr = Utilities.formatToAtLeastTwoDigits( day );
                final int month = tempAccessor.get( ChronoField.MONTH_OF_YEAR );
                final String monthStr = Utilities.formatToAtLeastTwoDigits( month );
                SqlTools.appendSqlAndIfNotEmpty( sql )
                    .append( "(to_char(M.DATUM,'MM')>'" ).append( monthStr )
                    .append( "' or to_char(M.DATUM,'MM')='" ).append( monthStr )
                    .append( "' and to_char(M.DATUM,'DD')>='" ).append( dayStr ).append( "')" );
            } catch( final DateTimeParseException exc ) {
                throw new IllegalArgumentException( "invalid format " + value.intervallVon, exc );
            }
        }
        // Mirror of the lower bound: "30.09." keeps rows up to and including the 30th of September
        // of any year.
        if( value.intervallBisEnabled && value.intervallBis != null ) {
            try {
                final DateTimeFormatter formatter = DateTimeFormatter.ofPattern( "dd.MM." );
                final TemporalAccessor tempAccessor = formatter.parse( value.intervallBis );
                final int day = tempAccessor.get( ChronoField.DAY_OF_MONTH );
                final String dayStr = Utilities.formatToAtLeastTwoDigits( day );
                final int month = tempAccessor.get( ChronoField.MONTH_OF_YEAR );
                final String monthStr = Utilities.formatToAtLeastTwoDigits( month );
                SqlTools.appendSqlAndIfNotEmpty( sql )
                    .append( "(to_char(M.DATUM,'MM')<'" ).append( monthStr )
                    .append( "' or to_char(M.DATUM,'MM')='" ).append( monthStr )
                    .append( "' and to_char(M.DATUM,'DD')<='" ).append( dayStr ).append( "')" );
            } catch( final DateTimeParseException exc ) {
                throw new IllegalArgumentException( "invalid format " + value.intervallBis, exc );
            }
        }
        if( value.messnetzEnabled ) {
            if( value.messnetz != null ) {
                SqlTools.appendSqlAndIfNotEmpty( sql )
                    .append( "K.MST_NR in " )
                    .append( "(select MST_NR from GEW_ZT_MESSNETZ_MST where MESSNETZ_NR=" ).append( value.messnetzNr )
                    .append( ')' );
            }
        }
        // The zaehlNummer is matched against ALIAS entries with alias_nr 0, and the MST_NR values
        // of matching entries pass.
        if( value.zaehlNummerEnabled ) {
            if( value.zaehlNummer != null ) {
                SqlTools.appendSqlAndIfNotEmpty( sql )
                    .append( "K.MST_NR in " )
                    .append( "(select MST_NR from GEW_MST_ALIAS where alias_nr=0 and " )
                    .append( getWhereZN( value.zaehlNummer ) )
                    .append( ')' );
            }
        }
        // Without any clause, a VoidCondition is returned instead of empty SQL text; the cast
        // gives both branches the type Condition.
        return sql.length() == 0 ? (Condition)VoidCondition.get() :
            new SimpleCondition( sql.toString() );
    }

    /**
     * Lets a string column description on ALIAS build the term from the entered text, so its
     * matching rules apply to that text.
     */
    private static String getWhereZN( final String zn )
    {
        final AbstractColumnDesc cd = new ColumnDescString();
        cd.dbColumn = "ALIAS";
        cd.selectValue = zn;
        return cd.getWhereTerm();
    }
}
