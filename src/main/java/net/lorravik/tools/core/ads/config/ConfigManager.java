/*
 * Holds three server addresses as volatile static fields that the host app sets and any thread
 * reads. The class also returns fixed user-facing texts from getters that keep no state. Each
 * address stays null until its setter runs, and callers such as BlacklistReporter and
 * AdRecordDispatcher check for null and send nothing in that case.
 */
package net.lorravik.tools.core.ads.config;

/** The library's texts and the addresses of the report, ad and offers servers, which the host app sets. */
public class ConfigManager {

    /**
     * Volatile so that an address set on one thread is seen by later reads on other threads
     * without locking.
     */
    private static volatile String reportUrl;
    private static volatile String adUrl;
    private static volatile String offersUrl;

    /** Where the offers wall's list is requested; null until the host app sets it. */
    public static String getOffersUrl() {
        return offersUrl;
    }

    public static void setOffersUrl(String url) {
        offersUrl = url;
    }

    /** Where ad content is requested; null until the host app sets it, and then nothing is asked. */
    public static String getAdUrl() {
        return adUrl;
    }

    public static void setAdUrl(String url) {
        adUrl = url;
    }

    /** Where ad effects are reported; null until the host app sets it, and then nothing is sent. */
    public static String getReportUrl() {
        return reportUrl;
    }

    public static void setReportUrl(String url) {
        reportUrl = url;
    }

    /**
     * The texts below are constants returned on every call, with no setters. Changing one changes
     * it everywhere it is shown.
     */
    public static String getDefaultExitTip() {
        return "体验时间还不够，继续体验才能拿到奖励哦";
    }

    public static String getAltExitTip() {
        return "还没有完成体验任务，请再打开应用继续体验";
    }

    public static String getHomeTip() {
        return "体验已结束";
    }

    public static String getWallTip() {
        return "签到完成";
    }

    public static String getDefaultTip() {
        return "安装成功，打开应用即可体验";
    }

    public static String getDefaultAppName() {
        return "应用";
    }

    public static String getNotificationText() {
        return "安装完成，点击打开";
    }

    public static String getDownloadStartText() {
        return "开始下载";
    }

    public static String getDownloadFinishText() {
        return "下载完成";
    }

    /** Formats the app's name into the finished text. */
    public static String getDownloadFinishFormat() {
        // Contains one %s, so String.format expects exactly one argument, the app name.
        return "%s 下载完成";
    }

    public static String getDownloadFailedText() {
        return "下载失败";
    }

    public static String getDownloadErrorText() {
        return "下载出错，请稍后重试";
    }

    public static String getNetworkErrorText() {
        return "网络不可用，下载失败";
    }

    public static String getStorageFullText() {
        return "存储空间不足，下载失败";
    }

    public static String getLoadingText() {
        return "加载中";
    }

    public static String getErrorText() {
        return "页面加载失败，请检查网络后重试";
    }
}
