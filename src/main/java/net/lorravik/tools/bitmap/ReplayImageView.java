/*
 * Adds a manual release to the image view that clears itself on detach.
 */
package net.lorravik.tools.bitmap;

import android.content.Context;

/** The replay button's image view; release lets go of its image. */
public class ReplayImageView extends BaseImageView {

    public ReplayImageView(Context context) {
        super(context);
    }

    /**
     * Frees the image at once, without waiting for detach.
     */
    public void release() {
        setImageDrawable(null);
    }
}
