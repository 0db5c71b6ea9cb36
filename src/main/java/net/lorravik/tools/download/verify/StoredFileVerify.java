/*
 * Verifies a downloaded file for a task. Unless the validator skips it, the local file length is
 * compared with the remote content length fetched over HTTP, and then the validator runs. Success
 * reports through the callback; failure deletes the file and sets the task to stage 100.
 */
package net.lorravik.tools.download.verify;

import android.content.Context;

import java.io.File;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.core.download.task.DownloadTask;
import net.lorravik.tools.sdk.core.download.handler.DownloadCallback;
import net.lorravik.tools.core.common.download.callback.DownloadValidator;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.network.http.client.HttpUtils;

public class StoredFileVerify extends DownloadStage {

	public StoredFileVerify() {
		super(105);
	}

	@Override
	public void process(Context context, DownloadTask task, DownloadInfo info,
			DownloadCallback callback) {
		super.process(context, task, info, callback);
		try {
			File file = task.getFile();
			DownloadValidator validator = task.getValidator();
			if (validator == null) {
				callback.onVerified(info);
				return;
			}
			
			// the local length must match the remote length, if the validator asks for it
			boolean valid = true;
			if (!validator.isSkipped(info)) {
				long length = file.length();
				long remoteLength = HttpUtils.getRemoteContentLength(context, info.getUrl());
				if(info.getContentLength()<=0)
					info.setLength(remoteLength);
				// A length mismatch means verify is never called, so the validator runs only when
				// the lengths agree or the length check is skipped.
				if (length != remoteLength) {
					valid = false;
				}
			}

			if (valid) {
				valid = validator.verify(info);
			}

			// valid
			if (valid) {
				callback.onVerified(info);
				return;
			}
			// invalid
			// delete file
			file.delete();
			task.setStage(100);

		} catch (Throwable e) {
			// Any exception, such as from a null file, is only logged, leaving the stage unchanged
			// and the callback uncalled.
			Logger.error(tag, e);
		}
	}
}
