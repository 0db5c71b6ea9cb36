/*
 * Stacks a ProgressBar above a dark gray label, centred; after construction only the label's text
 * can be changed.
 */
package net.lorravik.tools.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The loading indicator over a page: a spinner and its label. */
public class ProgressView extends LinearLayout {

    private final TextView label;

    public ProgressView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The bar is kept in no field, so it can only be hidden by hiding the whole view.
        addView(new ProgressBar(context));
        label = new TextView(context);
        label.setTextColor(Color.DKGRAY);
        addView(label);
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
