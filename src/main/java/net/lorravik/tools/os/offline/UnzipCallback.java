/*
 * Receives the unzip events for one pack install started by PackDownloader.consumeTask. After a
 * complete unzip it deletes the directory in use and renames the unzipped directory into its
 * place. Only after that rename does it store the pack info and notify LocalResourceManager. In
 * every finishing case it closes the progress dialog and removes the temporary zip copy.
 */
package net.lorravik.tools.os.offline;

import java.io.File;

import net.lorravik.tools.lib.app.fs.ops.FileOps;
import net.lorravik.tools.lib.app.ui.dialog.progress.ProgressHelper;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.lib.core.io.callback.UnzipListener;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.core.browser.webview.support.LocalResourceManager;

class UnzipCallback implements UnzipListener {

    final long startTime;
    final DownloadInfo task;
    final PackDownloader owner;
    /**
     * Receives PackConfig's root directory from consumeTask; this is the directory whose contents
     * are in use.
     */
    final File publicDir;
    /**
     * Receives the unzip directory from consumeTask; this is the place where the new pack is
     * extracted.
     */
    final File rootDir;
    final File downloadedFile;
    final File zipFile;

    UnzipCallback(PackDownloader owner, long startTime, File publicDir,
                  File rootDir, DownloadInfo task, File downloadedFile, File zipFile) {
        this.owner = owner;
        this.startTime = startTime;
        this.publicDir = publicDir;
        this.rootDir = rootDir;
        this.task = task;
        this.downloadedFile = downloadedFile;
        this.zipFile = zipFile;
    }

    @Override
    public void onStart() {
        Logger.i("of_download_", this, "解压开始");
        LocalResourceManager.getInstance().onUnpackStart();
    }

    @Override
    public void onProgress(int total) {
        // Nothing to do
    }

    @Override
    public void onFinish(int total, int fail) {
        Logger.d("of_download_", this, "解压完成  总数 = %d 解压失败 = %d 耗时 %d ms", total, fail,
            System.currentTimeMillis() - startTime);

        // Because of the && short-circuit, publicDir is not touched when any entry failed; e.g.
        // total 40 with fail 1 keeps the installed pack.
        Logger.i("of_download_", this, "准备删除现在使用的最终根目录【%s】", PackConfig.getRootDir(PackDownloader.appContext));
        // 这里一定是先删除已有目录，成功后再重命名解压出的目录; a pack whose entries did not all
        // unzip is not installed, and the root in use stays
        if (fail == 0 && owner.deleteFile(publicDir)) {
            if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
                Logger.i("of_download_", this, "根目录暂存文件【%s】 存在", rootDir.getAbsolutePath());

                // renameTo returns false rather than throwing when it fails, so the failure is
                // only logged.
                boolean ok = rootDir.renameTo(publicDir);
                Logger.w("of_download_", this,
                    "重命名【%s】 为 【%s】 %s",
                    rootDir.getAbsolutePath(),
                    publicDir.getAbsolutePath(),
                    ok ? "成功" : "失败");

                // 重命名成功，那么表示可以开始使用新的资源开始了
                if (ok) {
                    // 保存新版本号、md5和下载地址
                    owner.saveUpdateInfo(task.getUrl());
                    // Listeners are told to load only after the new version, MD5 and URL are
                    // stored.
                    LocalResourceManager.getInstance().onLoaded();
                }

                // whatever is left of the unzip folder, when the rename failed
                FileOps.deleteByPath(rootDir.getAbsolutePath());
            }
        }

        // The dialog closes whether or not the new pack was installed.
        ProgressHelper.getInstance().dismiss();

        if (PackConfig.testMode) {
            Logger.d("of_download_", this, "测试模式，需要删除公共目录下的压缩包");
            // The downloaded cache file is removed only in test mode; otherwise it stays.
            owner.deleteFile(downloadedFile);
        }

        // The temporary copy is always removed once unzipping finishes.
        owner.deleteFile(zipFile);
    }

    @Override
    public void onError() {
        Logger.i("of_download_", this, "解压失败");
        // Only the dialog is closed here; leftover files are removed by the deletes at the start
        // of the next consumeTask.
        ProgressHelper.getInstance().dismiss();
    }

}
