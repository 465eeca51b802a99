/*
 * Collects the measurements of one probe, keyed by parameter number, from whatever rows the model
 * of a MesswertLoader currently holds.
 */
package gew.cp.loader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Enthält Informationen über eine bestimmte Probe.
 *
 */
public final class ProbeData {

    private final long probeNr;

    /**
     * Keeps the order of first insertion; a later row with the same parameter replaces the value
     * but not its position.
     */
    private final Map<Integer, MwDesc> messwertMap = new LinkedHashMap<>();

    public ProbeData(long probeNr) {
        this.probeNr = probeNr;
    }

    public void loadFromModel(MesswertLoader loader) {
        final int rows = loader.getModel().getRowCount();
        for (int row = 0; row < rows; row++) {
            final MwDesc mwDesc = loader.loadCheckMesswert(row);
            if (mwDesc != null) {
                messwertMap.put(mwDesc.getParameterNr(), mwDesc);
            }
        }
    }

    public long getProbeNr() {
        return probeNr;
    }

    public MwDesc getMw(int paramNr) {
        return messwertMap.get(paramNr);
    }
}
