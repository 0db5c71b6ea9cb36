/*
 * Downloads an offline pack zip through the base download manager, checks it against the MD5 given
 * to setMd5, then installs it. Installation copies the downloaded file to the unzip directory path
 * plus ".zip" and unzips it into that directory. UnzipCallback then moves the result into the root
 * directory and stores the version, MD5 and URL. setVersion and setMd5 must be called before
 * verification, because verify and saveUpdateInfo read those fields. One instance is shared
 * through getInstance, and the static appContext is also read by UnzipCallback.
 */
package net.lorravik.tools.os.offline;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.lorravik.tools.lib.app.storage.cache.FileCacheFactory;
import net.lorravik.tools.lib.app.ui.dialog.progress.ProgressHelper;
import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.download.BaseDownloadManager;
import net.lorravik.tools.filecache.FileCache;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.lib.core.io.FileUtil;
import net.lorravik.tools.lib.core.io.ZipUtil;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.lib.widget.toast.ToastUtil;
import net.lorravik.tools.os.cache.CacheHelper;

/**
 * 压缩包下载管理器
 */
public class PackDownloader extends BaseDownloadManager {

    /**
     * Created lazily by getInstance under the class lock, so every caller after the first gets the
     * same downloader.
     */
    private static PackDownloader instance;

    /**
     * 版本号
     */
    private int version = 0;

    /**
     * 压缩包md5
     */
    private String md5;

    /**
     * 应用级别的context
     */
    static Context appContext;

    /**
     * @param appContext 会转换为 {@link Context#getApplicationContext()}
     * @param fileCache 离线包文件的磁盘缓存
     */
    public PackDownloader(Context appContext, FileCache fileCache) throws IOException {
        super(appContext, fileCache);
        // Writes the static field, so the most recently constructed instance decides the context
        // that UnzipCallback reads.
        this.appContext = appContext.getApplicationContext();
    }

    public static synchronized PackDownloader getInstance(Context context) throws IOException {
        if (instance == null) {
            // Only the first call's context is used; contexts passed on later calls are ignored
            // once the instance exists.
            context = context.getApplicationContext();
            instance = new PackDownloader(context, FileCacheFactory.create(context, 1));
        }
        return instance;
    }

    /**
     * Returns true when the file is already absent, so callers can treat "nothing to delete" as
     * success; otherwise returns what FileUtil.delete reports.
     */
    boolean deleteFile(File file) {
        boolean result = true;

        if (file != null && file.exists()) {
            Logger.i("of_download_", this, "文件【%s】存在, 准备执行删除", file.getAbsolutePath());
            result = FileUtil.delete(file);
            Logger.w("of_download_", this, "  删除【%s】 %s",
                file.getAbsolutePath(),
                result ? "成功" : "失败");
        } else {
            Logger.i("of_download_", this, "文件【%s】不存在，不用删除", file.getAbsolutePath());
        }

        return result;
    }

    /**
     * Real implementation for cleaning up
     * 
     * @param task 下载文件信息，是否删除文件需要单独判断
     * @param deleteDownloadedFile 是否删除下载的文件
     * @return true if successful
     */
    private boolean cleanUp(DownloadInfo task, boolean deleteDownloadedFile, boolean deleteZipFile) {

        // 1. 删除解压后的临时目录，由zip文件解压得到
        File unzipDir = new File(PackConfig.getUnzipDir(appContext));
        // All three directory and file deletes run before their results are combined, so one
        // failure does not stop the others.
        boolean unzipDirDeleted = deleteFile(unzipDir);

        // 2. 删除被解压文件，从下载缓存目录复制到解压目录后
        File unzippedFile = new File(PackConfig.getUnzipDir(appContext) + ".zip");
        boolean zipDeleted = deleteFile(unzippedFile);

        // 3. 删除压缩包的根目录，从zip中解压出来的
        File rootDir = new File(PackConfig.getRootDir(appContext));
        // Only the downloaded-file delete depends on a flag; when deleteDownloadedFile is false it
        // counts as success.
        boolean rootDirDeleted = deleteFile(rootDir);

        // 4. 删除下载文件本身
        return (deleteDownloadedFile ? deleteFile(task.getFile()) : true)
            && zipDeleted && unzipDirDeleted && rootDirDeleted;
    }

