package app.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fendetra.ccia.R;

/**
 * View binding of the banner item: a FrameLayout with a background and a foreground image.
 */
public final class ActivityBinding {
    public final FrameLayout rootView;
    public final ImageView foregroundImage;
    public final ImageView backgroundImage;

    public ActivityBinding(FrameLayout rootView, ImageView foregroundImage, ImageView backgroundImage) {
        this.rootView = rootView;
        this.foregroundImage = foregroundImage;
        this.backgroundImage = backgroundImage;
    }

    public static ActivityBinding bind(View view) {
        int id = R.id.banner_foreground;
        ImageView foregroundImage = view.findViewById(id);
        if (foregroundImage != null) {
            id = R.id.banner_background;
            ImageView backgroundImage = view.findViewById(id);
            if (backgroundImage != null) {
                return new ActivityBinding((FrameLayout) view, foregroundImage, backgroundImage);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
