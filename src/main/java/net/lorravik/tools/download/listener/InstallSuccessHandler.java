/*
 * Runs the follow-up work after a package finishes installing, driven by a stored install session
 * for that package. handleInstallSuccess first looks up the session; with no session it at most
 * shows the configured default tip and stops. With a session it checks the cached ad for the
 * package, then, in separate try blocks, records the ad, deletes the downloaded apk, creates a
 * shortcut, shows a delayed tip, updates or cancels the download notification, notifies install
 * listeners, opens the app and finally removes the session. A failure in one step is logged and
 * the later steps still run, and the time spent in three phases is always logged.
 */
package net.lorravik.tools.download.listener;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import net.lorravik.tools.AdManager;
import net.lorravik.tools.core.ads.app.session.InstallSession;
import net.lorravik.tools.core.ads.app.session.InstallSessionManager;
import net.lorravik.tools.core.ads.app.session.SessionObject;
import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.experience.store.AdExperienceData;
import net.lorravik.tools.experience.store.ExpActions;
import net.lorravik.tools.experience.store.PackageInfoHelper;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecord;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecordDispatcher;
import net.lorravik.tools.core.ads.experience.notification.record.NotificationTextBuilder;
import net.lorravik.tools.core.ads.download.service.handler.AdServiceHandler;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.cache.PreferenceStore;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.sdk.base.util.IntentUtils;
import net.lorravik.tools.sdk.base.util.NotificationHelper;
import net.lorravik.tools.sdk.base.util.ScreenMetrics;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

/**
 * 处理App安装成功后的后续流程：删除apk、创建快捷方式、弹框提示、通知栏处理、通知监听者、打开App等
 */
public class InstallSuccessHandler extends AdServiceHandler {
    private static int instanceCount = 0;
    /**
     * Each new handler takes the next number from the shared counter (first instance 1, second 2);
     * it only appears in log lines to tell runs apart.
     */
    private int sessionId = ++instanceCount;
    private  String packageName;
    /**
     * Stays null until handleInstallSuccess sets it, and showTipAfter reads it for screen size, so
     * tips can only be shown after that point.
     */
    Context appContext;
    public InstallSuccessHandler(String pkgName) {
        try {
            // If normalizing throws, packageName stays null and handleInstallSuccess returns at
            // once.
            packageName = StringUtils.normalize(pkgName);   
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        } 
    }
    private void showDefaultTip(){
        // The default tip is scheduled with no delay, while showTip waits 3000 ms.
        showTipAfter(ConfigManager.getDefaultTip(),0);
    }
    private void showTip(final String tip){
        showTipAfter(tip, 3000);
    }
    private void showTipAfter(final String tip,int millis){
        try {
            // An empty or null tip schedules nothing.
            if(StringUtils.isEmpty(tip)) return;
            int width=0;
            try{
                // 弹框宽度为屏幕宽度的90%
                ScreenMetrics screenMetrics =ScreenMetrics.getInstance(appContext);
                // On a 1080-pixel-wide screen this gives (int)(1080 * 0.9) = 972; if reading the
                // metrics fails, width stays 0 and is still passed to ShowTipTask.
                width= (int)(screenMetrics.getWidthPixels()*0.9);
            }catch(Throwable e){
                Logger.error("download_", this, e);
            }
            // The tip is shown later by ShowTipTask on the executor, so this method returns
            // without waiting for it.
            TaskExecutor.getInstance().schedule(new ShowTipTask(this, tip, width), millis);
        } catch (Throwable t) {
            Logger.error("download_", this, t);
        }
    }

