/*
 * Builds the print layout for macrozoobenthos results as a flat, ordered sequence of layout items:
 * page breaks, sections with column counts, blocks, lines, separators, labels and fields bound by
 * string to result column names. Two such sequences are built as instance fields during
 * construction, and a third field picks one of them by the configured system type. The constructor
 * then sets inherited page and style settings and filters the picked sequence with makeItemList,
 * where MarkerItemParams entries switch the current group and are themselves dropped. It puts the
 * caller's headline into the fifth kept slot and hands the result to PrintMask through
 * myPageItems. Entry order is print order, so moving an entry moves it on the page.
 */
package was.bio.pdf;

import java.awt.Color;

import wfis.pdf.form.Form;
import wfis.pdf.form.FormSeparator;
import wfis.pdf.form.FormUnderline;
import wfis.pdf.form.HeadlineItemParams;
import wfis.pdf.form.IItemParams;
import wfis.pdf.form.LabelItemParams;
import wfis.pdf.form.MarkerItemParams;
import wfis.pdf.form.MaskFieldParams;
import wfis.pdf.form.MaskItemParams;
import wfis.pdf.form.MaskJaNeinParams;
import wfis.pdf.form.NewBlock;
import wfis.pdf.form.NewLine;
import wfis.pdf.form.NewPage;
import wfis.pdf.form.NewSection;
import wfis.pdf.form.print.PrintMask;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;

/**
 * Druckmaske der Ergebnisse (Makrozoobenthos).
 */
