/*
 * Converts a measured value from its dimension into the dimension that Parameter gives for the
 * parameter and medium, and logs each conversion. Messages go to the LogHandler once setLogHandler
 * has set one, otherwise to the class logger at info level.
 */
package wfis.parber;

import ofw.parameterPackage.Dimension;
import ofw.parameterPackage.Parameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;

/**
 * Klasse zur Umrechnung von Parameter-Messwerten in die Default-Dimension.
 *
 */

public class ParamDimHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParamDimHandler.class);
    private LogHandler tracker;
    private final Dimension dimension;
    private final Parameter parameter;

    public ParamDimHandler(ViewContext ctx) {
        dimension = new Dimension(ctx);
        parameter = new Parameter(ctx);
    }

    public void setLogHandler(LogHandler tracker) {
        this.tracker = tracker;
    }

    /**
     * Takes parameter, value and dimension from the measurement; the medium comes from the caller.
     */
    public Double getMwInDefaultDimension(int mediumNr, MesswertData mwData) {
        return getInDefaultDimension(mediumNr, mwData.getParameterNr(), mwData.getMesswert(), mwData.getDimensionNr());
    }

    /**
     * Logs only when source and target dimension differ; a null result from a non-null value is
     * logged as a failed conversion, and the result, possibly null, is returned either way.
     */
    public Double getInDefaultDimension(int mediumNr, int paramNr, Double value, int sourceDim) {
        int targetDim = parameter.getDimension(paramNr, mediumNr);
        Double targetValue = dimension.transformValue(value, sourceDim, targetDim);

        if (sourceDim != targetDim) {
            if ((value != null) && (targetValue == null)) {
                log("    Failed to convert from " + dimension.getName(sourceDim) + " to " + dimension.getName(targetDim));
            } else {
                log("    [" + paramNr + "] " + value + " " + dimension.getName(sourceDim) + " -> " + targetValue + " "
                            + dimension.getName(targetDim));
            }
        }

        return targetValue;
    }

    public String getDimName(int dimNr) {
        return dimension.getName(dimNr);
    }

    public String getParamName(int paramNr) {
        return parameter.getShortName(paramNr);
    }

    public void log(String message) {
        if (tracker == null) {
            LOGGER.info(message);
        } else {
            tracker.log(message);
        }
    }
}
