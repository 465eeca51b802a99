package wfis.view.column.checker;

/**
 * Checks the status of a water-body assessment of lakes (view OFW_WKA_ST) against its macrophyte/phytobenthos,
 * phytoplankton and fish combined samples.
 */
public final class OfwWkaStStatusChecker extends WKAStatusChecker {

    @Override
    protected LinkInfo[] getOfwProbeLinks() {
        return new LinkInfo[0];
    }

    @Override
    protected LinkInfo[] getGewKombiProbeLinks() {
        return new LinkInfo[] {OFW_PROBE_MUP_ST_LINK, OFW_PROBE_PP_ST_LINK, OFW_PROBE_FISCHE_LINK};
    }
}
