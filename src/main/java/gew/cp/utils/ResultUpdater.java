/*
 * Inserts check results into a results table whose name and column names are supplied at
 * construction. The INSERT text is built once with five placeholders, bound in order to bdoNr,
 * mwNr, the result's value, reason and short reason. Existing rows are not looked up first, so
 * each call adds one row.
 */
package gew.cp.utils;

import gew.cp.test.ResultType;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;

/**
 * Stores a result in the result table - doesn't need to check if the value
 * already exists first.
 * 
 */
public final class ResultUpdater {
    
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());
    
    private final DataSource dataSource;
    private final String insertQuery;
    private final long bdoNr;
    
    public ResultUpdater( long bdoNr, DataSource dataSource, String table, String colBdoNr, String colMwNr, String colResult, String colReason, String colReasonShort ) {
        this.bdoNr = bdoNr;
        this.dataSource = dataSource;
        // Table and column names are concatenated straight into the SQL, so they must be plain
        // identifiers; only the values are bound as parameters.
        insertQuery = "INSERT INTO "+table+" ("+colBdoNr+","+colMwNr+","+colResult+","+colReason+","+colReasonShort+") VALUES (?,?,?,?,?)";
    }
    
    public boolean addResult( long mwNr, ResultType result, String reason, String reasonShort ) throws SQLException {
        // A reason longer than 256 characters is logged and cut to its first 255 characters, so a
        // 300-character reason stores 255. A reason of exactly 256 characters is stored whole.
        if( reason.length() > 256 ) {
            logger.error( "Reason too long, {} chars in: {}", reason.length(), reason );
            SqlExecutor.executeCmd( dataSource, insertQuery, bdoNr, mwNr, result.value, reason.substring( 0, 255 ), reasonShort );
        }
        else {
            SqlExecutor.executeCmd( dataSource, insertQuery, bdoNr, mwNr, result.value, reason, reasonShort );
        }
        // Returns true in every case; database failures surface only as SQLException.
        return true;
    }

    public void addResultShouldNotCheck( long mwNr, String longReason ) throws SQLException {
        // Writes SHOULD_NOT_CHECK with an empty short reason, and applies no length check to
        // longReason.
        SqlExecutor.executeCmd( dataSource, insertQuery, bdoNr, mwNr, ResultType.SHOULD_NOT_CHECK.value, longReason, "" );
    }
}
