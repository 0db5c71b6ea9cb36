/*
 * A plain record of one app trial. Several setter and getter pairs are aliases of one field:
 * setTimestamp and setStartTime both write startTime; setAmount, setDuration and getRequiredMillis
 * all share duration; and setStatus and setState both write state. The last write to an aliased
 * field wins.
 */
package net.lorravik.tools.experience.store;

/**
 * One app that the user is to try: how long it must run (the duration, which the install flow
 * sets as the reward amount and the poller reads as the required milliseconds) and its state (0
 * not started, 1 running with a start time; the install flow sets it as the status).
 */
public class AdExperienceData {

    private String packageName;
    private String title;
    private String appName;
    private long startTime;
    private long endTime;
    private int running;
    private long duration;
    private String extra;
    private int state;
    private String exitTip;
    private int signInFlag;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** When the record was made; it counts as the start until the app first runs. */
    public void setTimestamp(long timestamp) {
        this.startTime = timestamp;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRunning() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAmount(long amount) {
        this.duration = amount;
    }

    public long getRequiredMillis() {
        return duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    /** The tip shown when the app is left early; null gives the default tip. */
    public String getExitTip() {
        return exitTip;
    }

    /** 1 for a sign-in task. */
    public int getSignInFlag() {
        return signInFlag;
    }
}
