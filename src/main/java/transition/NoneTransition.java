/*
 * Applies an image request result to its target with no animation. A success result passes its
 * drawable to onSuccess and an error result passes its drawable to onError. Any other result type
 * is ignored.
 */
package transition;

import coil.request.ErrorResult;
import coil.request.ImageResult;
import coil.request.SuccessResult;
import coil.transition.TransitionTarget;

public final class NoneTransition {
    public static final NoneTransition a = new NoneTransition();

    public final void a(TransitionTarget target, ImageResult result) {
        if (result instanceof SuccessResult) {
            target.onSuccess(((SuccessResult) result).getDrawable());
        } else if (result instanceof ErrorResult) {
            target.onError(((ErrorResult) result).getDrawable());
        }
    }

    @Override
    public final String toString() {
        return "coil.transition.NoneTransition";
    }
}
