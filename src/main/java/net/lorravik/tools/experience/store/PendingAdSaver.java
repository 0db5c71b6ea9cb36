/*
 * Stores one ad experience task in the experience database. It inserts first and falls back to an
 * update when the insert returns false. Any thrown error is logged and swallowed, so callers never
 * see it.
 */
package net.lorravik.tools.experience.store;

import android.content.Context;

import java.io.Serializable;

import net.lorravik.tools.core.common.log.Logger;

public class PendingAdSaver implements Serializable{

	private Context context = null;
	private AdExperienceData task;
	
	public PendingAdSaver(Context context, AdExperienceData task){
		this.context = context;
		this.task = task;
	}
	
	public void save(){
		try{
			Logger.debug("exp_", this, "--准备添加未完成任务的广告到数据库");
			if(ExperienceDb.getInstance(context).insertRecord(task)){
				Logger.debug("exp_", this, "--添加未完成任务的广告到数据库成功");
			}else{
				Logger.warn("exp_", this, "--添加未完成任务的广告到数据库失败");
				Logger.debug("exp_", this, "--尝试更新未完成任务的广告到数据库");
				// Reached only after the insert returned false. The update result is only logged,
				// and save returns nothing either way.
				if(ExperienceDb.getInstance(context).updateRecord(task)){
					Logger.debug("exp_", this, "--更新未完成任务的广告到数据库成功");
				}else{
					Logger.warn("exp_", this, "--更新未完成任务的广告到数据库失败");
				}
			}
		}catch(Throwable e){
			Logger.error("exp_", this, e);
		}
	}
	
}
