// Stand-in for the xcnf host framework's ViewFrameModifier (not the maker's code): FRAME_MODIFIER_TYPE changes a new frame.
package xcnf.core.view.frame;

public interface ViewFrameModifier {
    void modifyViewFrame(ViewFrame frame);
}
