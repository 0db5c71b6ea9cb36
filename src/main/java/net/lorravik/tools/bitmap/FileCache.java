/*
 * Keeps downloaded files on external storage, naming each by the MD5 of its URL so repeat requests
 * for the same URL resolve to the same path. getFile and fetchFile check that storage is mounted
 * and create the cache directory if needed. They then return the cached file or hand off to
 * downloadAndVerify, which runs a Downloader and can check the result against an expected MD5.
 * trimCache deletes the whole directory once it passes 50 MB, and hasEnoughFreeSpace reports
 * whether storage has more than 50 MB free. getFile, fetchFile and trimCache are synchronized on
 * the class, so they never overlap; downloadAndVerify is not.
 */
package net.lorravik.tools.bitmap;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.lorravik.tools.core.secure.strings.StringResolver;
import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.util.io.FileUtils;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.network.http.client.NetworkInfoHelper;
import net.lorravik.tools.util.StringUtils;

public class FileCache
{

    public static final String TAG = Constants.LOG_TAG;
    /**
     * Resolved once at class load through buildCacheDirName, so it is null if that resolution
     * throws.
     */
    public static final String CACHE_DIR_NAME = buildCacheDirName();

    public FileCache()
    {
    }

    /**
     * Returns an existing cached copy, or else downloads with no MD5 check and no handler. It
     * returns null for an empty URL, unmounted storage, a failed download or any throwable.
     */
    public static synchronized File getFile(Context context, String url)
    {
        try
        {
            if (StringUtils.isEmpty(url))
            {
                return null;
            }
            if (!isExternalStorageMounted())
            {
                return null;
            }
            // Hashing the URL gives a fixed-length name, so the same URL maps to the same path
            // whatever characters it contains.
            String fileName = Md5Util.md5String(url);
            String cacheDirName = CACHE_DIR_NAME;
            File cacheDir = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append(File.separator).append(cacheDirName).toString());
            if (!cacheDir.exists())
            {
                Logger.logDebug(TAG, "\u6587\u4ef6\u5939\u4e0d\u5b58\u5728\uFF0C\u521B\u5EFA\u6587\u4ef6\u5939");
                cacheDir.mkdirs();
            }
            File cachedFile = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append(File.separator).append(cacheDirName).append(fileName).toString());
            // An existing file is returned as is, with no check of its size or contents.
            if (cachedFile.exists())
            {
                Logger.logDebug(TAG, "file\u5DF2\u7ECF\u5B58\u5728\uFF0C\u4ECEsdcard\u8BFB\u53D6");
                return cachedFile;
            }
            Logger.logDebug(TAG, "file\u4E0D\u5B58\u5728\uFF0C\u4ECE\u7F51\u7EDC\u4E0B\u8F7D");
            return downloadAndVerify(context, url, cachedFile, "", null);
        }
        catch (Throwable throwable)
        {
            Logger.logError(TAG, throwable);
            return null;
        }
    }

    /**
     * Treats Downloader result code 0 as success. On any failure it sends empty message -1 to the
     * handler, if one was given, and returns null. Only an MD5 mismatch also deletes the
     * downloaded file.
     */
    public static File downloadAndVerify(Context context, String url, File file, String md5, Handler handler)
    {
        try
        {
            Downloader downloader = new Downloader(context, url, file);
            int resultCode = downloader.download(handler);
            if (resultCode == 0)
            {
                Logger.logDebug(TAG, (new StringBuilder()).append(url).toString());
                // Skip the checksum when no 32-character MD5 was given
                if (StringUtils.isEmpty(md5) || md5.length() != 32)
                {
                    return file;
                }
                if (Md5Util.matchesMd5(file, md5))
                {
                    return file;
                }
                // Removing a mismatched download keeps later fetchFile calls from serving it from
                // the cache.
                file.delete();
                if (handler != null)
                {
                    handler.sendEmptyMessage(-1);
                }
                return null;
            }
            // Non-zero Downloader result codes are logged with the URL before failure is
            // signalled.
            Logger.logDebug(TAG, (new StringBuilder(String.valueOf(resultCode))).append(" ").append(url).toString());
            if (handler != null)
            {
                handler.sendEmptyMessage(-1);
            }
            return null;
        }
        catch (Throwable throwable)
        {
            Logger.logError(TAG, throwable);
            if (handler != null)
            {
                handler.sendEmptyMessage(-1);
            }
            return null;
        }
    }

    /**
     * Like getFile, but when a 32-character md5 is given it checks an existing cached file against
     * it, deleting it and downloading again on mismatch. A download happens only when
     * NetworkInfoHelper.getNetworkType returns 100. Otherwise, and on any throwable, it returns
     * null without messaging the handler.
     */
    public static synchronized File fetchFile(Context context, String url, String md5, Handler handler)
    {
        try
        {
            if (StringUtils.isEmpty(url))
            {
                return null;
            }
            if (!isExternalStorageMounted())
            {
                return null;
            }
            String fileName = Md5Util.md5String(url);
            String cacheDirName = CACHE_DIR_NAME;
            File cacheDir = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append(File.separator).append(cacheDirName).toString());
            if (!cacheDir.exists())
            {
                Logger.logDebug(TAG, "\u6587\u4ef6\u5939\u4e0d\u5b58\u5728\uFF0C\u521B\u5EFA\u6587\u4ef6\u5939");
                cacheDir.mkdirs();
            }
            File file = new File((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append(File.separator).append(cacheDirName).append(fileName).toString());
            if (file.exists())
            {
                Logger.logDebug(TAG, "file\u5DF2\u7ECF\u5B58\u5728\uFF0C\u4ECEsdcard\u8BFB\u53D6");
                if (StringUtils.isEmpty(md5) || md5.length() != 32)
                {
                    return file;
                }
                if (Md5Util.matchesMd5(file, md5))
                {
                    return file;
                }
                // Falling through after the delete lets a corrupt or stale copy be replaced by a
                // fresh download.
                file.delete();
            }
            Logger.logDebug(TAG, "file\u4E0D\u5B58\u5728\uFF0C\u4ECE\u7F51\u7EDC\u4E0B\u8F7D");
            if (NetworkInfoHelper.getNetworkType(context) == 100)
            {
                return downloadAndVerify(context, url, file, md5, handler);
            }
        }
        catch (Throwable throwable)
        {
            Logger.logError(TAG, throwable);
        }
        return null;
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8; a null stream
     * gives null. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static String readStreamToString(InputStream inputstream)
        throws IOException
    {
        if (inputstream == null)
        {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        do
        {
            int read = inputstream.read(buffer);
            // A read count of 0 or -1 ends the loop, and the text gathered so far is returned.
            if (read > 0)
            {
                output.write(buffer, 0, read);
            } else
            {
                return new String(output.toByteArray(), "UTF8");
            }
        } while (true);
    }

    /**
     * Returns true when the directory was deleted and false when it exists at 50 MB or less. It
     * also returns true when the directory is absent, is not a directory, or an exception occurs.
     */
    public static synchronized boolean trimCache()
    {
        try
        {
            StringBuilder stringbuilder = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append(File.separator);
            File file = new File(stringbuilder.append(CACHE_DIR_NAME).toString());
            if (file.exists() && file.isDirectory())
            {
                // Clear the cache directory once it grows beyond 50 MB
                if (getDirectorySizeMb(file) > 50)
                {
                    FileUtils.delete(file);
                    return true;
                }
                return false;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the whole file into memory, using available() only as the initial buffer size;
     * try-with-resources closes the stream. Any failure, including a missing file, yields null.
     */
    public static byte[] readFileBytes(File file)
    {
        byte bytes[] = null;
        try (InputStream inputstream = new FileInputStream(file))
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream(inputstream.available());
            byte buffer[] = new byte[2048];
            do
            {
                int read = inputstream.read(buffer);
                if (read == -1)
                    break;
                output.write(buffer, 0, read);
            } while (true);
            bytes = output.toByteArray();
            output.close();
            return bytes;
        }
        catch (Throwable throwable)
        {
        }
        return bytes;
    }

    /**
     * Both divisions truncate. For example, 53,000,000 bytes gives 51,757 KB and then 50 MB, which
     * does not pass trimCache's > 50 test. Trimming starts at 53,477,376 bytes, which is 51 MB.
     */
    private static int getDirectorySizeMb(File file)
        throws IOException
    {
        return (int)((getDirectorySizeBytes(file) / 1024L) / 1024L);
    }

    /**
     * Walks the tree recursively, adding each subdirectory's total and each file's size from
     * getFileSize.
     */
    private static long getDirectorySizeBytes(File file)
        throws IOException
    {
        File files[] = file.listFiles();
        long total = 0L;
        for (int index = 0; index < files.length; index++)
        {
            if (files[index].isDirectory())
            {
                total += getDirectorySizeBytes(files[index]);
                continue;
            }
            total += getFileSize(files[index]);
        }

        return total;
    }

    /**
     * Free space is available blocks times block size, truncated to whole MB. For example, 20,000
     * blocks of 4,096 bytes is 81,920,000 bytes, or 78 MB, so the result is true. Unmounted
     * storage gives false.
     */
    public static boolean hasEnoughFreeSpace()
    {
        if (isExternalStorageMounted())
        {
            File file = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(file.getPath());
            long blockSize = statfs.getBlockSize();
            if (((statfs.getAvailableBlocks() * blockSize) / 1024L) / 1024L > 50L)
                return true;
        }
        return false;
    }

    /**
     * The size of an existing file is the available() count of a freshly opened stream.
     */
    private static long getFileSize(File file)
        throws IOException
    {
        long size;
        if (file.exists())
        {
            FileInputStream fileinputstream = new FileInputStream(file);
            size = fileinputstream.available();
            fileinputstream.close();
        } else
        {
            file.createNewFile();
            size = 0L;
        }
        return size;
    }

    /**
     * Any throwable from StringResolver yields null, so class initialisation does not fail here.
     */
    private static String buildCacheDirName()
    {
        try
        {
            return StringResolver.resolve("", "");
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }

    /**
     * Only the state "mounted" counts; read-only mounts and every other state are treated as
     * unmounted.
     */
    private static boolean isExternalStorageMounted()
    {
        if (Environment.getExternalStorageState().equals("mounted"))
        {
            return true;
        } else
        {
            return false;
        }
    }

}
