/*
 * Checks on each poll which tracked ad app, if any, is in the foreground, and moves its experience
 * task forward. It reads every task from the experience database and matches them against the top
 * task (before Lollipop) or the packages of the foreground process. It then starts timing a task,
 * finishes a task whose required time has passed and dispatches a notification record, or closes a
 * running task that has left the foreground with a tip and an unfinished-experience stat. poll()
 * reports idle to PollScheduler only when the database holds no tasks.
 */
package net.lorravik.tools.experience.store;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

import net.lorravik.tools.core.ads.config.ConfigManager;
import net.lorravik.tools.ads.cache.AdCacheManager;
import net.lorravik.tools.ads.cache.AdInfo;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecord;
import net.lorravik.tools.core.ads.experience.notification.record.AdRecordDispatcher;
import net.lorravik.tools.core.ads.experience.notification.record.NotificationTextBuilder;
import net.lorravik.tools.core.ads.model.request.AdRequest;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.util.TaskExecutor;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.core.device.info.DeviceInfo;
import net.lorravik.tools.storage.KeyProvider;
import net.lorravik.tools.storage.StatRecordBuilder;

public class TaskPoller {

	Context context = null;

	/**
	 * Static, so it is shared by all instances; each constructor call increments it before
	 * logging.
	 */
	public static int pollSeconds = -1;

	public TaskPoller(Context context) {
		Logger.warn("exp_", this,
				"轮询已打开 =====  " + (++pollSeconds) + "秒  =====");
		// Keeping the application context means the poller holds no Activity-scoped context.
		this.context = context.getApplicationContext();
	}

	/**
	 * Return code of checkForegroundTask that makes poll call PollScheduler.onIdle; it is returned
	 * only for a null or empty task list.
	 */
	private static int IDLE_CODE = 20000;

	/**
	 * Return code for every case where tasks exist, whatever happened to them in this pass.
	 */
	private static int BUSY_CODE = 20001;

	/**
	 * The record's time is now and its expiry is now plus 21,600,000 ms, so a record built at
	 * 1,000 ms expires at 21,601,000.
	 */
	private AdRecord buildRecord(String adPackage, AdRequest adRequest, int type) {
		long adTime = System.currentTimeMillis();
		String msg = NotificationTextBuilder.build(context, adRequest, type);
		// six hours later
		AdRecord record = new AdRecord(adTime, msg, type, adTime
				+ 21600000L);
		record.packageName = adPackage;
		return record;
	}

	/**
	 * Used for the non-sign-in completion (type 13), which also carries the package extra and the
	 * required experience time.
	 */
	private AdRecord buildRecordWithExtra(String adPackage,
			AdRequest adRequest, int type, String extra, long requiredMillis) {
		AdRecord record = this.buildRecord(adPackage, adRequest, type);
		record.extra = extra;
		record.requiredMillis = requiredMillis;
		return record;
	}
	
	/**
	 * Tip precedence: the task's own exit tip, then the alternate tip when the cached ad has type
	 * 3, then the default. The default also applies when no task matches the package.
	 */
	private void showExitTip(String adPackage){
		AdExperienceData task = ExperienceDb.getInstance(context).queryByPackage(adPackage);
		String tipText = ConfigManager.getDefaultExitTip();
		if(task != null){
			if(!StringUtils.isEmpty(task.getExitTip())){
				tipText = task.getExitTip();
			}else{
				AdInfo ad = AdCacheManager.getInstance(context).getAdByPackage(adPackage);
				if(ad != null && ad.getAdType() == 3){
					tipText = ConfigManager.getAltExitTip();
				}else{
					tipText = ConfigManager.getDefaultExitTip();
				}
			}
		}
		
		Logger.info("exp_", this, "将要显示的中途退出提示语: %s", tipText);
		this.showTip(tipText);
	}
	
