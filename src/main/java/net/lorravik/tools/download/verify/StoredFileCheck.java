/*
 * Checks a file already stored for a download task before reusing it. A null or missing file moves
 * the task to stage 104. With no validator, or one that passes, the callback reports the file as
 * verified; a failing check deletes the file and also sets stage 104.
 */
package net.lorravik.tools.download.verify;

import android.content.Context;

import java.io.File;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.core.download.task.DownloadTask;
import net.lorravik.tools.sdk.core.download.handler.DownloadCallback;
import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;

public class StoredFileCheck extends DownloadStage {

	public StoredFileCheck() {
		super(103);
	}

	@Override
	public void process(Context context, DownloadTask task, DownloadInfo info,
			DownloadCallback callback) {
		super.process(context, task, info, callback);
		try {
			File file = task.getFile();
			if (file == null) {
				Logger.log("download_", this, "存储文件为空");
				task.setStage(104);
				return;
			}
			if (!file.exists()) {
				Logger.log("download_", this, "存储文件不存在");
				task.setStage(104);
				return;
			}
			try{
				// A zero or negative length is filled from the task's own info before validation;
				// a failure here is only logged.
				if(info.getContentLength()<=0)
					info.setLength(task.getInfo().getContentLength());
			}catch(Throwable e){
				Logger.error(tag, e);
			}
			DownloadValidator validator = task.getValidator();
			if (validator == null) {
				callback.onVerified(info);
				return;
			}

			if (validator.verify(info)) {
				callback.onVerified(info);
				return;
			}
			Logger.log("download_", this, "存储文件不可用");
			// delete invalid file
			file.delete();
			task.setStage(104);
		} catch (Throwable e) {
			// Errors are only logged, so neither the callback nor a stage change follows.
			Logger.error(tag, e);
		}
	}
}
