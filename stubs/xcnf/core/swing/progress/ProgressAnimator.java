// Stand-in for the xcnf host framework's ProgressAnimator (not the maker's code): shows a running (indeterminate)
// progress on a tracker until stop().
package xcnf.core.swing.progress;

public class ProgressAnimator {

    private final ProgressTracker tracker;

    public ProgressAnimator(ProgressTracker tracker) {
        this.tracker = tracker;
        tracker.setIndeterminate(true);
    }

    public void stop() {
        tracker.setIndeterminate(false);
    }
}
