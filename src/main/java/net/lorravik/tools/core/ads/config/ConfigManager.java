package net.lorravik.tools.core.ads.config;

/** The library's texts and the address of the report server, which the host app sets. */
public class ConfigManager {

    private static volatile String reportUrl;

    /** Where ad effects are reported; null until the host app sets it, and then nothing is sent. */
    public static String getReportUrl() {
        return reportUrl;
    }

    public static void setReportUrl(String url) {
        reportUrl = url;
    }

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
}
