// Stand-in for the xcnf host framework's Exporters (not the maker's code): builds the CSV and Excel exporters.
package xcnf.exportPackage;

import java.nio.file.Path;

import xcnf.core.view.model.ViewModel;

public final class Exporters {
    private Exporters() {
    }

    /** parameterModel (XCNF_EXP_PARAMETER: CSV settings) is not needed for Excel. */
    public static XlsxExport buildXlsxExport(String filePath, ViewModel parameterModel, ExportModelWrapper data) {
        return new XlsxExport(Path.of(filePath), data.model, data.fixedColumns);
    }

    /** The Excel export of the columns of the view's export profile (layoutNr, profile). */
    public static XlsxExport buildXlsxExporter(int layoutNr, String viewName, String profile, String filePath, ViewModel model) {
        return new XlsxExport(Path.of(filePath), model, 0, Exporter.columns(model, viewName, profile, layoutNr));
    }

    public static Exporter buildCsvExporter(int layoutNr, String viewName, String profile, String filePath, ViewModel model) {
        Exporter exporter = new Exporter(Path.of(filePath));
        exporter.setLayoutNr(layoutNr);
        exporter.setViewName(viewName);
        exporter.setProfile(profile);
        exporter.setM(model);
        return exporter;
    }
}
