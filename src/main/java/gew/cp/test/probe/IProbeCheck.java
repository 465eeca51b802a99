package gew.cp.test.probe;

import gew.cp.CpCheckModifier;
import gew.cp.loader.MwDesc;
import gew.cp.loader.ParameterLoader;
import gew.cp.loader.ProbeData;
import gew.cp.test.CheckType;
import gew.cp.test.IGenericCheckResult;

import java.util.List;

/**
 * A check that looks at a whole probe rather than one table row.
 */
public interface IProbeCheck
{
    /**
     * @return the intended check type for this check
     */
    CheckType getCheckType();

    /**
     * Check a probe by custom code
     * @param thisMesswert the measured value the check is run for
     * @param probeData the data of the probe
     * @return a {@code IGenericCheckResult} for the check of this probe
     */
    IGenericCheckResult checkProbe(MwDesc thisMesswert, ProbeData probeData);
    
    /**
     * Parameters whose values the check reads.
     */
    List<ParameterLoader.Parameter> getRelevantFor();
    
    /**
     * Implementations pass themselves so that the modifier overload for their own type is chosen.
     */
    IGenericCheckResult modifyResultFor(CpCheckModifier checkModifier, MwDesc mwDesc, IGenericCheckResult originalResult);

}
