package garvenor.dt.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import wfis.TestHost;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.ViewPanel;

/** J10: the form offers a row per day of the pattern in the hydrological year; a value typed in one is stored. */
class GewMesswertMengeFormModelTest {

    @Test
    void formRowsForPatternDaysStoreTypedValue() throws Exception {
        TestHost.jdbc().update("insert into GEW_MST (MST_NR, NAME) values (100601, 'J10 Pegel')");
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100601, 'J10 Pegel')");
        TestHost.jdbc().update("insert into GEW_DEFAULT_DIMENSION values (1, 1637, 5)");
        TestHost.jdbc().update("insert into GEW_MESSREIHE (MESSREIHEN_NR, MST_NR, PARAMETER_NR, DIMENSION_NR, MESSTYP_NR,"
                + " MEDIUM_NR) values (100601, 100601, 1637, 5, 10, 1)");
        TestHost.jdbc().update("insert into GEW_MESSWERT_MENGE (MESSREIHEN_NR, DATUM, MESSWERT, MW_HERKUNFT_NR)"
                + " values (100601, date '2019-12-01', 7.5, 6)");
        for (String[] c : new String[][] {{"year", "2020"}, {"datePattern", "1."}, {"mst", "J10 Pegel"}, {"mstNr", "100601"}}) {
            TestHost.jdbc().update("insert into XCNF_SELECT_CRITERIA (VIEW_NAME, CRITERIA_NAME, CRITERIA_VALUE, IS_ENABLED)"
                    + " values ('GEW_MESSWERT_MENGE_FORM', ?, ?, 1)", "form." + c[0], c[1]);
        }
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            TestHost.button(form, "Auswahl...").doClick();
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            assertEquals(12, m.getRowCount()); // 1 Nov 2019 .. 1 Oct 2020; 1 Dec has its value, the others are form rows
            assertEquals(11, IntStream.range(0, 12).filter(m::isFormRow).count());
            int nov = IntStream.range(0, 12).filter(r -> m.getValueAt(r, m.findColumn("DATUM")).toString()
                    .startsWith("Fri Nov 01")).findFirst().getAsInt();
            assertTrue(m.isFormRow(nov));
            m.setValueAt(3.25, nov, m.findColumn("MESSWERT"));
            TestHost.button(form, "Speichern").doClick();
        });
        assertEquals(List.of("2019-11-01 00:00:00:3.25", "2019-12-01 00:00:00:7.5"), TestHost.jdbc().queryForList(
                "select formatdatetime(DATUM, 'yyyy-MM-dd HH:mm:ss') || ':' || MESSWERT from GEW_MESSWERT_MENGE"
                + " where MESSREIHEN_NR=100601 order by DATUM", String.class));
    }

    /** The view's validator (GewMesswertMengeValidator) refuses a value on a day after today. */
    @Test
    void valueOnFutureDayIsRefused() throws Exception {
        TestHost.jdbc().update("insert into M_GEW_MST (MST_NR, TOP_NAME) values (100602, 'J10 Zukunft')");
        TestHost.jdbc().update("insert into GEW_MST_ALIAS (MST_NR, ALIAS_NR, ALIAS) values (100602, 0, 'J10-Z')");
        TestHost.jdbc().update("insert into GEW_DEFAULT_DIMENSION values (1, 100603, 5)");
        int year = java.time.Year.now().getValue() + 2;
        TestHost.onEdt(() -> {
            ViewPanel form = ViewFrameGenerator.generator(TestHost.start()).viewName("GEW_MESSWERT_MENGE_FORM")
                    .generateViewFrame().getViewPanel();
            GewMesswertMengeFormSelectorValue v = (GewMesswertMengeFormSelectorValue) form.getViewModel()
                    .getAllSelectorDescs()[0].getSelectValue();
            v.year = year;
            v.datePattern = "1.";
            v.parameterKeyList = 100603;
            v.yearEnabled = v.datePatternEnabled = v.parameterKeyListEnabled = true;
            v.zaehlnummer = "J10-Z";
            v.zaehlnummerEnabled = true;
            form.getViewModel().refresh(null);
            GewMesswertMengeFormModel m = (GewMesswertMengeFormModel) form.getViewModel();
            assertEquals(12, m.getRowCount());
            m.setValueAt(1.5, 0, m.findColumn("MESSWERT"));
            TestHost.button(form, "Speichern").doClick();
        });
        assertEquals(0, TestHost.jdbc().queryForObject("select count(*) from GEW_MESSWERT_MENGE M join GEW_MESSREIHE K"
                + " on K.MESSREIHEN_NR=M.MESSREIHEN_NR where K.MST_NR=100602", Integer.class));
    }
}
