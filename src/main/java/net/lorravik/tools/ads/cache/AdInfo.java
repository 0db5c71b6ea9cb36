/*
 * Holds one cached ad in seven private fields behind getters and setters, with no checks and no
 * defaults beyond Java's: strings start null and ints start 0. Because many accessors are aliases,
 * writing through one name changes what its alias reads. For example, setExclusiveFlag(1) makes
 * getStage() return 1.
 */
package net.lorravik.tools.ads.cache;

/**
 * One ad as the ad cache keeps it. The ad id is the wad id, the running state is the in-progress
 * flag, the name is the app name, the install state is the status, the exclusive flag is the
 * stage and the app type is the flags.
 */
public class AdInfo {

    private String packageName;
    private String wadId;
    private String appName;
    private int status;
    private int stage;
    private int inProgressFlag;
    private int flags;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getWadId() {
        return wadId;
    }

    public void setWadId(String wadId) {
        this.wadId = wadId;
    }

    /**
     * An alias of getWadId; setAdId writes the same field.
     */
    public String getAdId() {
        return wadId;
    }

    public void setAdId(String adId) {
        this.wadId = adId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Writes the same field as setAppName.
     */
    public void setName(String name) {
        this.appName = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getInProgressFlag() {
        return inProgressFlag;
    }

    public void setInProgressFlag(int inProgressFlag) {
        this.inProgressFlag = inProgressFlag;
    }

    /**
     * Reads the same field as getInProgressFlag, so the two can never disagree.
     */
    public int getRunningState() {
        return inProgressFlag;
    }

    public void setRunningState(int runningState) {
        this.inProgressFlag = runningState;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getInstallState() {
        return status;
    }

    public void setInstallState(int installState) {
        this.status = installState;
    }

    /** The kind of ad's app, as the offers list gives it. */
    public int getAdType() {
        return flags;
    }

    /**
     * getType, getAdType and getFlags all read flags; setAppType and setFlags both write it.
     */
    public int getType() {
        return flags;
    }

    public void setAppType(int appType) {
        this.flags = appType;
    }

    /**
     * There is no getter by this name; the value is read back through getStage.
     */
    public void setExclusiveFlag(int exclusiveFlag) {
        this.stage = exclusiveFlag;
    }
}