	/**
	 * Needs a cached ad with a non-empty ad id; otherwise it logs and returns without saving. The
	 * stat is saved under the "a_wall" category with type "unexp", the ad id and the abandoned
	 * duration.
	 */
	private void saveUnexpRecord(String adPackage, long abandonedMillis){
		try{
			AdInfo ad = AdCacheManager.getInstance(context).getAdByPackage(adPackage);
			if(ad == null){
				Logger.warn("exp_", this, "***********数据库中没有记录，统计不了中途退出的事件");
				return;
			}
			if(StringUtils.isEmpty(ad.getAdId())){
				Logger.warn("exp_", this, "***********wadid出问题了，统计不了体验未完成的统计记录");
				return;
			}
			String deviceInfo = DeviceInfo.getInfo(context);
			String deviceId = DeviceInfo.getDeviceId(context);
			String category = "a_wall";
			String tagKey = String.valueOf(DeviceInfo.getTag(context));
			KeyProvider keyProvider = new KeyProvider(context, deviceInfo, deviceId, category, tagKey);
			keyProvider.save(StatRecordBuilder.create().setType("unexp").setAdId(ad.getAdId()).setDuration(abandonedMillis));
			Logger.info("exp_", this, "***********未体验完成记录保存成功");
		}catch(Throwable e){
			Logger.error("exp_", this, e);
		}		
	}

