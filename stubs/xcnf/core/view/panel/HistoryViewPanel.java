// Stand-in for the xcnf host framework's HistoryViewPanel (not the maker's code): a panel told after a history snapshot.
package xcnf.core.view.panel;

import java.sql.SQLException;
import java.util.Date;

public interface HistoryViewPanel {
    void afterHist(SnapshotHistory snapshotHistory, Date currentDate, Integer benutzerNr, String bem) throws SQLException;
}
