/*
 * Adds the presenter's spot view to its container and reports it shown, reading and writing the
 * presenter's container, spotView, animationConfig, context and dismissed fields directly. The
 * dismissed flag is cleared before addView and set back to true if adding throws, so onSpotShown
 * is reached only after a successful add.
 */
package net.lorravik.tools.spot;

import android.os.Build;
import net.lorravik.tools.ad.common.AdConstants;
import net.lorravik.tools.ad.common.ViewAnimations;
import net.lorravik.tools.core.common.log.Logger;

class AddViewRunnable implements Runnable
{
    
    AddViewRunnable(SpotPresenter spotpresenter)
    {
        host = spotpresenter;
    }
    
    @Override
    public void run()
    {
        try
        {
            // If either is null the runnable does nothing and leaves dismissed unchanged.
            if (host.container != null && host.spotView != null)
            {
                host.dismissed = false;
                host.container.addView(host.spotView);
                if (Build.VERSION.SDK_INT >= 14)
                {
                    // Animation errors are caught here on their own, so a failed animation still
                    // lets onSpotShown run.
                    try
                    {
                        if (host.animationConfig != null)
                            ViewAnimations.animateView(host.context, host.spotView, 500L);
                    }
                    catch (Throwable throwable)
                    {
                        Logger.logErrorWithTag(AdConstants.logTag, throwable);
                        throwable.printStackTrace();
                    }
                }
                host.onSpotShown();
            }
        }
        catch (Exception exception)
        {
            // The view was not added, so the spot counts as dismissed again.
            host.dismissed = true;
            Logger.logErrorWithTag(AdConstants.logTag, exception);
        }
    }
    
    final SpotPresenter host;
}
