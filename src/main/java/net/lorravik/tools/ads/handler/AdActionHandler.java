/*
 * Bridges an ad's AdView and config to Android: it fetches ad content through AdRequestHelper,
 * loads pages into the view, launches AdBrowser, queues load and show tasks on TaskExecutor, and
 * records requests. The fields activity, appContext, adView and adParams hold state shared by
 * every method. The activity may be null, and then submitAd is refused while startBrowser starts a
 * new task. mergeParams combines the current adParams with new params and sends the result to
 * submitAd or startBrowser, depending on the config type. Most methods catch every Throwable, log
 * it and return AdResultCode.Exception.
 */
package net.lorravik.tools.ads.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import net.lorravik.tools.AdBrowser;
import net.lorravik.tools.sdk.core.ad.AdResultCode;
import net.lorravik.tools.core.ad.model.slot.AdCallbackInfo;
import net.lorravik.tools.core.ads.web.request.AdConfig;
import net.lorravik.tools.core.ads.web.request.AdFullParams;
import net.lorravik.tools.core.ads.web.request.AdParamsList;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.ad.model.slot.AdSlot;
import net.lorravik.tools.core.ads.model.AdExtraInfo;
import net.lorravik.tools.sdk.ads.service.request.AdRequestHelper;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecordDispatcher;
import net.lorravik.tools.sdk.ads.ui.browser.task.AdShowTask;
import net.lorravik.tools.sdk.ads.ui.browser.view.AdView;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

import org.apache.http.util.EncodingUtils;

public class AdActionHandler implements AdAction
{
	/**
	 * Null when built from a non-Activity context.
	 */
	protected Activity	activity;
	protected Context	appContext;

	protected AdView	adView;
	/**
	 * Current config; requestAd needs it non-null, and mergeParams, startBrowser and submitAd copy
	 * fields from it.
	 */
	protected AdConfig	adParams;

	public AdActionHandler(Activity context, AdView adView, AdConfig mParams)
	{
		this.activity = context;
		this.appContext = context.getApplicationContext();
		this.adView = adView;
		this.adParams = mParams;
	}

	/**
	 * Accepts any Context, but activity is set only when it is an Activity, so callers that need
	 * one must check getActivity for null.
	 */
	public AdActionHandler(Context context, AdView adView, AdConfig mParams)
	{
		if (context instanceof Activity)
		{
			this.activity = (Activity) context;
		}
		this.appContext = context.getApplicationContext();
		this.adView = adView;
		this.adParams = mParams;
	}

	public Context getContext()
	{
		// Prefers the activity, so startBrowser can launch AdBrowser inside the caller's task.
		return activity != null ? activity : appContext;
	}

