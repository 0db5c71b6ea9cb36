/*
 * Runnable that hands an ad slot and its callback to DownloadMonitor for the handler's application
 * context. AdActionHandler.scheduleAd queues it on TaskExecutor, and any throwable in run is
 * logged rather than thrown.
 */
package net.lorravik.tools.ads.handler;

import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.download.listener.DownloadMonitor;
import net.lorravik.tools.core.common.log.Logger;

class AdLoadTask implements Runnable
{
	final AdSlot adSlot;
	final AdActionHandler local;
	final AdCallbackInfo callback;

	AdLoadTask(AdActionHandler local, AdSlot adSlot, AdCallbackInfo callback)
	{
		this.local = local;
		this.adSlot = adSlot;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		try
		{
			DownloadMonitor.getInstance(local.appContext).dispatchDownload(adSlot, callback);
		}
		catch (Throwable e)
		{
			Logger.error("", this, e);
		}
	}

}
