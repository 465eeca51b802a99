/*
 * Declares the contract of an analysis. It is initialised once with an IAnalysisContext. It is
 * then queried, per combination of mstNr, mediumNr, parameterNr, probenartNr, intervalNr and start
 * date, for a date range, for sorted BG and NG values and for numbered statistics. getKeys lists
 * the available keys of one KeySubject.
 */
package gew.ausw;

import com.google.common.collect.Range;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;

import xcnf.core.context.ViewContext;

public interface Analysis {
    ViewContext getViewContext();

    void initAnalysis(IAnalysisContext analysisContext) throws Exception;
    Range<Date> getRange(Long mstNr, Integer mediumNr, Integer parameterNr, Integer probenartNr, Integer intervalNr, Date dateVon);

    Collection<? extends Number> getKeys(KeySubject keySubject) throws Exception;

    SortedSet<Double> getBg(Long mstNr, Integer mediumNr, Integer parameterNr, Integer probenartNr, Integer intervalNr, Date dateVon);

    SortedSet<Double> getNg(Long mstNr, Integer mediumNr, Integer parameterNr, Integer probenartNr, Integer intervalNr, Date dateVon);
    Object getStatistic(Long mstNr, Integer mediumNr, Integer parameterNr, Integer probenartNr, Integer intervalNr, Date dateVon, Integer statisticNr);

    enum KeySubject {
        MESSSTELLE(Long.class),
        MEDIUM(Integer.class),
        PARAMETER(Integer.class),
        PROBENART(Integer.class);

        /**
         * Number subclass that keys of this subject must have: Long for MESSSTELLE, Integer for
         * the other three.
         */
        private final Class<? extends Number> requiredType;

        KeySubject(Class<? extends Number> requiredType) {
            this.requiredType = requiredType;
        }

        public Class<? extends Number> getRequiredType() {
            return requiredType;
        }
    }
}