public final class ResultMzb extends PrintMask {
  /**
   * Shared first argument of every NewPage entry in both lists, so all page breaks of this mask
   * get the same value from one place.
   */
  private static final int UL = 1;
  /**
   * Filtered list for this instance, built once in the constructor by makeItemList as a new array
   * per instance. Its fifth entry is replaced by the headline before the array is handed on as
   * myPageItems.
   */
  private IItemParams[] pageItems;
  /**
   * Layout picked when the system type is FAQHYD. It starts with a page holding a four-column
   * summary of calculated versus expert classes, the Saprobie and Versauerung blocks and
   * SW_VERSION. Then come one page each for degradation NWB, HMWB by the LAWA method and HMWB by
   * the type-change method. It contains only markers 0 and 1, and FAQHYD requests both groups, so
   * makeItemList keeps every non-marker entry. Because a marker sits at index 4, the fifth kept
   * item is the NewLine after it, and that is the slot the constructor overwrites with the
   * headline. Each NewSection pairs a column count with a string of as many numbers.
   */
  private final IItemParams[] faqhydItems = {
    new NewPage(UL, "1", 20),
    new NewSection(4, "0.6 1.0 0.1 1.0"),
    new NewBlock(),
    new NewLine(),
    new MarkerItemParams(0), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Saprobie", 'r'),
    new MaskFieldParams(this, "KLASSE_TYP", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "KLASSE_EXPERT", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "EXPERT_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Versauerung", 'r'),
    new MaskFieldParams(this, "S_KLASSE_AQEM", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "S_KLASSE_AQEM_EXPERT", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "S_KLASSE_AQEM_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Allg. Degradation Zustand / Potential", 'r'),
    new MaskFieldParams(this, "ZK_DEGRADATION_GES", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "ZK_DEGRADATION_EXPERTE", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "ZK_DEGRADATION_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new MarkerItemParams(0),
    new NewLine(),
    new MaskItemParams(this, "ZK_GES", 1),
    new NewLine(),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Saprobie", 4),
    new NewLine(),
    new FormSeparator(2, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("DIN-WRRL"),
        new LabelItemParams(""),                      new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Sapr.-Index", 'r'), new MaskFieldParams(this, "SAP_INDEX", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Güteklasse LAWA", 'r'), new MaskFieldParams(this, "KLASSE", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Streuungsmaß", 'r'), new MaskFieldParams(this, "STR_MASS", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Anzahl Taxa", 'r'), new MaskFieldParams(this, "ANZAHL_TAXA_DIN", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Abundanz-Summe", 'r'), new MaskFieldParams(this, "ABD_SUM_DIN", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Saprobie gesichert", 'r'), new MaskJaNeinParams(this, "SAP_SICHER", 150), new LabelItemParams(""), new LabelItemParams(""),
    new NewSection(3, "1.0 1.0 1.52"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Versauerung", 9), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new MaskItemParams(this, "ANTEIL_VZ_AQEM", 1), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Versauerung sicher (WRRL)", 'r'), new MaskJaNeinParams(this, "VERSAUERUNG_SICHER", 108), new NewLine(),
    new LabelItemParams("", 7), //Abstand
    new NewSection(3, "1.0 1.0 1.52"),
    new NewBlock(),
    new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new MaskItemParams(this, "SW_VERSION", 1), //Version des Bewertungsverfahrens
    new LabelItemParams("", 7), //Abstand
    new NewLine(),
    //neue Seite
    new NewPage(UL, "1", 20),
    new NewSection(9, "1.0 1.0 0.02 0.6 0.06 1.0 1.0 0.02 0.6"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Allg. Degradation NWB", 9), new NewLine(),
    new NewLine(),
    new NewLine(),
    new LabelItemParams("Zusammensetzung", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPT_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "EPT_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("Vielfalt/Diversität", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "EPTCBO_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPTCBO_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "EPTCBO_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "TRICHOPTERA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "TRICHOPTERA_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "TRICHOPTERA_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ANZAHL_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ANZAHL_EPT_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "ANZAHL_EPT_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("Toleranz", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "FAUNA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "FAUNA_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "FAUNA_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "FAUNA_INDEX_TYP", 5), new NewLine(),
    new NewLine(),
    new LabelItemParams("Fauna-Index sicher", 'r'), new MaskJaNeinParams(this, "FAUNA_INDEX_SICHER", 60), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ABD_SUM_AD", 5), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ANZAHL_FI_TAXA", 2), new MaskFieldParams(this, "HINWEIS_FI_INDTAXA", 3),
    new NewLine(),
    new NewLine(), //Neozoenbereich
    new MaskItemParams(this, "NEOZOEN_ANTEIL", 2),  new MaskFieldParams(this, "HINWEIS_ALIEN", 3),
    new NewLine(),
    new NewLine(),
    //Ende Neozoenbereich
    new MaskItemParams(this, "POTAMON_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "POTAMON_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "POTAMON_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("PTI sicher", 'r'), new MaskJaNeinParams(this, "PTI_SICHER", 60), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ANZAHL_TAXA_AD", 5), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "SEEAUSFLUSS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "SEEAUSFLUSS_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "SEEAUSFLUSS_K", 1), new NewLine(),
     new NewLine(),
    new LabelItemParams("Funktionen", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HYPORHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HYPORHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HYPORHITHRAL_K", 1), new NewLine(),
     new NewLine(),
    new MaskItemParams(this, "EPIRHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPIRHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "EPIRHITHRAL_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "METARHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "METARHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "METARHITHRAL_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "RHEOINDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "RHEOINDEX_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "RHEOINDEX_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "RHITHRON_TYPIE_INDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "RHITHRON_TYPIE_INDEX_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "RHITHRON_TYPIE_INDEX_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "PHYTAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "PHYTAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "PHYTAL_BESIEDLER_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "LITORAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "LITORAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "LITORAL_BESIEDLER_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "R_DOMINANZ", 5), new NewLine(),
    new NewLine(),
    new LabelItemParams("Ergebnis", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Score", 1), new LabelItemParams("Klasse", 3),
    new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ZK_DEGRADATION_S", 1), new LabelItemParams(""), new MaskFieldParams(this, "ZK_DEGRADATION", 3),
    new NewLine(),
    new NewLine(),
    new NewPage(UL, "1", 20),
    new NewSection(9, "1.0 1.0 0.02 0.6 0.06 1.0 1.0 0.02 0.6"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Allg. Degradation HMWB (LAWA-Verfahren)", 9), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams("Nutzung HMWB", 'r'), new MaskFieldParams(this, "NUTZUNG_HMWB_NR_AUSW", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("Zusammensetzung", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_EPT_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_EPT_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("Vielfalt/Diversität", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_EPTCBO_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_EPTCBO_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_EPTCBO_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_TRICHOPTERA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_TRICHOPTERA_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_TRICHOPTERA_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_ANZAHL_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_ANZAHL_EPT_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_ANZAHL_EPT_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("Toleranz", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_FAUNA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_FAUNA_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_FAUNA_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_FAUNA_INDEX_TYP", 5), new NewLine(),
    new NewLine(),
    new LabelItemParams("Fauna-Index sicher", 'r'),  new MaskJaNeinParams(this, "HMWB_FAUNA_INDEX_SICHER", 60), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_ABD_SUM_AD", 5), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_ANZAHL_FI_TAXA", 2), new MaskFieldParams(this, "HMWB_HINWEIS_FI_INDTAXA", 3),
    new NewLine(),
    new NewLine(), //Neozoenbereich
    new MaskItemParams(this, "HMWB_NEOZOEN_ANTEIL", 2),  new MaskFieldParams(this, "HINWEIS_ALIEN", 3),
    new NewLine(),
    new NewLine(),
    //Ende Neozoenbereich
    new MaskItemParams(this, "HMWB_POTAMON_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_POTAMON_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_POTAMON_K", 1), new NewLine(),
    new NewLine(),
    new LabelItemParams("PTI sicher", 'r'), new MaskJaNeinParams(this, "HMWB_PTI_SICHER", 60), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_ANZAHL_TAXA_AD", 5), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_SEEAUSFLUSS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_SEEAUSFLUSS_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_SEEAUSFLUSS_K", 1), new NewLine(),
     new NewLine(),
    new LabelItemParams("Funktionen", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 2), new LabelItemParams("Klasse", 2), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_HYPORHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_HYPORHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_HYPORHITHRAL_K", 1), new NewLine(),
     new NewLine(),
    new MaskItemParams(this, "HMWB_EPIRHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_EPIRHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_EPIRHITHRAL_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_METARHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_METARHITHRAL_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_METARHITHRAL_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_RHEOINDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_RHEOINDEX_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_RHEOINDEX_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_RHITHRON_TYPIE_INDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_RHITHRON_TYPIE_INDEX_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_RHITHRON_TYPIE_INDEX_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_PHYTAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_PHYTAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_PHYTAL_BESIEDLER_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_LITORAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HMWB_LITORAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskFieldParams(this, "HMWB_LITORAL_BESIEDLER_K", 1), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "HMWB_R_DOMINANZ", 5), new NewLine(),
    new NewLine(),
    new LabelItemParams("Ergebnis", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Score", 1), new LabelItemParams("Klasse", 3),
    new NewLine(),
    new NewLine(),
    new LabelItemParams("Degradation HMWB/Potential", 'r'),
    new MaskFieldParams(this, "HMWB_ZK_DEGRADATION_S", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "HMWB_ZK_DEGRADATION", 3),
    new NewLine(),
    new NewLine(),
    new NewPage(UL, "1", 20),
    new MarkerItemParams(1),
    new NewSection(9, "1.0 1.0 0.02 0.6 0.06 1.0 1.0 0.02 0.6"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Allg. Degradation HMWB (Bayrisches Verfahren: Typwechsel)", 9), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new MaskItemParams(this, "ALT_WRRL_TYP_NR_MST", 5), new NewLine(), //Typ fuer Bezeichnungen Formblatt
    new NewLine(),
    new LabelItemParams("Zusammensetzung", 5),
    new LabelItemParams("Vielfalt/Diversität", 4),
    new NewLine(),
    new FormUnderline(4, 1, Form.COLOR.darker()), new LabelItemParams(""),
    new FormUnderline(4, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 3), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score"), new NewLine(),
    new MaskItemParams(this, "ALT_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_EPT_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_EPTCBO_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_EPTCBO_S", 1), new NewLine(),
    new LabelItemParams("", 5),
    new MaskItemParams(this, "ALT_TRICHOPTERA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_TRICHOPTERA_S", 1), new NewLine(),
    new LabelItemParams("", 5),
    new MaskItemParams(this, "ALT_ANZAHL_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_ANZAHL_EPT_S", 1), new NewLine(),
    new LabelItemParams("Toleranz", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 6), new NewLine(),
    new MaskItemParams(this, "ALT_FAUNA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_FAUNA_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_DEG_WRRL_TYP_NR", 3), new NewLine(),
    new MaskItemParams(this, "ALT_POTAMON_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_POTAMON_S", 1), new LabelItemParams(""),
      new LabelItemParams("Fauna-Index sicher", 'r'), new MaskJaNeinParams(this, "ALT_FAUNA_INDEX_SICHER", 60), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new MaskItemParams(this, "ALT_SEEAUSFLUSS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_SEEAUSFLUSS_S", 1), new LabelItemParams(""),
    new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new LabelItemParams("Funktionen", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 3), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score"), new NewLine(),
    new MaskItemParams(this, "ALT_EPIRHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_EPIRHITHRAL_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_RK_VERHAELTNIS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_RK_VERHAELTNIS_S", 1), new NewLine(),
    new MaskItemParams(this, "ALT_METARHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_METARHITHRAL_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_HYPORHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_HYPORHITHRAL_S", 1), new NewLine(),
    new MaskItemParams(this, "ALT_PHYTAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_PHYTAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_LITORAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_LITORAL_BESIEDLER_S", 1), new NewLine(),
    new MaskItemParams(this, "ALT_RHEOINDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_RHEOINDEX_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "ALT_RHITHRON_TYPIE_INDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ALT_RHITHRON_TYPIE_INDEX_S", 1), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new LabelItemParams("Zusatzinformationen/Hinweise", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new NewLine(),
    new MaskItemParams(this, "ALT_AD_NEOZOEN_ANTEIL", 1), new NewLine(), //unter Zusatzinformationen/Hinweise
    new FormSeparator(6, Form.COLOR),
    new LabelItemParams("Ergebnis", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Score", 1), new LabelItemParams("Klasse", 3),
    new NewLine(),
    new NewLine(),
    new LabelItemParams("Potentialklasse"),
    new MaskFieldParams(this, "ALT_ZK_DEGRADATION_S", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "ALT_ZK_DEGRADATION", 3),
    new LabelItemParams(""),
    new NewLine(),
  };

  /**
   * Layout used for every system type other than FAQHYD. Entries before the first marker belong to
   * the group in id[0] and always survive, which places the null placeholder at index 4 of the
   * result. Marker 1 opens the rows for ALT_ columns (type number, degradation potential with its
   * expert fields, ALT_ZK_GES), which are kept only if id contains 1. Marker 2 guards one blank
   * label. With the markers 0 and 1 that follow it, FISGEW (id {2}) ends that header row with a
   * blank label instead of "Experteneinschätzung", while GEQUA (id {0}) drops both and leaves
   * three entries.
   */
  private final IItemParams[] items = {
    new NewPage(UL, "1", 20),
    // Bewertung nach der deutschen Industrienorm (WRRL)
    new NewSection(4, "0.6 1.0 0.1 1.0"),
    new NewBlock(),
    new NewLine(),
    // Platzhalter fuer die Ueberschrift, wird im Konstruktor gesetzt
    null, new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new MarkerItemParams(1),
    new NewLine(),
    new MaskItemParams(this, "ALT_WRRL_TYP_NR", 1),
    new MaskItemParams(this, "", 2),
    new MarkerItemParams(0),
    new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Saprobie", 'r'),
    new MaskFieldParams(this, "KLASSE_TYP", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "KLASSE_EXPERT", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "EXPERT_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Versauerung", 'r'),
    new MaskFieldParams(this, "S_KLASSE_AQEM", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "S_KLASSE_AQEM_EXPERT", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "S_KLASSE_AQEM_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Degradation Zustand", 'r'),
    new MaskFieldParams(this, "ZK_DEGRADATION", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "ZK_DEGRADATION_EXPERTE", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "ZK_DEGRADATION_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("berechnet"),
    new LabelItemParams(""),
    new MarkerItemParams(2),
    new LabelItemParams(""),
    new MarkerItemParams(0),
    new MarkerItemParams(1),
    new LabelItemParams("Experteneinschätzung"), new NewLine(),
    new LabelItemParams("Degradation Potential", 'r'),
    new MaskFieldParams(this, "ALT_ZK_DEGRADATION", 1),
    new LabelItemParams(""),
    new MaskFieldParams(this, "ALT_ZK_DEGRADATION_EXPERTE", 1), new NewLine(),
    new LabelItemParams("Begründung", 'r'),
    new MaskFieldParams(this, "ALT_ZK_DEGRADATION_BEGR", 3),
    new FormSeparator(6, Form.COLOR),
    new MarkerItemParams(0),
    new NewLine(),
    new MaskItemParams(this, "ZK_GES", 1),
    new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new MarkerItemParams(1),
    new NewLine(),
    new MaskItemParams(this, "ALT_ZK_GES", 1),
    new MarkerItemParams(0),
    new NewLine(),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Saprobie", 4),
    new NewLine(),
    new FormSeparator(2, Form.COLOR),
    new NewLine(),
    new LabelItemParams(""), new LabelItemParams("DIN-WRRL"),
        new LabelItemParams(""),                      new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Sapr.-Index", 'r'), new MaskFieldParams(this, "SAP_INDEX", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Güteklasse LAWA", 'r'), new MaskFieldParams(this, "KLASSE", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Streuungsmaß", 'r'), new MaskFieldParams(this, "STR_MASS", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Anzahl Taxa", 'r'), new MaskFieldParams(this, "ANZAHL_TAXA_DIN", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Abundanz-Summe", 'r'), new MaskFieldParams(this, "ABD_SUM_DIN", 1), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Saprobie gesichert", 'r'), new MaskJaNeinParams(this, "SAP_SICHER", 150), new LabelItemParams(""), new LabelItemParams(""),
    new NewSection(3, "1.0 1.0 1.52"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Versauerung", 9), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new MaskItemParams(this, "ANTEIL_VZ_AQEM", 1), new LabelItemParams(""), new NewLine(),
    new LabelItemParams("Versauerung sicher (WRRL)", 'r'), new MaskJaNeinParams(this, "VERSAUERUNG_SICHER", 108), new LabelItemParams(""),
    new NewPage(UL, "1", 20), //neue Seite
    //Bewertung nach dem Verfahren der Länderarbeitsgemeinschaft Wasser (WRRL)
    new NewSection(9, "1.0 1.0 0.02 0.6 0.06 1.0 1.0 0.02 0.6"),
    new NewBlock(),
    new NewLine(),
    new HeadlineItemParams("Degradation Zustand", 9), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new NewLine(),
    new LabelItemParams("Zusammensetzung", 5),
    new LabelItemParams("Vielfalt/Diversität", 4),
    new NewLine(),
    new FormUnderline(4, 1, Form.COLOR.darker()), new LabelItemParams(""),
    new FormUnderline(4, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 3), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score"), new NewLine(),
    new MaskItemParams(this, "EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPT_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "EPTCBO_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPTCBO_S", 1), new NewLine(),
    new LabelItemParams("", 5),
    new MaskItemParams(this, "TRICHOPTERA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "TRICHOPTERA_S", 1), new NewLine(),
    new LabelItemParams("", 5),
    new MaskItemParams(this, "ANZAHL_EPT_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "ANZAHL_EPT_S", 1), new NewLine(),
    new LabelItemParams("Toleranz", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 6), new NewLine(),
    new MaskItemParams(this, "FAUNA_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "FAUNA_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "DEG_WRRL_TYP_NR", 3), new NewLine(),
    new MaskItemParams(this, "POTAMON_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "POTAMON_S", 1), new LabelItemParams(""),
      new LabelItemParams("Fauna-Index sicher", 'r'), new MaskJaNeinParams(this, "FAUNA_INDEX_SICHER", 60), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new MaskItemParams(this, "SEEAUSFLUSS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "SEEAUSFLUSS_S", 1), new LabelItemParams(""),
      new LabelItemParams("spot sample", 'r'), new MaskJaNeinParams(this, "SPOT_SAMPLE", 60), new LabelItemParams(""), new LabelItemParams(""), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new LabelItemParams("Funktionen", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 3), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score"), new NewLine(),
    new MaskItemParams(this, "EPIRHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "EPIRHITHRAL_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "RK_VERHAELTNIS_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "RK_VERHAELTNIS_S", 1), new NewLine(),
    new MaskItemParams(this, "METARHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "METARHITHRAL_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "HYPORHITHRAL_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "HYPORHITHRAL_S", 1), new NewLine(),
    new MaskItemParams(this, "PHYTAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "PHYTAL_BESIEDLER_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "LITORAL_BESIEDLER_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "LITORAL_BESIEDLER_S", 1), new NewLine(),
    new MaskItemParams(this, "RHEOINDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "RHEOINDEX_S", 1), new LabelItemParams(""),
      new MaskItemParams(this, "RHITHRON_TYPIE_INDEX_E", 1), new LabelItemParams(""), new MaskFieldParams(this, "RHITHRON_TYPIE_INDEX_S", 1), new NewLine(),
    new FormSeparator(6, Form.COLOR),
    new LabelItemParams("Ergebnis", 9), new NewLine(),
    new FormUnderline(9, 1, Form.COLOR.darker()), new NewLine(),
    new LabelItemParams(""), new LabelItemParams("Ergebnis", 2), new LabelItemParams("Score", 6), new NewLine(),
    new MaskItemParams(this, "ZK_DEGRADATION", 1), new LabelItemParams(""), new MaskFieldParams(this, "ZK_DEGRADATION_S", 1), new LabelItemParams("", 5),
    new NewLine(),
    new MaskItemParams(this, "ZK_DEGRADATION_EXPERTE", 1),
  };

  /**
   * Chosen once per instance from the system type. Java runs instance field initializers in the
   * order they are written, so this declaration must stay below faqhydItems and items. Above them
   * it would read null, and the for-each in makeItemList would throw NullPointerException. The
   * constructor reads the system type again for its switch, and the two reads must agree so that
   * the requested groups match the picked list.
   */
  private final IItemParams[] localResultMzb_myItems = (XCNFSettings.getInstance().getSystemType() ==
                    Global.SystemType.FAQHYD
                    ? faqhydItems
                    : items);

  /**
   * hl becomes the page headline and sysId the bottom-left text. This body runs after all field
   * initializers, so both item lists, with their MaskFieldParams bound to this instance, already
   * exist here.
   */
  public ResultMzb(String hl, String sysId) {
    // Clears the inherited odd and even header item fields; this mask supplies its content only
    // through myPageItems.
    myOddHeaderItems = null;
    myEvenHeaderItems = null;
    // The top-left caption is fixed, while the bottom-left text varies per call through sysId.
    myTopLeft = "Probenprotokoll";
    myBottomLeft = sysId;
    // Stays null unless the switch below matches a case; it is the group list passed to
    // makeItemList.
    int[] id = null;
    // Inherited style settings: white block separators and white field backgrounds, colour
    // switching on, font size 7.
    myBlockSepColor = Color.WHITE;
    myFieldBg = Color.WHITE;
    mySwitchColor = true;
    myFontSize = 7;
    // Chooses which marker groups to print. Only three system types are handled. Any other type
    // leaves pageItems null, and writing the headline below then throws NullPointerException, so
    // this constructor requires one of these three.
    switch (XCNFSettings.getInstance().getSystemType()) {
    // FISGEW keeps group 2 only. makeItemList maps marker 0 to id[0], so here marker 0 also means
    // group 2. The shared rows and the blank label after marker 2 stay, and only the marker-1 rows
    // drop out.
    case FISGEW:
      id = new int[1];
      id[0] = 2;
      pageItems = makeItemList(id);
      break;
    // FAQHYD requests groups 0 and 1. Together with faqhydItems, which holds only those two
    // markers, this removes nothing but the markers themselves.
    case FAQHYD:
      id = new int[2];
      id[0] = 0;
      id[1] = 1;
      pageItems = makeItemList(id);
      break;
    // GEQUA keeps group 0 only and drops both the marker-1 and the marker-2 entries. For example,
    // the blank label after marker 2 in items is left out.
    case GEQUA:
      id = new int[1];
      id[0] = 0;
      pageItems = makeItemList(id);
      break;
    }
    // Replaces the fifth kept item with the headline, spanning four columns. In items this is the
    // null placeholder, because the first four entries and the placeholder all come before any
    // marker and therefore survive for every requested group. The result starts NewPage,
    // NewSection, NewBlock, NewLine, then the headline. In faqhydItems the marker at index 4 is
    // dropped, so the NewLine after it is the entry replaced. Adding or removing entries near the
    // start of either list shifts which item is overwritten.
    pageItems[4] = new HeadlineItemParams(hl, 4);
    // Hands the same array, with the headline already in place, to the inherited field that
    // PrintMask prints from.
    myPageItems = pageItems;
  }

	/**
	 * Returns a constant false for this mask, whatever the system type or picked list.
	 */
	@Override
  public boolean isJaNein() {
    return (false);
  }

  // Waehlt die Items der Gruppen in id aus; MarkerItemParams schalten die
  // aktuelle Gruppe um (0 = erste Gruppe aus id) und werden nicht uebernommen
  private IItemParams[] makeItemList(int[] id) {
    // Makes two passes over the picked list: the first counts the kept entries to size the result,
    // and the second copies them. Both passes must apply identical marker rules. Otherwise the
    // copy would run past the end of the array or leave trailing nulls. An empty id throws
    // ArrayIndexOutOfBoundsException on this first access.
    int currentId = id[0];
    int count = 0;
    // Labeled so that the inner loop over id can jump straight to the next item once a match is
    // found.
    iterItem: for (IItemParams myItem : localResultMzb_myItems) {
      // Markers only change the current group and are never counted. A null entry, such as the
      // placeholder, fails instanceof and is handled as an ordinary item of the current group.
      if (myItem instanceof MarkerItemParams) {
        MarkerItemParams p = (MarkerItemParams) myItem;
        currentId = p.getId();
        // Marker 0 means "the first requested group", not literal group 0. Example with id {2}:
        // marker 0 sets currentId to 2, which matches, so the entries after it are kept. Marker 1
        // sets currentId to 1, which does not match, so entries are skipped until the next marker.
        if (currentId == 0)
          currentId = id[0];
        continue iterItem;
      }
      // An item is kept if the current group equals any entry of id. The continue after the first
      // match means a duplicated id still counts the item only once. Example with id {0, 1}:
      // groups 0 and 1 both match, and group 2 does not.
      for (int element : id)
        if (currentId == element) {
          count++;
          continue iterItem;
        }
    }
    // Sized exactly from the first pass, so the copy fills it completely without a growable list
    // or trimming.
    IItemParams[] res = new IItemParams[count];
    // Reset because the first pass left currentId at the group of the last marker. Without the
    // reset, entries before the first marker would be judged by that group instead of id[0], and
    // the copy count would no longer match the size.
    currentId = id[0];
    count = 0;
    // Same walk as the counting pass, with count reused as the write index into res.
    iterItem: for (IItemParams myItem : localResultMzb_myItems) {
      if (myItem instanceof MarkerItemParams) {
        MarkerItemParams p = (MarkerItemParams) myItem;
        currentId = p.getId();
        if (currentId == 0)
          currentId = id[0];
        continue iterItem;
      }
      // Identical membership test to the counting pass, so every write lands inside res and the
      // last write fills its final slot.
      for (int element : id)
        if (currentId == element) {
          res[count++] = myItem;
          continue iterItem;
        }
    }
    // Holds the same item objects as the source list, in source order, with markers removed. The
    // constructor later overwrites one slot of this array, not of the source list.
    return res;
  }
}