	@Override
	public String getAdContent(String postData, String extra)
	{
		try
		{
			// Flags come from adParams, or 0 when there is no config; failures give null, not an
			// exception.
			return AdRequestHelper.requestContent(getAppContext(), postData, extra, getAdFlags());
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return null;
	}

	@Override
	public String getAdContentFromRequest(AdRequest request)
	{
		try
		{
			return AdRequestHelper.requestContentFor(getAppContext(), request);
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return null;
	}

	@Override
	public AdResultCode updateState(int code, int state, float value)
	{
		try
		{
			// Success only when the view reports the update applied; a false result or any
			// throwable both give Exception.
			if (adView.updateState(code, state, value))
			{
				return AdResultCode.Success;
			}
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode openUrl(String url)
	{
		return AdResultCode.UnSupport;
	}

	@Override
	public AdResultCode downloadAd(String adid, String name, String pkgName, long contentLength)
	{
		return AdResultCode.UnSupport;
	}

	@Override
	public AdResultCode scheduleAd(AdSlot adSlot, AdCallbackInfo callback)
	{
		try
		{
			// Success only means the AdLoadTask was queued; problems during its later run are only
			// logged inside the task.
			if (TaskExecutor.getInstance().post(new AdLoadTask(this, adSlot, callback)))
			{
				return AdResultCode.Success;
			}
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode storeAd(int from, AdRequest request)
	{
		try
		{
			// Success once dispatch returns without throwing.
			AdRecordDispatcher.dispatch(appContext, request, from);
			return AdResultCode.Success;
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode mergeParams(AdConfig params)
	{
		try
		{
			// A null input is rejected before anything is built.
			if (params == null)
			{
				return AdResultCode.Exception;
			}
			// Full params are rebuilt and shown via submitAd; any other config is rebuilt and
			// opened in the browser as a one-element list.
			if (this.adParams instanceof AdFullParams)
			{
				AdFullParams fullParams = (AdFullParams) adParams;
				// Level and flags come from the current config, and so do the app, client,
				// download and track fields; title, description, post data, url and extra data
				// come from the new params.
				AdFullParams cacheParams = new AdFullParams(this.getAdLevel(), this.getAdFlags());
				cacheParams.setAppName(fullParams.getAppName());
				cacheParams.setPackageName(fullParams.getPackageName());
				cacheParams.setIconUrl(fullParams.getIconUrl());
				cacheParams.setDownloadUrl(fullParams.getDownloadUrl());
				cacheParams.setAppSize(fullParams.getAppSize());
				cacheParams.setVersionCode(fullParams.getVersionCode());
				cacheParams.setAppInfo(fullParams.getAppInfo());
				cacheParams.setClientInfo(fullParams.getClientInfo());
				// Zero in the new params means unset: new 0 with current 4 keeps 4, while new 8
				// replaces it.
				cacheParams.setFlags(params.getFlags() != 0 ? params.getFlags() : fullParams.getFlags());
				// the new layout config keeps the style of the current one when that is set
				AdExtraInfo layoutConfig;
				if (params.getTopTitleLayoutConfig() != null)
				{
					// The incoming layout object itself gets the current styleId when that is not
					// -1: new 2 with current 5 gives 5, and current -1 leaves 2.
					if (fullParams.getTopTitleLayoutConfig() != null && fullParams.getTopTitleLayoutConfig().styleId != -1)
					{
						layoutConfig = params.getTopTitleLayoutConfig();
						layoutConfig.styleId = fullParams.getTopTitleLayoutConfig().styleId;
					}
					else
					{
						layoutConfig = params.getTopTitleLayoutConfig();
					}
				}
				else
				{
					layoutConfig = fullParams.getTopTitleLayoutConfig();
				}
				cacheParams.setTopTitleLayoutConfig(layoutConfig);
				cacheParams.setTitle(params.getTitle());
				cacheParams.setDescription(params.getDescription());
				cacheParams.setPostData(params.getPostData());
				cacheParams.setDownloadInfo(fullParams.getDownloadInfo());
				cacheParams.setUrl(params.getUrl());
				cacheParams.setExtraData(params.getExtraData());
				cacheParams.setTrackInfo(fullParams.getTrackInfo());
				// The result of submitAd is not checked, so Success is returned whenever the call
				// does not throw.
				this.submitAd(cacheParams);
			}
			else
			{
				AdConfig cacheParams = new AdConfig(this.getAdLevel(), this.getAdFlags());
				cacheParams.setAppInfo(adParams.getAppInfo());
				cacheParams.setClientInfo(adParams.getClientInfo());
				Logger.debug("", this, "params.getFlags()= %d\nparams.getTopTitleLayoutConfig()= %s", params.getFlags(), params.getTopTitleLayoutConfig());
				// Same flag rule as the full-params branch, with 0 meaning keep the current flags.
				cacheParams.setFlags(params.getFlags() != 0 ? params.getFlags() : adParams.getFlags());
				// the new layout config keeps the style of the current one when that is set
				AdExtraInfo layoutConfig;
				if (params.getTopTitleLayoutConfig() != null)
				{
					// Same style rule as above, applied to the new layout object in place.
					if (adParams.getTopTitleLayoutConfig() != null && adParams.getTopTitleLayoutConfig().styleId != -1)
					{
						layoutConfig = params.getTopTitleLayoutConfig();
						layoutConfig.styleId = adParams.getTopTitleLayoutConfig().styleId;
					}
					else
					{
						layoutConfig = params.getTopTitleLayoutConfig();
					}
				}
				else
				{
					layoutConfig = adParams.getTopTitleLayoutConfig();
				}
				cacheParams.setTopTitleLayoutConfig(layoutConfig);
				cacheParams.setTitle(params.getTitle());
				cacheParams.setDescription(params.getDescription());
				cacheParams.setPostData(params.getPostData());
				cacheParams.setUrl(params.getUrl());
				cacheParams.setExtraData(params.getExtraData());
				cacheParams.setTrackInfo(adParams.getTrackInfo());
				AdParamsList list = new AdParamsList();
				list.add(cacheParams);
				// As with submitAd above, the result of startBrowser is not checked.
				this.startBrowser(list);
			}

			return AdResultCode.Success;
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode startBrowser(AdParamsList list)
	{
		try
		{
			// Only the first entry is launched; a null entry skips the launch and still returns
			// Success.
			AdConfig params = list.get(0);
			if (params != null)
			{
				try
				{
					// Track info is inherited from the current config only when the new params
					// lack it; a failure here is logged and the launch goes on.
					if (this.adParams != null && this.adParams.getTrackInfo() != null && params.getTrackInfo() == null)
					{
						params.setTrackInfo(this.adParams.getTrackInfo());
					}
				}
				catch (Throwable e)
				{
					Logger.error("", this, e);
				}
				Intent intent;
				if (activity != null)
				{
					intent = new Intent(activity, AdBrowser.class);
				}
				else
				{
					intent = new Intent(appContext, AdBrowser.class);
					// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
					// non-Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("", params);
				this.getContext().startActivity(intent);
			}
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
			return AdResultCode.Exception;
		}
		return AdResultCode.Success;
	}

	@Override
	public AdResultCode getAdInfo(AdFullParams params)
	{
		return AdResultCode.UnSupport;
	}

	@Override
	public void setView(AdView adView)
	{
		this.adView = adView;
	}

	@Override
	public AdResultCode submitAd(AdFullParams params)
	{
		try
		{
			// AdShowTask needs a real Activity, so nothing is queued without one.
			if (activity == null)
			{
				return AdResultCode.Exception;
			}
			try
			{
				// Same track-info inheritance as startBrowser.
				if (this.adParams != null && this.adParams.getTrackInfo() != null && params.getTrackInfo() == null)
				{
					params.setTrackInfo(this.adParams.getTrackInfo());
				}
			}
			catch (Throwable e)
			{
				Logger.error("", this, e);
			}
			// Success means the show task was queued, not that it ran.
			if (TaskExecutor.getInstance().post(new AdShowTask(activity, params)))
			{
				return AdResultCode.Success;
			}
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode updateAdIndex(int index)
	{
		try
		{
			// Reuses the view's updateState, passing the index as the code and -1 for both state
			// and value.
			if (adView.updateState(index, -1, -1))
			{
				return AdResultCode.Success;
			}
		}
		catch (Throwable t)
		{
			Logger.error("", this, t);
		}
		return AdResultCode.Exception;
	}

	@Override
	public Activity getActivity()
	{
		return activity;
	}

	@Override
	public Context getAppContext()
	{
		return appContext;
	}

	@Override
	public AdResultCode checkReady()
	{
		try
		{
			if (this.adView.isReady())
			{
				return AdResultCode.Success;
			}
		}
		catch (Throwable e)
		{
			Logger.error("", this, e);
		}
		return AdResultCode.Exception;
	}

	@Override
	public AdResultCode requestAd()
	{
		try
		{
			// Without a config or a view, nothing loads and Exception is returned.
			if (this.adParams != null && this.adView != null)
			{
				try
				{
					// View calls run directly on the UI thread and are otherwise posted through
					// TaskExecutor; a prepareLoad failure is logged and the load still goes ahead.
					if (TaskExecutor.isUiThread())
					{
						adView.prepareLoad();
					}
					else
					{
						TaskExecutor.getInstance().post(new Runnable()
						{
							@Override
							public void run()
							{
								adView.prepareLoad();
							}
						});
					}
				}
				catch (Throwable t)
				{
					Logger.error("", this, t);
				}
				// request method 2 sends the post data along with the url
				if (adParams.getRequestMethod() == 2 && adParams.getPostData() != null)
				{
					if (TaskExecutor.isUiThread())
					{
						// On the UI thread, the result follows the view's own load result.
						if (adView.loadPostUrl(adParams.getUrl(), EncodingUtils.getBytes(adParams.getPostData(), "BASE64")))
						{
							return AdResultCode.Success;
						}
					}
					else
					{
						// Off the UI thread, Success only means the Runnable was queued; the
						// view's load result is dropped.
						if (TaskExecutor.getInstance().post(new Runnable()
						{
							@Override
							public void run()
							{
								adView.loadPostUrl(adParams.getUrl(), EncodingUtils.getBytes(adParams.getPostData(), "BASE64"));
							}
						}))
						{
							return AdResultCode.Success;
						}
					}
				}
				else
				{
					// Any other request method, or missing post data, loads the url as a plain
					// page.
					if (TaskExecutor.isUiThread())
					{
						if (adView.loadPageUrl(adParams.getUrl()))
						{
							return AdResultCode.Success;
						}
					}
					else
					{
						if (TaskExecutor.getInstance().post(new Runnable()
						{
							@Override
							public void run()
							{
								adView.loadPageUrl(adParams.getUrl());
							}
						}))
						{
							return AdResultCode.Success;
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
			Logger.error("", this, e);
		}
		return AdResultCode.Exception;
	}

	@Override
	public int getAdFlags()
	{
		// Zero when there is no config; getAdContent and mergeParams pass this value on.
		if (adParams != null)
		{
			return adParams.getAdFlags();
		}
		return 0;
	}

	@Override
	public int getAdLevel()
	{
		// Zero when there is no config; mergeParams uses this as the level of the rebuilt config.
		if (adParams != null)
		{
			return adParams.getAdLevel();
		}
		return 0;
	}

	@Override
	public int getAdState()
	{
		// Needs adParams to be non-null, because unlike the getters above it has no fallback.
		return adParams.getAdState();
	}

}
