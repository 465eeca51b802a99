/*
 * Resolves the folder names used for data transfers between PERLA and a specialist application,
 * and builds the table tree for the PERLA export. The ViewContext overloads first map the context
 * to a variant through Variants and then delegate to the variant overloads, so both paths give the
 * same name. Only TH and BY have their own folder pairs; every other variant falls back to the
 * fisgequa pair.
 */
package wfis.perla;

import xcnf.core.context.ViewContext;
import xcnf.core.view.xde.export.ExportConfig;

/**
 * Helper für Datentransfers mit PERLA
 */
public final class DataTransfers {

    /**
     * Each variant has a pair of names: the one ending in 2perla is for data going into PERLA, and
     * the one starting with perla2 is for data coming back.
     */
    private static final String FISGEQUA_EXPORT_FOLDER_NAME = "fisgequa2perla";
    private static final String PERLA_EXPORT_FOLDER_NAME_FISGEQUA = "perla2fisgequa";
    private static final String LIMNO_EXPORT_FOLDER_NAME = "limno2perla";
    private static final String PERLA_EXPORT_FOLDER_NAME_LIMNO = "perla2limno";
    private static final String FISGEW_EXPORT_FOLDER_NAME = "fisgew2perla";
    private static final String PERLA_EXPORT_FOLDER_NAME_FISGEW = "perla2fisgew";

    private DataTransfers() {
        // keine Instanziierung
    }

    public static String getPerlaExportFolderFor(final ViewContext viewContext) {
        return getPerlaExportFolderFor(Variants.getVariantFor(viewContext));
    }

    /**
     * Gives the folder for data leaving PERLA; a null variant makes the switch throw
     * NullPointerException.
     */
    public static String getPerlaExportFolderFor(final Variants.Variant variant) {
        switch (variant) {
            case TH:
                return PERLA_EXPORT_FOLDER_NAME_FISGEW;
            case BY:
                return PERLA_EXPORT_FOLDER_NAME_LIMNO;
            default:
                return PERLA_EXPORT_FOLDER_NAME_FISGEQUA;
        }
    }

    public static String getFisExportFolderFor(final ViewContext viewContext) {
        return getFisExportFolderFor(Variants.getVariantFor(viewContext));
    }

    public static String getFisExportFolderFor(final Variants.Variant variant) {
        switch (variant) {
            case TH:
                return FISGEW_EXPORT_FOLDER_NAME;
            case BY:
                return LIMNO_EXPORT_FOLDER_NAME;
            default:
                return FISGEQUA_EXPORT_FOLDER_NAME;
        }
    }

    /**
     * Erstellt die Konfiguration für PERLA-Exports mit den verknüpften
     * Tabellen für Aufträge, Probenahmestellen, Messstellen, Bearbeiter
     * und Datenquellen.
     */
    public static ExportConfig createExportConfig() {
        // Resulting tree: PERLA_EXPORT_2PERLA links PERLA_AUFTRAG (which links PERLA_PNST, which
        // links PERLA_MST), PERLA_BEARBEITER and PERLA_DATENQUELLE.
        final ExportConfig exportConfig = new ExportConfig("PERLA_EXPORT_2PERLA", new String[0]);

        final ExportConfig perlaAuftragExportConfig = new ExportConfig("PERLA_AUFTRAG", new String[0]);
        final ExportConfig perlaPnstExportConfig = new ExportConfig("PERLA_PNST", new String[0]);
        perlaPnstExportConfig.addLinks(new ExportConfig("PERLA_MST", new String[0]));
        perlaAuftragExportConfig.addLinks(perlaPnstExportConfig);
        exportConfig.addLinks(perlaAuftragExportConfig,
                new ExportConfig("PERLA_BEARBEITER", new String[0]),
                new ExportConfig("PERLA_DATENQUELLE", new String[0]));

        return exportConfig;
    }
}
