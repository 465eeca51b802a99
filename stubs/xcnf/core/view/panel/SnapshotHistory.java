// Stand-in for the xcnf host framework's SnapshotHistory (not the maker's code): writes a history snapshot of selected rows.
package xcnf.core.view.panel;

import java.util.Date;
import java.util.Set;

public interface SnapshotHistory {
    void hist(ViewPanel viewPanel, int[] selected, String params, Date currentDate, Integer benutzerNr,
            Set<String> recordedKeys, boolean commit) throws Exception;

    /** The remark of the snapshot, asked for before hist (a history that keeps none ignores it). */
    default void setHistBemerkung(String histBemerkung) {
    }
}