	/**
	 * One pass of the state machine. Tasks in state 0 start timing when they first reach the
	 * foreground. Tasks in state 1 are checked against their required time. A running task that is
	 * no longer in the foreground is closed.
	 */
	private int checkForegroundTask() {
		ExperienceDb db = ExperienceDb.getInstance(context);
		List<AdExperienceData> adExpTaskList = db.queryAll();
		if (adExpTaskList == null) {
			return IDLE_CODE;
		}
		if (adExpTaskList.size() == 0) {
			return IDLE_CODE;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		String adPackage = null;
		AdExperienceData adExpTask = null;
		// Before Lollipop, only the top activity of the most recent task is checked. Later
		// versions check every package of the first process whose importance is
		// IMPORTANCE_FOREGROUND.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			List<android.app.ActivityManager.RunningTaskInfo> pkgs = am
					.getRunningTasks(1);
			ActivityManager.RunningTaskInfo info = pkgs.get(0);
			adPackage = info.topActivity.getPackageName();
			Logger.debug("exp_", this, "##当前顶端应用包名:%s", adPackage);
			for (AdExperienceData task : adExpTaskList) {
				if (task == null) {
					continue;
				}
				if (StringUtils.isEmpty(task.getPackageName())) {
					continue;
				}
				if (task.getPackageName().equals(adPackage)) {
					adExpTask = task;
					break;
				}
			}
		} else {
			List<ActivityManager.RunningAppProcessInfo> currentProcesses = am
					.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : currentProcesses) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Logger.debug("exp_", this,
							"##当前顶端进程id:%d 进程名：%s", info.pid, info.processName);
					String[] pkgs = info.pkgList;
					for (String item : pkgs) {
						adPackage = item;
						Logger.debug("exp_", this,
								"####当前顶端任务可能包名：%s", adPackage);
						for (AdExperienceData task : adExpTaskList) {
							if (task == null) {
								continue;
							}
							if (StringUtils.isEmpty(task.getPackageName())) {
								continue;
							}
							if (task.getPackageName().equals(adPackage)) {
								adExpTask = task;
								break;
							}
						}
						// A tracked package stops the scan, so adPackage stays the found one.
						if (adExpTask != null) {
							break;
						}
					}
					// Only the first foreground process is examined, whether or not any of its
					// packages matched.
					break;
				}
			}
		}
		for (int i = 0; i < adExpTaskList.size(); i++) {
			Logger.debug("exp_", this, "当前数据库存在任务记录：%s %s",
					adExpTaskList.get(i).getAppName(), adExpTaskList.get(i).getPackageName());
		}
		// No tracked app is in the foreground, so any task still marked running has been left.
		if (adExpTask == null) {
			adExpTask = ExperienceDb.getInstance(context).queryRunningApp();
			if (adExpTask != null) {
				// Time spent before leaving: a task started 30,000 ms ago gives 30,000.
				long abandonedMillis = System.currentTimeMillis()
						- adExpTask.getStartTime();
				AdRequest adRequest = PackageInfoHelper.findAdRequest(context,
						adExpTask.getPackageName());
				// With a request found, the task record is kept and only the exit tip and the
				// unexp stat are produced. Without one, a finish or home tip is shown and the
				// record is deleted.
				if (adRequest != null) {
					this.showExitTip(adExpTask.getPackageName());
					//保存未体验完成的事件
					this.saveUnexpRecord(adExpTask.getPackageName(), abandonedMillis);
				} else {
					if (adExpTask.getSignInFlag() == 1) {
						this.showFinishTip();
					} else {
						this.showHomeTip();
					}
					ExperienceDb.getInstance(context).deleteRecord(adExpTask);
				}
			}
			ExperienceDb.getInstance(context).resetRunningState();
		} else {
			if (adExpTask.getState() == 0) {
				// first time in the foreground: close the previous run, then mark this task as running
				AdExperienceData runningTask = ExperienceDb.getInstance(context).queryRunningApp();
				if (runningTask != null) {
					long abandonedMillis = System.currentTimeMillis()
							- runningTask.getStartTime();
					AdRequest adRequest = PackageInfoHelper.findAdRequest(context,
							runningTask.getPackageName());
					if (adRequest != null) {
						this.showExitTip(runningTask.getPackageName());
						//保存未体验完成的事件
						this.saveUnexpRecord(runningTask.getPackageName(), abandonedMillis);
					} else {
						if (runningTask.getSignInFlag() == 1) {
							this.showFinishTip();
						} else {
							this.showHomeTip();
						}
						ExperienceDb.getInstance(context).deleteRecord(
								runningTask);
					}
				}
				// The reset runs before this task is marked running and saved, so it cannot clear
				// the new mark. Setting startTime here restarts the timer from this poll.
				ExperienceDb.getInstance(context).resetRunningState();
				adExpTask.setState(1);
				adExpTask.setRunning(1);
				adExpTask.setStartTime(System.currentTimeMillis());
				ExperienceDb.getInstance(context).updateRecord(adExpTask);
			} else if (adExpTask.getState() == 1) {
				// adPackage equals this task's package here, because matching stopped on it.
				AdRequest adRequest = PackageInfoHelper.findAdRequest(context, adPackage);
				if (adRequest == null) {
					ExperienceDb.getInstance(context).deleteByPackage(
							adPackage);
					if (adExpTask.getSignInFlag() == 1) {
						this.showFinishTip();
					} else {
						this.showHomeTip();
					}
					// The task is gone, but BUSY is still returned, so no idle callback happens
					// this pass.
					return BUSY_CODE;
				}
				// Elapsed time since the task was marked running. For example, a start at 100,000
				// ms and now at 160,000 ms gives 60,000. With 60,000 required, the task completes,
				// because the check uses >=.
				long abandonedMillis = System.currentTimeMillis()
						- adExpTask.getStartTime();
				Logger.info("exp_", this,
						"已打开  < %s:%s > %f 秒，需要体验 %d 秒, %s签到任务",
								adExpTask.getAppName(),
								adExpTask.getPackageName(),
								abandonedMillis / 1000.0,
								adExpTask.getRequiredMillis() / 1000,
								adExpTask.getSignInFlag() == 1 ? "是" : "不是");
				if (abandonedMillis >= adExpTask.getRequiredMillis()) {// 时间已够
					Logger.info("exp_", this, "体验时间已够，先立即删除这个轮询项");
					// Deleting before dispatch means the next poll cannot find the task in state 1
					// again and dispatch a second record.
					ExperienceDb.getInstance(context).deleteRecord(adExpTask);
					if (adExpTask.getSignInFlag() == 1) {// 签到
						// Sign-in tasks dispatch record type 4, with no extra or required time.
						AdRecord record = this.buildRecord(adPackage, adRequest, 4);
						AdRecordDispatcher.dispatch(context, record);
					} else {
						String extra = PackageInfoHelper.getExtra(context, adPackage);
						AdRecord record = this.buildRecordWithExtra(adPackage, adRequest, 13, extra, adExpTask.getRequiredMillis());
						AdRecordDispatcher.dispatch(context, record);
					}
				}
			}
		}
		// Any state other than 0 or 1, and a state-1 task that is still short of its time, also
		// end here as BUSY.
		return BUSY_CODE;

	}

	/**
	 * Null or empty text shows nothing; otherwise the tip is handed to TaskExecutor as a
	 * ShowTipTask.
	 */
	private void showTip(final String tipText) {
		if (!StringUtils.isEmpty(tipText)) {
			TaskExecutor.getInstance().execute(new ShowTipTask(this, tipText));
		}
	}
	
	private void showHomeTip(){
		String tipText = ConfigManager.getHomeTip();
		this.showTip(tipText);
	}
	
	private void showFinishTip(){
		String tipText = ConfigManager.getWallTip();
		this.showTip(tipText);
	}

	/**
	 * Only IDLE_CODE triggers the scheduler callback; BUSY_CODE leaves scheduling as it is.
	 */
	public void poll() {
		int sleepCode = this.checkForegroundTask();
		if (IDLE_CODE == sleepCode) {
			PollScheduler.onIdle(context);
		}
	}
}
