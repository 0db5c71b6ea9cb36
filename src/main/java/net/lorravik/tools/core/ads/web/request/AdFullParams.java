/*
 * Extends AdConfig with the overlay ad's app details and placement, all filled through setters
 * after construction. Level and flags pass to the parent unchanged. Getters exist for the app and
 * download details, left, top and size scale.
 */
package net.lorravik.tools.core.ads.web.request;

/** An ad shown over the page: its app, and where and how large the overlay stands. */
public class AdFullParams extends AdConfig {

    private String appName;
    private String packageName;
    private String iconUrl;
    private String downloadUrl;
    private String downloadInfo;
    /**
     * App size is a long and version code an int; both stay 0 until set.
     */
    private long appSize;
    private int versionCode;
    /**
     * The overlay's int placement values; this class fixes no unit for them, and all four start at
     * 0.
     */
    private int left;
    private int top;
    private int marginRight;
    private int marginBottom;
    private int awayFlag;
    /**
     * False until set.
     */
    private boolean closePosition;
    /**
     * Both are doubles that stay 0.0 until set. Under getSizeScale's rule, 0 means content-sized,
     * and 0.5 asks for half the screen's width.
     */
    private double sizeScale;
    private double topDebuff;

    /**
     * Passes level and flags to AdConfig, where they stay fixed; none of the overlay's fields are
     * set here.
     */
    public AdFullParams(int adLevel, int adFlags) {
        super(adLevel, adFlags);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(String downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public long getAppSize() {
        return appSize;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setAwayFlag(int awayFlag) {
        this.awayFlag = awayFlag;
    }

    public void setClosePosition(boolean closePosition) {
        this.closePosition = closePosition;
    }

    /** The overlay's width as a share of the screen's; 0 or less leaves it to its content. */
    public double getSizeScale() {
        return sizeScale;
    }

    public void setSizeScale(double sizeScale) {
        this.sizeScale = sizeScale;
    }

    public void setTopDebuff(double topDebuff) {
        this.topDebuff = topDebuff;
    }

}
