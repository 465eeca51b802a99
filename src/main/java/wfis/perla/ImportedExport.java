package wfis.perla;

import java.util.Optional;

/**
 *  Informationen über den importierten Export und die importierte PERLA-Version des XDE-Files.
 */
public final class ImportedExport {

    private final Long importedExportNr;
    private final String importedPerlaVersion;
    private final boolean exportWasPresent;
    private final boolean perlaDataInXdePresent;

    /**
     * Instances are immutable; absent values surface as empty Optionals through the getters.
     */
    private ImportedExport(final String importedExportNr, final String importedPerlaVersion,
                           final boolean exportWasPresent, final boolean perlaDataInXdePresent) {
        // The export number arrives as text. Null stays absent, and a non-numeric value makes the
        // factory throw NumberFormatException.
        this.importedExportNr = importedExportNr == null
                                        ? null
                                        : Long.valueOf(importedExportNr);
        this.exportWasPresent = exportWasPresent;
        this.importedPerlaVersion = importedPerlaVersion;
        this.perlaDataInXdePresent = perlaDataInXdePresent;
    }

    /**
     *
     * @param importedExportNr Exportnummer des importierten XDE-Files
     * @param importedPerlaVersion PERLA-Version des importierten XDE-Files
     * @param exportWasPresent ein Export war vorhanden
     * @param perlaDataInXdePresent das XDE-File enthält PERLA-Daten
     * @return für die XDE-Datei relevante Informationen.
     */
    public static ImportedExport of(final String importedExportNr, final String importedPerlaVersion,
                                    final boolean exportWasPresent, final boolean perlaDataInXdePresent) {
        return new ImportedExport(importedExportNr, importedPerlaVersion, exportWasPresent, perlaDataInXdePresent);
    }

    /**
     * @return <code>ImportedExport</code> ohne Werte für einen abgebrochenen Export.
     */
    public static ImportedExport abortedExport() {
        // An aborted export carries no number or version and reports neither a present export nor
        // PERLA data.
        return new ImportedExport(null, null, false, false);
    }

    public Optional<Long> getImportedExportNr() {
        return Optional.ofNullable(importedExportNr);
    }

    public Optional<String> getImportedPerlaVersion() {
        return Optional.ofNullable(importedPerlaVersion);
    }

    public boolean exportWasPresent() {
        return exportWasPresent;
    }

    public boolean xdeContainsPerlaData() {
        return perlaDataInXdePresent;
    }
}
