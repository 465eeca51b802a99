package wfis.perla;

import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.view.model.ViewModel;

/**
 * Helper für Importe
 */
public final class ImportHelper {

    /*
     * Logging
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ImportHelper.class);

    private static final String INVALID_KEY_MESSAGE = "Ungültiger Probenkey (%s)";

    private static final String SELECT_EXPORT_DATE = "select date_exp_ausw from perla_probe where prob_nr=?";
    /*
     * Prüft, ob die Probe in PERLA_PROBE existiert.
     */
    private static final String PROBE_EXISTS_PERLA = "select 1 from perla_probe where prob_nr=?";
    /*
     * Prüft, ob die Probe in OFW_PROBE existiert.
     */
    private static final String PROBE_EXISTS_FACHANWENDUNG = "select 1 from ofw_probe where prob_nr=?";


    private ImportHelper() {
    }

    /**
     * Prüft, ob es sich um einen gültigen Probenkey handelt.
     *
     * <p>
     * Bei PERLA-Daten wird außerdem geprüft, ob die in der XDE referenzierten Daten dem letzten Export
     * entsprechen. In der Tabelle PERLA_PROBE ist das letzte Exportdatum beim Datensatz
     * vermerkt (date_exp_ausw). Im Probenkey ist es als letztes Token vorhanden.
     * Das Exportdatum muss übereinstimmen. Bei Erfolg wird die Probennummer in das ViewModel
     * übernommen.
     *
     * @param ctx     ViewContext
     * @param probKey Probenkey
     * @param vm      ViewModel
     * @param row     Zeile der zu prüfenden Probenkeys
     * @param pkColumnName Column mit Probenkeys
     * @return <code>Optional</code> mit Fehlermeldung, <code>Optional.empty()</code>, wenn ok
     * @throws SQLException SQL Fehler
     */
    public static Optional<String> checkInvalidForPerla(final ViewContext ctx, final String probKey, final ViewModel vm,
                                                 final int row, final String pkColumnName) throws SQLException {

        // In PERLA mode the probe number is the second-to-last token; the existence check also
        // writes that number into the model.
        final CheckResult probeCheck = checkProbeKey(ctx, probKey, vm, row, pkColumnName, true);

        if (probeCheck.getErrorMessage().isPresent()) {
            return probeCheck.getErrorMessage();
        }

        // Same "/" split as in checkProbeKey; here only the last token is used, as the export
        // date.
        String[] parts = probKey.split("/");
        final Long probNr = probeCheck.getProbeNr();
        final Optional<Date> expDatumDb = SqlExecutor.selectOptionalValue(ctx, SELECT_EXPORT_DATE, Date.class, probNr);
        final Long expDatum;
        try {
            // The last token is read as epoch milliseconds and must equal Date.getTime() of
            // date_exp_ausw exactly, e.g. a key ending in 1000 matches only a stored value one
            // second after the epoch.
            expDatum = Long.valueOf(parts[parts.length - 1]);
        } catch (NumberFormatException exc) {
            Loggers.logMaskedThrowable(LOGGER, exc);
            return Optional.of(String.format(INVALID_KEY_MESSAGE, probKey));
        }

        if (expDatum != null && !expDatumDb.isEmpty() && expDatum.equals(expDatumDb.get().getTime())) {
            vm.setValueAt(probNr.toString(), row, vm.findColumn(pkColumnName));
            return Optional.empty();
        }
        // Reached when no date is stored or the dates differ; the model cell still holds the
        // number written by checkProbNr.
        if (expDatumDb.isEmpty()) {
            return Optional.of("Auswertung basiert nicht auf letztem Export. Exportdatum der Auswertung ist leer.");
        }
        return Optional.of("Auswertung basiert nicht auf letztem Export."
                + " (Erwartetes Exportdatum: " + XCNFSettings.getDateTimeFormat()
                .format(expDatumDb.get())
                + " Exportdatum der Auswertung: " + XCNFSettings.getDateTimeFormatter()
                .format(Instant.ofEpochMilli(expDatum).atZone(ZoneId.systemDefault())) + ")");
    }


