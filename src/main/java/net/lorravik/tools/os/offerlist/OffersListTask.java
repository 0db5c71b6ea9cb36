/*
 * Fetches the offer list for a web page and returns it through a JavaScript callback. parseAdData
 * reads the response's "d" object and saves server parameters, the points unit and the display
 * settings. It then turns the "ad" array into AdInfo objects, caches them and reports ads found
 * installed on the device that the server did not mark as installed. Finally it rebuilds the JSON
 * with a "localr" block per ad. notifyJs reads the state left by reset, setFailed or parseAdData,
 * calls the page's function through JsBridge and then empties the three shared lists.
 */
package net.lorravik.tools.os.offerlist;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.core.ad.offer.report.BlacklistReporter;
import net.lorravik.tools.core.ad.offer.server.config.ServerParams;
import net.lorravik.tools.core.ad.offer.server.state.ServerParamsStore;
import net.lorravik.tools.core.ad.settings.AdSettings;
import net.lorravik.tools.core.ad.tracking.ts.TsManager;
import net.lorravik.tools.core.ad.web.bridge.JsBridge;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.core.util.pkg.PackageUtils;
import net.lorravik.tools.core.util.store.server.ServerInfoStore;
import net.lorravik.tools.os.OffersBrowserConfig;
import net.lorravik.tools.os.OffersManager;
import net.lorravik.tools.os.offers.store.OffersInfoStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表拉取任务，结果通过javascript回调给积分墙
 */
public class OffersListTask extends OffersTaskBase implements Runnable {

	/** 是否网络请求成功获取广告数据 **/
	// int state = 0 表示成功 int state = 1 表示失败 int state = 2 表示待定/初始化
	private int state = 2;

	/**
	 * The unmodified response, kept so buildResultJson can re-parse a fresh copy instead of
	 * editing the one parseAdData walked.
	 */
	private String rawJson;

	/**
	 * Text spliced into the JavaScript call on success: the raw response, replaced by the enriched
	 * JSON only when at least one ad was parsed.
	 */
	private String result = null;

	/**
	 * Package names of ads with "urlt" 1 and a non-empty "url". It is created lazily, so it may
	 * stay null, and these packages are skipped by reportBlacklist.
	 */
	private List excludedPackages;

	/**
	 * AdInfo objects built by parseAdData, cached by saveAdList and scanned by reportBlacklist.
	 */
	private List adList;

	/**
	 * Package names still pending from the ad cache, loaded in parseAdData and read again by
	 * buildResultJson.
	 */
	private List runningTasks;

	private String callbackId;

	private long requestId;

	private String callbackFunction;

	public OffersListTask(Context context, String callbackId, long requestId,
			String callbackFunction, int style, int orientation, int from,
			int count, int mode,int aid) {
		super(context, style, orientation, from, count, mode, aid);
		this.callbackId = callbackId;
		this.requestId = requestId;
		this.callbackFunction = callbackFunction;
	}

	/**
	 * Collects packages installed on the device whose AdInfo has install state 0 and running state
	 * 0, excluding external-click ads. Any found are sent to BlacklistReporter in one batch.
	 */
	private void reportBlacklist(List adList) {
		if (adList == null || adList.size() <= 0) {
			return;
		}
		List reportList = null;
		try {
			AdInfo adInfo = null;
			for (int i = 0, len = adList.size(); i < len; i++) {
				try {
					adInfo = (AdInfo) adList.get(i);
					if (adInfo == null) {
						continue;
					}
					if (excludedPackages != null && excludedPackages.size() > 0) {
						if (excludedPackages.contains(adInfo.getPackageName())) {
							// 忽略外点任务
							continue;
						}
					}

					// A pending task is not reported, since the install may belong to that task.
					if (adInfo.getRunningState() == 1) {
						continue;
					}

					// 检查当前任务手机是否已安装
					boolean isInstalled = PackageUtils.isInstalled(
							context, adInfo.getPackageName());
					// 服务器未标识为已安装，但手机上已安装的任务需要做任务反馈
					if (isInstalled && adInfo.getInstallState() == 0) {
						// The list is created only on the first hit, so the finally block sees
						// null when there is nothing to report.
						if (reportList == null) {
							reportList = new ArrayList();
						}
						Logger
								.verbose(
										"of_",
										this,
										"服务器未标识< %s >为已安装，并且该任务没有还处于进行中，将进行反馈",
										adInfo.getPackageName());
						reportList.add(adInfo.getPackageName());
					}
				} catch (Throwable e) {
					Logger.debug("of_",
							this, e);
				}
			}
		} catch (Throwable e) {
			Logger.debug("of_",
					this, "黑名单检索机制出问题", e);
		} finally {
			// The finally block sends whatever was collected, even if the scan threw partway
			// through.
			try {
				if (reportList != null && reportList.size() > 0) {
					Logger.debug("of_",
							this, "黑名单上报:%d", reportList.size());
					for (Object report : reportList) {
						Logger.debug("of_",
								this, "  ** " + report);
					}
					BlacklistReporter.report(context, reportList);
				}
			} catch (Throwable e) {
				Logger.debug("of_",
						this, e);
			}
		}
	}