    @Override
    public void handleInstallSuccess(Context context) {
        // phaseTwoStart and phaseThreeStart begin equal to start, so an early return logs zero for the first two
        // phases and the whole time as the third.
        long start = System.currentTimeMillis();
        long phaseTwoStart=start;
        long phaseThreeStart=start;
        try {
            if (packageName == null || context == null) {
                return;
            }
            // The application context is kept rather than the caller's context, since it is reused
            // by the delayed tip task.
            appContext = context.getApplicationContext();
            if (appContext == null) {
                return;
            }
            
            Logger.info("download_", this, "[%d]App【%s】安装成功:", sessionId, packageName);
            InstallSession session = InstallSessionManager.getInstance(appContext).getSession(appContext, packageName, SessionLookup.getFilter());
            Logger.warn("download_", this, "[%d]App【%s】安装成功:session %s存在", sessionId, packageName, session == null ? "不" : "");

            boolean needTip = true;
            if (session == null) {
                // Without a session, the only sign of an earlier install is a preference keyed by
                // the MD5 of a fixed prefix plus the package name; a stored "1" shows the default
                // tip, and any other value, including the "0" default, shows nothing.
                String md5Package = Md5Util.md5String("ydic" + packageName);
                String pkg = PreferenceStore.getString(appContext, md5Package, "0");
                Logger.debug("download_", this, "包名 %s %s是Acme安装的 ", packageName, "1".equals(pkg) ? "" : "不");
                if ("1".equals(pkg)) {
                    showDefaultTip();
                }
                // No session means no apk deletion, shortcut, notification or listener work; the
                // finally block still logs the timing.
                return;
            }
            
            boolean handleAd = false;
            boolean hasEnergy = false;
            try {
                // The three flags come from the cached ad: none cached gives no ad handling and a
                // tip; status 1 and type 1 gives ad handling with energy and no tip; any other
                // cached ad gives ad handling, no energy and a tip.
                AdInfo adInfo = AdCacheManager.getInstance(appContext).getAdByPackage(session.getPackageName());
                if (adInfo == null) {
                    handleAd = false;
                    hasEnergy = false;
                    needTip = true;
                } else if (adInfo.getStatus() == 1 && adInfo.getType() == 1) {
                    handleAd = true;
                    hasEnergy = true;
                    needTip = false;
                } else {
                    handleAd = true;
                    hasEnergy = false;
                    needTip = true;
                }
            } catch (Exception e) {
                // If the lookup throws, the ad is still handled without energy, and needTip keeps
                // its starting value of true.
                handleAd = true;
                hasEnergy = false;
            }
            AdRequest req = session.getAdConfig();
            if (req != null && req.isEnabled()) {
                long triggerTime = System.currentTimeMillis();
                String text = NotificationTextBuilder.build(appContext, req, 3);// 提示信息
                // The record expires six hours after the trigger time, 6 * 60 * 60 * 1000 =
                // 21,600,000 ms later.
                AdRecord adRecord = new AdRecord(triggerTime, text, 3, triggerTime + 6 /* 截止时间6小时 */ * 60 * 60 * 1000);
                adRecord.packageName = session.getPackageName();// 记录广告的包名
                // The record is dispatched whenever the ad config is enabled, even when handleAd
                // is false.
                AdRecordDispatcher.dispatch(context, adRecord);
                if (handleAd) {
                    PackageInfoHelper.recordAd(context, session.getPackageName(), req);
                    // A second record with the notification text is written only when the cached
                    // ad lacks energy and the session carries a positive reward amount.
                    if (!hasEnergy && session.getRewardAmount() > 0) {
                        PackageInfoHelper.recordAd(appContext, session.getPackageName(), text);
                    }
                }
            }
            
            try {
                // A missing file is skipped quietly; only a path that exists is deleted, and
                // whether the delete worked is just logged.
                if (session.getApkPath() != null) {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:需要删除apk", sessionId, packageName);
                    File f = new File(session.getApkPath());
                    if (f.exists()) {
                        boolean delHas = f.delete();
                        Logger.info("download_", this, "[%d]App【%s】安装成功:apk删去 %s", sessionId, packageName, !delHas ? "失败" : "成功");
                    }
                } else {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:apk文件路径为空，不删除", sessionId, packageName);
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======删除apk出错了\n", t);
            }
            try {
                if (session.needsShortcut()) {
                    boolean hasAddShortcutOK = IntentUtils.createShortcut(appContext, packageName);
                    Logger.info("download_", this, "[%d]App【%s】安装成功:创建快捷方式 %s", sessionId, packageName, !hasAddShortcutOK ? "失败" : "成功");
                } else {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:不需要创建快捷方式", sessionId, packageName);
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======创建快捷方式出错了\n", t);
            }
            try {
                if (session.getTipText() != null) {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:需要进行弹框提示", sessionId, packageName);
                    // A tip needs both tip text on the session and needTip; an ad with status 1
                    // and type 1 suppresses it even when text is present.
                    if (needTip) {
                        showTip(session.getTipText());
                    }
                } else {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:不需要进行弹框提示", sessionId, packageName);
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======弹框提示出错了\n", t);
            }

            // Phase one ends here, after ad records, apk, shortcut and tip.
            phaseTwoStart = System.currentTimeMillis();

            InstallSessionObject saso = null;
            try {
                SessionObject so = session.getSessionObject();
                if (so != null && (so instanceof InstallSessionObject)) {
                    saso = (InstallSessionObject) so;
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======获取DefaultSDKAppInstallSessionObject出错了\n", t);
            }
            try {
                Logger.info("download_", this, "[%d]App【%s】安装成功:准备处理通知栏状态", sessionId, packageName);
                // With no InstallSessionObject the notification id falls back to 0, so the show or
                // cancel below targets id 0.
                int notificationId = saso != null ? saso.getNotificationId() : 0;
                // The global setting chooses between replacing the download notification with an
                // install notice and simply cancelling it.
                if (AdManager.isInstallationSuccessTipsDisplayOnNotification()) {
                    NotificationListener.showDownloadNotification(appContext, notificationId, packageName);
                } else {
                    NotificationManager notificationManager = NotificationHelper.getNotificationManager(context);
                    try {
                        notificationManager.cancel(notificationId);
                    } catch (Throwable e) {
                        Logger.error("download_", this, e);
                    }
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======通知栏处理出错了", t);
            }

            // Phase two, the notification handling, ends here; the rest counts as phase three.
            phaseThreeStart = System.currentTimeMillis();

            try {
                Logger.info("download_", this, "[%d]App【%s】安装成功:准备通知监听者", sessionId, packageName);
                int listenerId = saso != null ? saso.getListenerId() : 0;
                // The same listener id, or 0 when there is no session object, is passed to both
                // dispatch calls.
                DownloadMonitor.getInstance(appContext).dispatchById(listenerId);
                DownloadMonitor.getInstance(appContext).notifyInstallListeners(listenerId);
            } catch (Throwable t) {
                Logger.error("download_", this, "======通知webjs出错了", t);
            }

            try {
                if (session.needsOpenApp()) {
                    String uri = session.getOpenUri();
                    if (uri != null) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than from an activity.
                        IntentUtils.startActivityFromUri(appContext, uri, Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        // With no open URI, the app is launched by its package name instead.
                        IntentUtils.launchApp(appContext, packageName);
                    }
                    if (handleAd){
                        // Experience tracking is saved only after opening the app, and only for a
                        // handled ad without energy that has a positive reward amount.
                        if(!hasEnergy && session.getRewardAmount()>0){
                            AdExperienceData expClick = new AdExperienceData();
                            expClick.setPackageName(session.getPackageName());
                            expClick.setStatus(session.getStatus());
                            expClick.setTimestamp(System.currentTimeMillis());
                            expClick.setAmount(session.getRewardAmount());
                            expClick.setExtra(session.getRewardExtra());
                            // This later call replaces the session status set above, so the saved
                            // record always carries status 0.
                            expClick.setStatus(0);
                            ExpActions.save(appContext, expClick);
                            Logger.info("download_", this, "[%d]App【%s】安装成功:是积分广告，并且主任务未完成，需要打开体验时间轮询", sessionId, packageName);
                        }else{
                            Logger.info("download_", this, "[%d]App【%s】安装成功:是积分广告，并且主任务已完成，这里暂时不考虑追加任务的情况，不需要打开体验时间轮询", sessionId, packageName);
                        }
                    }
                    Logger.info("download_", this, "[%d]App【%s】安装成功:需要打开App", sessionId, packageName);
                } else {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:不需要打开App", sessionId, packageName);
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======检查是否需要打开app出错了", t);
            }

            try {
                // The session is removed last, after every step that reads from it; a false result
                // is only logged as a warning.
                boolean isOK = InstallSessionManager.getInstance(appContext).removeSession(packageName);
                if (isOK) {
                    Logger.info("download_", this, "[%d]App【%s】安装成功:删除App安装检查会话:成功", sessionId, packageName);
                } else {
                    Logger.warn("download_", this, "[%d]App【%s】安装成功:删除App安装检查会话:失败", sessionId, packageName);
                }
            } catch (Throwable t) {
                Logger.error("download_", this, "======删除App安装检查会话出错了", t);
            }
        } catch (Throwable t) {
            Logger.error("download_", this, "======个别流程上出错了\n", t);
        } finally {
            long end = System.currentTimeMillis();
            // Phase one runs from start to phaseTwoStart, phase two to phaseThreeStart, and phase
            // three to the end; if an exception skips a marker, the time after the last marker
            // reached is counted in phase three.
            Logger.info("download_", this, "[%d]App【%s】安装成功:处理Receiver,花费[%d]ms,第一阶段:[%d]ms，第二阶段:[%d]ms,第三阶段:[%d]ms", sessionId, packageName, (end - start), (phaseTwoStart - start), (phaseThreeStart - phaseTwoStart), (end - phaseThreeStart));
        }
    }
}