    /**
     * Called by UnzipCallback only after the new pack has been renamed into place. Each value is
     * written only when it is set: a version of 0 or an empty MD5 or URL is skipped, so the
     * previously stored value stays.
     */
    void saveUpdateInfo(String zipUrl) {
        Logger.i("of_download_", PackUpdater.class,
            "保存当前压缩包的信息到本地数据库中\nsvc:%d\nmd5:%s\nurl:%s",
            version, md5, zipUrl);

        // 1. 保存版本号
        if (version != 0) {
            // The version is stored as text, e.g. 12 is written as "12" under the version key.
            boolean ok = CacheHelper.putString(appContext,
                PackConfig.getVersionKey(appContext), Integer.toString(version),
                -1L);
            Logger.w("of_download_", PackUpdater.class, "保存新版本号 [%d] %s",
                version, ok ? "成功" : "失败");
        }

        // 2. 保存新的md5
        if (!StringUtils.isEmpty(md5)) {
            boolean ok = CacheHelper.putString(appContext,
                PackConfig.getMd5Key(appContext), md5, -1L);
            Logger.w("of_download_", PackUpdater.class, "保存新版本md5 [%s] %s",
                md5, ok ? "成功" : "失败");
        }

        // 3. 存储zip压缩包下载地址
        if (!StringUtils.isEmpty(zipUrl)) {
            boolean ok = CacheHelper.putString(appContext,
                PackConfig.getZipUrlKey(appContext), zipUrl, -1L);
            Logger.w("of_download_", PackUpdater.class, "保存新版本zip压缩包下载地址 [%s] %s",
                zipUrl, ok ? "成功" : "失败");
        }
    }

    /**
     * 删除旧的压缩包副本和解压目录，复制下载的压缩包后开始解压
     */
    private synchronized void consumeTask(final DownloadInfo task) {

        // 准备开始复制，但是删除本地缓存文件
        File downloadedFile = task.getFile();

        // The temporary copy sits beside the unzip directory with ".zip" appended, so a directory
        // at path P gets a copy at P.zip. The method is synchronized, so two tasks cannot
        // interleave their delete, copy and unzip steps.
        File unzipFile = new File(PackConfig.getUnzipDir(appContext));
        File unzippedFile = new File(unzipFile.getAbsolutePath() + ".zip");
        File rootDir = new File(PackConfig.getRootDir(appContext));

        boolean copyOK = false;
        boolean deleteOK = false;

        long start = System.currentTimeMillis();
        // The stale copy is removed first, and then the old unzip output, so unzipping starts from
        // an empty place.
        deleteOK = deleteFile(unzippedFile);
        // deleteFile runs before the && check, so the directory delete happens even if the first
        // delete failed; deleteOK is true only when both succeeded.
        deleteOK = deleteFile(unzipFile) && deleteOK;
        Logger.d("of_download_", this, "删除总共耗时：%d ms", (System.currentTimeMillis() - start));

        if (deleteOK) {
            start = System.currentTimeMillis();
            // Copies into a stream opened on the temporary zip path; the downloaded cache file
            // itself stays where it is.
            copyOK = FileUtil.copy(downloadedFile, FileUtil.openStream(unzippedFile));
            long end = System.currentTimeMillis();

            if (copyOK) {
                Logger.i("of_download_", this, "复制文件\n【%s】 到 \n【%s】\n 成功", downloadedFile.getAbsolutePath(),
                    unzippedFile.getAbsolutePath());
                Logger.d("of_download_", this, "复制总共耗时：%d ms", end - start);
            } else {
                Logger.e("of_download_", this, "***复制文件\n【%s】 到 \n【%s】\n 失败, 结束***", downloadedFile.getAbsolutePath(),
                    unzippedFile.getAbsolutePath());

                // Stops before unzipping when the copy fails, and closes the progress dialog so
                // the user is not left waiting.
                ProgressHelper.getInstance().dismiss();
                return;
            }

            // 继续解压
            Logger.i("of_download_", this, "准备开始解压\n被解压文件[%s]\n解压缩后存放目录[%s]",
                unzippedFile.getAbsolutePath(), PackConfig.getUnzipDir(appContext));

            // 解压缩
            start = System.currentTimeMillis();
            // By the callback's parameter order, rootDir is received as its publicDir and
            // unzipFile is received as its rootDir.
            ZipUtil.unzip(unzippedFile, unzipFile.getAbsolutePath(),
                new UnzipCallback(this, start, rootDir, unzipFile, task, downloadedFile, unzippedFile), false);
        } else {
            // 删除由于读写文件打不开，无法继续
            Logger.e("of_download_", this, "***删除过程中有文件删除失败（可能被其他线程读写中）, 结束***");
            ProgressHelper.getInstance().dismiss();
        }
    }