	/**
	 * Empties a list in place and ignores any exception, so the cleanup in notifyJs cannot fail on
	 * one list and skip the rest.
	 */
	private void clearList(List list) {
		try {
			if (list != null && list.size() > 0) {
				list.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes adList to the ad cache in one saveAds call. An empty or null list is skipped, and a
	 * false return is only logged.
	 */
	private void saveAdList() {
		try {
			if (adList != null && adList.size() > 0) {
				AdCacheManager adCache = AdCacheManager
						.getInstance(context);

				if (!adCache.saveAds(adList)) {
					Logger
							.warn("of_", this,
									"添加/更新广告列表数据到广告信息数据库中失败");
				} else {
					Logger
							.debug("of_", this,
									"添加/更新广告列表数据到广告信息数据库中成功");
				}
			}
		} catch (Throwable e) {
			Logger.debug("of_",
					this, e);
		}
	}

	/**
	 * Adds "localr" to each ad with a "pn", built from the device, not from adList. For example,
	 * an installed package with versionCode 12 that is also pending gives {"a":1,"d":12,"e":1}. A
	 * missing package gives {"a":0,"e":0}, because getPackageInfo throws.
	 */
	private String buildResultJson() {
		JSONObject root = JsonUtils.parse(rawJson);
		JSONObject data = JsonUtils
				.getJSONObject(root, "d", null);
		if (data != null) {
			JSONArray adArray = JsonUtils.getJSONArray(data, "ad",
					null);
			if (adArray != null) {
				for (int i = 0; i < adArray.length(); i++) {
					try {
						JSONObject adJson = adArray
								.getJSONObject(i);
						String pn = JsonUtils
								.getString(adJson, "pn", null);
						if (pn != null) {
							// 是否安装有推广应用
							PackageInfo pi = null;
							boolean isInstalled = false;
							int versionCode = 0;
							try {
								// An uninstalled package makes getPackageInfo throw; the catch
								// below leaves isInstalled false and versionCode 0.
								pi = context.getPackageManager()
										.getPackageInfo(pn, 0);
								if (pi != null) {
									isInstalled = true;
									versionCode = pi.versionCode;
								}
							} catch (Throwable e) {
							}
							JSONObject localState = new JSONObject();
							localState.put("a", isInstalled ? 1 : 0);
							if (isInstalled) {
								localState.put("d", versionCode);
							}
							boolean isRunning = false;
							// Unlike parseAdData, this running check does not require "isr" to be
							// 0.
							if (runningTasks != null && runningTasks.size() > 0) {
								if (runningTasks.contains(pn)) {
									isRunning = true;
								}
							}
							localState.put("e", isRunning ? 1 : 0);
							Logger
									.debug(
											"of_",
											this,
											"## 【%d】ilr = %d isr = %d esr = %d iip = %d %s %s",
											i,
											isInstalled ? 1 : 0,
											JsonUtils
													.getInt(
															adJson,
															"isr", 0),
											JsonUtils
													.getInt(
															adJson,
															"er", 0),
											isRunning ? 1 : 0,
											JsonUtils
													.getString(
															adJson,
															"name", ""), pn);
							adJson.put("localr", localState);
						}
					} catch (Throwable e) {
						Logger.debug("of_",
								this, "更新最后的json字符串出问题了", e);
					}
				}
			}
		}
		return root.toString();
	}

	@Override
	protected void parseAdData(String result) {
		// 解析js提交的结果
		state = 0;
		// State becomes 0 before any check, so a response missing "d" or "ad" is still sent as a
		// success carrying the raw text.
		rawJson = result;
		this.result = result;
		JSONObject root = JsonUtils.parse(result);
		JSONObject data = JsonUtils.getJSONObject(root, "d",
				null);
		if (data == null) {
			Logger
					.error(
							"can't get data of list! error key : d");
			return;
		}
		try {
			// The copy drops the large "ad" array so only the settings part is logged.
			JSONObject logCopy = new JSONObject(data.toString());
			logCopy.remove("ad");
			Logger.info("of_",
					this, "++d参数：%s", logCopy.toString());
		} catch (JSONException e) {
			Logger.debug("of_",
					this, e);
		}
		// 保存必要的服务器信息
		try {
			// Missing "rsd" or "e" is stored as an empty string, and the three stores are then
			// saved.
			String rsd = JsonUtils.getString(data, "rsd", "");
			ServerParams.setEParam(JsonUtils.getString(
					data, "e", ""));
			ServerParams.setRsd(rsd);
			ServerInfoStore
					.save(context);
			ServerParamsStore
					.save(context);
			OffersInfoStore.save(context);
		} catch (Throwable e) {
			Logger.debug("of_", this,
					e);
		}
		// 保存积分单位
		String unit = JsonUtils.getString(data, "u", "");
		// An empty "u" falls back to the SDK's default points unit.
		if (unit.equals("")) {
			unit = AdSettings.getDefaultPointsUnit();
		}
		int tsFlag = JsonUtils.getInt(data, "ts", 0);
		if (tsFlag != 0) {
			TsManager.getInstance()
					.apply(AdSettings.getTsParameter());
		}
		// With server callbacks the points layout is always hidden. Otherwise the current
		// visibility is kept and the unit is applied unless the SDK unit API is in use.
		if (OffersManager.isUsingServerCallBack()) {
			OffersBrowserConfig.setPointsLayoutVisibility(false);
		} else {
			OffersBrowserConfig
					.setPointsLayoutVisibility(OffersBrowserConfig
							.isPointsLayoutVisbility());
			if (!OffersBrowserConfig.isUsingSdkPointsUnitApi) {
				OffersBrowserConfig.setPointsUnit(unit);
			}
		}
		// 广告解析
		JSONArray adArray = JsonUtils.getJSONArray(data, "ad",
				null);
		if (adArray == null) {
			Logger
					.error(
							"can't get data of list! error key : ad");
			return;
		}
		// 加载上一次正在安装的应用
		runningTasks = AdCacheManager
				.getInstance(context).getPendingPackageNames();
		// The pending packages loaded just above decide the running state of each ad below.
		if (runningTasks != null && !runningTasks.isEmpty()) {
			Logger.info("of_",
					this, "当前存在[%d]个进行中的任务", runningTasks.size());
			for (Object taskPackage : runningTasks) {
				Logger.info("of_",
						this, "  %s", taskPackage);
			}
		} else {
			Logger.info("of_",
					this, "当前存在[0]个进行中的任务");
		}

		adList = new ArrayList();
		for (int i = 0; i < adArray.length(); i++) {
			try {
				JSONObject adJson = adArray.getJSONObject(i);
				if (adJson != null) {
					String wadid;
					try {
						// If reading "wadid" as an int throws, it is read as a string instead. An
						// absent value yields "0" or "", and both are skipped.
						wadid = String.valueOf(JsonUtils.getInt(
								adJson, "wadid", 0));
					} catch (Exception e) {
						wadid = JsonUtils.getString(adJson, "wadid",
								"");
					}
					if (StringUtils.isEmpty(wadid)) {
						continue;
					}
					if ("0".equals(wadid)) {
						continue;
					}
					String pkgName = JsonUtils.getString(adJson,
							"pn", null);
					// An ad without "pn" cannot be tracked or checked on the device, so it is
					// dropped.
					if (pkgName == null) {
						Logger
								.error(
										"aid : %s has some pn problem, please contact us.",
										wadid);
						continue;
					}
					String name = JsonUtils.getString(adJson,
							"name", null);

					int isInstalledReal = JsonUtils.getInt(adJson,
							"isr", 0);

					int isExclusiveTask = JsonUtils.getInt(adJson,
							"er", 0);

					int appType = JsonUtils.getInt(adJson,
							"at", 0);

					// 抽取广告列表中所有广告数据
					AdInfo adInfo = new AdInfo();
					adInfo.setPackageName(pkgName);
					adInfo.setAdId(wadid);
					adInfo.setName(name);
					adInfo.setInstallState(isInstalledReal);
					adInfo.setExclusiveFlag(isExclusiveTask);
					boolean isRunning = false;
					// Running is set only when the server says not installed: "isr" 0 with the
					// package pending gives 1, while "isr" 1 always gives 0.
					if (isInstalledReal == 0
							&& (runningTasks != null && runningTasks.size() != 0)) {
						if (runningTasks.contains(pkgName)) {
							isRunning = true;
						}
					}
					adInfo.setRunningState(isRunning ? 1 : 0);
					adInfo.setAppType(appType);
					adList.add(adInfo);
					// 如果是外部点击任务，则加入到排除列表中
					if (JsonUtils
							.getInt(adJson, "urlt", 0) == 1) {
						String clickUrl = JsonUtils
								.getString(adJson, "url",
										null);
						// Only ads with a usable click URL join the exclusion list.
						if (!StringUtils.isEmpty(clickUrl)) {
							if (excludedPackages == null) {
								excludedPackages = new ArrayList();
							}
							excludedPackages.add(pkgName);
						}
					}
				}
			} catch (Throwable e) {
				Logger.debug("of_",
						this, "解析第%d个广告出现问题", e, i);
			}
		}
		// Caching, reporting and the enriched JSON run only when at least one ad survived the
		// filters.
		if (adList != null && adList.size() > 0) {
			// 保存广告信息
			saveAdList();
			// 处理黑名单，并上报
			reportBlacklist(adList);
			// 生成javascript字符串
			this.result = buildResultJson();
		}
	}

	@Override
	protected void reset() {
		// State 2 is the pending value, and clearing result keeps an earlier response from being
		// sent.
		state = 2;
		result = null;
	}

	@Override
	protected void setFailed() {
		// State 1 makes notifyJs send the call without a result argument.
		state = 1;
	}

	@Override
	protected void notifyJs() {
		// For callback cb, requestId 7 and state 0, this builds "javascript:cb(7,0,<result>)". For
		// state 1 or 2 it builds "javascript:cb(7,1)" or "javascript:cb(7,2)".
		StringBuilder stringBuilder = null;
		try {
			switch (state) {
			case 0:
				stringBuilder = new StringBuilder(50 + result.length());
				stringBuilder.append("javascript:").append(
						callbackFunction);
				stringBuilder.append("(").append(requestId).append(
						",");
				stringBuilder.append(state).append(",").append(result)
						.append(")");
				break;
			case 1:
			case 2:
				stringBuilder = new StringBuilder(50);
				stringBuilder.append("javascript:").append(
						callbackFunction);
				stringBuilder.append("(").append(requestId).append(
						",");
				stringBuilder.append(state).append(")");
				break;
			}
			JsBridge.getInstance().callJs(
					callbackId,
					stringBuilder.toString());
		} catch (Throwable e) {
			Logger.debug("of_",
					this, "请求广告列表回调积分墙失败", e);
		}
		// The lists are emptied after the callback whether or not it succeeded.
		try {
			clearList(excludedPackages);
			clearList(adList);
			clearList(runningTasks);
		} catch (Throwable e) {
			Logger.debug("of_",
					this, "请求广告列表回调积分墙失败", e);
		}
	}

	@Override
	public void run() {
		// Lets the task be handed to a thread or executor and runs the base class's execute flow.
		this.execute();
	}
}
