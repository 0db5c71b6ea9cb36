/*
 * An ImageView base for the library's image views.
 */
package net.lorravik.tools.bitmap;

import android.content.Context;
import android.widget.ImageView;

/** An image view that lets go of its image when it leaves the window. */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared after the superclass finishes its own detach work; a view that is attached again
        // shows nothing until an image is set again.
        setImageDrawable(null);
    }
}
