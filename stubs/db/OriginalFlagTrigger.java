// Stand-in for the Oracle database's flag column ORIGINAL (not the maker's code): an H2 trigger that keeps a false flag as NULL, as the project's SQL reads "original is not null" as an original value.
package db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.api.Trigger;

public class OriginalFlagTrigger implements Trigger {

    private int column;

    @Override
    public void init(Connection conn, String schemaName, String triggerName, String tableName, boolean before, int type)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT ORDINAL_POSITION FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA=? AND TABLE_NAME=? AND COLUMN_NAME='ORIGINAL'")) {
            ps.setString(1, schemaName);
            ps.setString(2, tableName);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                column = rs.getInt(1) - 1;
            }
        }
    }

    @Override
    public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
        if (Boolean.FALSE.equals(newRow[column])) {
            newRow[column] = null;
        }
    }
}
