/*
 * Contract for an object that derives one measured value for a sample. It is configured with
 * handlers, a view context and target fields, then computed, and its result is read back as a
 * MesswertData. In the shown base class, doCalculate wraps calculate with logging, and
 * getUsedMesswertData reports which input values the calculation consumed.
 */
package wfis.parber;

import java.util.Set;

import xcnf.core.context.ViewContext;

public interface MesswertBerechner
{
    void init();

    void setViewContext( ViewContext viewContext );

    boolean shouldCalculate();

    /**
     * doCalculate is the entry point that callers use. calculate holds the actual computation that
     * subclasses supply.
     */
    void doCalculate();
    void calculate();

    void setLogHandler( LogHandler tracker );
    void setKnzHandler( KnzHandler knzHandler );
    void setParamDimHandler( ParamDimHandler paramDimHandler );

    Set<MesswertData> getUsedMesswertData();

    Double getBgr();
    void setBgr(Double targetBg);

    String getComment();

    void setComment(String targetComment);

    void appendComment(String append);

    int getDataSourceNr();

    void setDataSourceNr(int targetDataSourceNr);

    int getDimNr();

    void setDimNr(int targetDimensionNr);

    int getKnzNr();

    void setKnzNr(int targetKnzNr);

    int getMediumNr();

    public void setMediumNr( int targetMediumNr );

    public MesswertData getMesswertData();

    Double getMw();
    /**
     * In the shown base class this turns true on any setMw call, including one with null, so it
     * separates "never computed" from "computed as null".
     */
    boolean isMesswertSet();
    void setMw(Double targetMesswert);

    Double getNgr();
    void setNgr(Double targetNg);

    int getParamNr();
    void setParamNr(int targetPramNr);

    public Integer getPriorityId();
    public void setPriorityId( Integer priorityId );

    public void setProbeData( ProbeData probeData );

    int getPvNr();

    void setPvNr(int targetPvNr);

    int getSignificantDigits();

    void setSignificantDigits(int targetSignificantDigits);

    int getVkNr();

    void setVkNr(int targetVkNr);

    Integer getZyclus();
    void setZyclus( Integer zyclus );

}
