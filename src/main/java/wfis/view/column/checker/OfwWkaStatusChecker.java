package wfis.view.column.checker;

/**
 * Checks the status of a water-body assessment of running waters (view OFW_WKA) against its macrozoobenthos samples
 * and its macrophyte/phytobenthos, phytoplankton and fish combined samples.
 */
public final class OfwWkaStatusChecker extends WKAStatusChecker {

    @Override
    protected LinkInfo[] getOfwProbeLinks() {
        return new LinkInfo[] {OFW_PROBE_MZB_S_LINK, OFW_PROBE_MZB_D_LINK, OFW_PROBE_MZB_V_LINK};
    }

    @Override
    protected LinkInfo[] getGewKombiProbeLinks() {
        return new LinkInfo[] {OFW_PROBE_MUP_LINK, OFW_PROBE_PP_LINK, OFW_PROBE_FISCHE_LINK};
    }
}
