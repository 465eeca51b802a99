// Stand-in for the xcnf host framework's Labels (not the maker's code): the standard German button labels.
package xcnf.core;

public final class Labels {

    private Labels() {
    }

    public static String okLabel() {
        return "OK";
    }

    public static String cancelLabel() {
        return "Abbrechen";
    }

    public static String saveLabel() {
        return "Speichern";
    }

    public static String deleteLabel() {
        return "Löschen";
    }

    public static String saveLayoutLabel() {
        return "Layout speichern";
    }

    public static String selectDialogLabel() {
        return "Auswahl";
    }
}
