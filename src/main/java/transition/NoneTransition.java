package transition;

import imagetarget.CoroutineTransition;
import results.CertInfo;
import results.ImageLoadResult;
import results.LoadResult;

/**
 * Shows the loaded image at once with no animation. Result types other than these two are ignored.
 */
public final class NoneTransition {
    /**
     * Single shared instance.
     */
    public static final NoneTransition a = new NoneTransition();

    public final void a(CoroutineTransition target, LoadResult result) {
        if (result instanceof ImageLoadResult) {
            target.display(((ImageLoadResult) result).image);
        } else if (result instanceof CertInfo) {
            target.display(((CertInfo) result).image);
        }
    }

    @Override
    public final String toString() {
        // Fixed name, independent of this class's own name.
        return "coil.transition.NoneTransition";
    }
}
