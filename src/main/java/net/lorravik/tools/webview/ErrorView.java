/*
 * Builds a white, vertically centred column of a message and two buttons in its constructor; it
 * wires no clicks itself, so callers attach listeners through the two getters.
 */
package net.lorravik.tools.webview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stands in place of a page that failed: its message, a retry button and a close button. */
public class ErrorView extends LinearLayout {

    private final TextView message;
    private final Button retryButton;
    private final Button closeButton;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        message = new TextView(context);
        message.setTextColor(Color.BLACK);
        // Children are added in display order: the message on top, then retry, then close.
        addView(message);
        retryButton = new Button(context);
        retryButton.setText("重试");
        addView(retryButton);
        closeButton = new Button(context);
        closeButton.setText("关闭");
        addView(closeButton);
    }

    /**
     * Each call replaces the previous text; nothing is shown until the first call.
     */
    public void setMessage(String text) {
        message.setText(text);
    }

    public Button getRetryButton() {
        return retryButton;
    }

    public Button getCloseButton() {
        return closeButton;
    }
}
