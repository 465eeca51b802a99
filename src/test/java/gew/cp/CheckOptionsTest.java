/*
 * Checks two things about check options: that options stored with the last run data under key
 * 69001 come back with the defaults of options never registered, and how equalsForChecks compares
 * two option sets.
 */
package gew.cp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.context.XCNFDataSource;

/** The check options: stored with the last run of a folder and compared with the current ones. */
class CheckOptionsTest {

    @Test
    void optionsOfTheLastRunGiveTheDefaultOfAnUnregisteredOption() throws Exception {
        // The started host supplies the data source that the run options are written to and read
        // back from.
        XCNFDataSource ds = TestHost.start().getDataSource();
        LastRunData run = new LastRunData();
        run.setCheckOptions(new CheckOptions());
        LastRunData.storeLastRunOptions(ds, 69001L, run);
        // The stored options have no option "extra", so getOption returns the default 3 passed as
        // its last argument.
        assertEquals(3, LastRunData.loadLastRunOptions(ds, 69001L).getCheckOptions().getOption("extra", Integer.class, 3));
    }

    @Test
    void anInvalidatingOptionMissingInTheOtherOptionsIsAMismatch() {
        CheckOptions current = new CheckOptions();
        // Only the current options register "extra". The freshly built options lack it, so
        // equalsForChecks is expected to return false.
        current.registerOption("extra", "EXTRA", true, 1);
        assertFalse(current.equalsForChecks(new CheckOptions()));
    }
}
