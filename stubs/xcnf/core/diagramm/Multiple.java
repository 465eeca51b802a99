// Stand-in for the xcnf host framework's Multiple (not the maker's code): how a diagram shows several curves.
package xcnf.core.diagramm;

public enum Multiple {
    EIN_DIAGRAMM("Ein Diagramm"), MULTI_ACHSEN("Eigene Werteachsen"), MULTI_DIAGRAMM("Eigene Diagramme");

    private final String label;

    Multiple(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
