// Stand-in for the xcnf host framework's DiagrammBeschreibung (not the maker's code): title and curve layout of a
// diagram.
package xcnf.core.diagramm;

public final class DiagrammBeschreibung {

    private String title = "";
    private Multiple multible = Multiple.EIN_DIAGRAMM;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Multiple getMultible() {
        return multible;
    }

    public void setMultible(Multiple multible) {
        this.multible = multible == null ? Multiple.EIN_DIAGRAMM : multible;
    }
}
