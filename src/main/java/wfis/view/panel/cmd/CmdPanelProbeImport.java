package wfis.view.panel.cmd;

/**
 * "Daten übernehmen" of the imported PERLA samples (view PERLA_PROBE_IMPORT) into the FIS tables.
 */
public final class CmdPanelProbeImport extends AbstractCmdPanelProbeImport {

    private static final long serialVersionUID = 1L;

    @Override
    protected PerlaDataImportHelper createImportHelper() {
        return new FisPerlaDataImportHelper();
    }
}