    /**
     * Writes the probe number into the model before the lookup, so the cell changes even when the
     * probe does not exist. The mode selects PERLA_PROBE or OFW_PROBE.
     */
    private static CheckResult checkProbNr(final ViewContext ctx, final Long probNr, final ViewModel vm, final int row,
                                           final String pkColumnName, boolean perla) throws SQLException {
        final String query = perla
                ? PROBE_EXISTS_PERLA
                : PROBE_EXISTS_FACHANWENDUNG;

        vm.setValueAt(probNr.toString(), row, vm.findColumn(pkColumnName));
        final Optional<Integer> selectProbe = SqlExecutor.selectOptionalValue(ctx, query, Integer.class, probNr);
        if (selectProbe.isEmpty()) {
            return CheckResult.of("Probe " + probNr + " existiert nicht");
        }
        return CheckResult.of(probNr);
    }

    private static CheckResult checkProbeKey(final ViewContext ctx, final String probKey, final ViewModel vm,
                                                final int row, final String pkColumnName, boolean perla) throws SQLException {
        // Accepted forms in both modes are "1234" and "x:1234", where the number follows the first
        // colon. With two or more tokens the number is the last token for the Fachanwendung and
        // the second-to-last for PERLA. A non-numeric number token gives the invalid-key message;
        // SQL errors propagate.
        String[] parts = probKey.split("/");
        try {
        if (parts.length < 2) {
            if (parts.length == 1 && parts[0].contains(":")) {
                    // Probenkey ohne Prdcode, aber mit ":"
                    final Long probNr = Long.valueOf(StringUtils.substringAfter(parts[0], ":"));
                    return checkProbNr(ctx, probNr, vm, row, pkColumnName, perla);
            } else if (parts.length == 1) {
                // es wird einfach nur die Probennummer übergeben
                final Long probNr = Long.valueOf(parts[0]);
                return checkProbNr(ctx, probNr, vm, row, pkColumnName, perla);
            }
            // Only reached when the split yields no tokens, e.g. for "/" alone.
            return CheckResult.of(String.format(INVALID_KEY_MESSAGE, probKey));
        }
            /*
                Fachanwendung: prn/1234
                PERLA:         prd/prn/1234/20210101
             */
        int prbNrPos = perla
                    ? parts.length - 2
                    : parts.length - 1;
            final Long probNr = Long.valueOf(parts[prbNrPos]);
            return checkProbNr(ctx, probNr, vm, row, pkColumnName, perla);

        } catch (NumberFormatException exc) {
            Loggers.logMaskedThrowable(LOGGER, exc);
            return CheckResult.of(String.format(INVALID_KEY_MESSAGE, probKey));
        }
    }


    /**
     * Fachanwendung keys are checked only for a numeric probe number that exists in OFW_PROBE; no
     * export date is compared.
     */
    public static Optional<String> checkInvalidForFachanwendung(final ViewContext ctx, final String probKey, final ViewModel vm,
                                                    final int row, final String pkColumnName) throws SQLException {

        return checkProbeKey(ctx, probKey, vm, row, pkColumnName, false).getErrorMessage();
    }

    /*
     * Ergebnis einer Prüfung: entweder eine Fehlermeldung
     * oder die gefundene Probennummer.
     */
    private static final class CheckResult {
        final String errorMessage;
        final Long probeNr;

        private CheckResult(final String errorMessage, final Long probeNr) {
            this.errorMessage = errorMessage;
            this.probeNr = probeNr;
        }

        static CheckResult of(final String errorMessage) {
            return new CheckResult(errorMessage, null);
        }

        static CheckResult of(final Long probeNr) {
            return new CheckResult(null, probeNr);
        }

        Optional<String> getErrorMessage() {
            return Optional.ofNullable(errorMessage);
        }

        Long getProbeNr() {
            return probeNr;
        }
    }
}