    /**
     * 设置压缩包的版本号
     * 
     * @param version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 设置压缩包的md5
     * 
     * @param md5
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    protected void onStart(DownloadInfo df) {
    }

    @Override
    protected void onProgress(DownloadInfo df, long soFarBytes, long totalBytes, int percent,
                              long speed) {
    }

    @Override
    protected void onFinish(DownloadInfo df) {
    }

    @Override
    protected void onWaiting(DownloadInfo df) {
        // Installation starts here: consumeTask runs when this callback is called for the task.
        consumeTask(df);
    }

    @Override
    protected void onPause(DownloadInfo df) {
        ProgressHelper.getInstance().dismiss();
    }

    @Override
    protected void onFail(DownloadInfo df) {
        ProgressHelper.getInstance().dismiss();
    }

    @Override
    protected void onCancel(DownloadInfo df) {
    }

    @Override
    public boolean isSkipped(DownloadInfo df) {
        // No download is ever skipped.
        return false;
    }

    @Override
    public boolean verify(DownloadInfo df) {
        boolean verifyOK = false;

        // In test mode the MD5 check is bypassed entirely, and verification always passes.
        if (PackConfig.testMode) {
            Logger.d("of_download_", this, "当前为测试模式，不校验zip的MD5");
            verifyOK = true;
        } else {
            String localMd5 = null;

            // When no MD5 has been set, verifyOK stays false and localMd5 stays null, so
            // verification fails and cleanup runs.
            if (!StringUtils.isEmpty(md5)) {
                localMd5 = Md5Util.md5File(df.getFile());
                // An exact, case-sensitive string comparison, so the hash string given to setMd5
                // must match the string Md5Util.md5File returns character for character.
                verifyOK = md5.equals(localMd5);

                if (verifyOK) {
                    Logger.i("of_download_", this, "验证前端资源压缩包md5:相等 \n本地文件：%s 【%s】\n线上文件：%s ",
                        localMd5,
                        df.getFile().getAbsolutePath(),
                        md5);
                }
            }

            if (!verifyOK) {
                // On failure, cleanUp removes the unzip directory, its ".zip" copy, the root
                // directory and the downloaded file. A toast then shows both hashes.
                Logger.e("of_download_", this,
                    "验证前端压缩包md5:不相等\n本地文件：%s 【%s】\n线上文件：%s\n取消后续所有步骤 ",
                    localMd5,
                    df.getFile().getAbsolutePath(),
                    md5);

                // 校验失败，清除所有相关文件，不再继续复制
                cleanUp(df, true, true);

                ToastUtil.showError("ow md5 error!\nonline md5: %s\nlocal md5 : %s\nplease try to re-download.", md5,
                    localMd5);
            }
        }
        return verifyOK;
    }
}
