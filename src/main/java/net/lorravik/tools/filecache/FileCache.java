/*
 * Maps relative paths onto files inside one cache directory, and can report whether a file has
 * outlived a maximum age. The constructor validates the directory, stores the size and age limits,
 * creates the directory if needed and then may hand a CleanupTask to the shared executor. Both
 * setup steps log failures instead of throwing, so construction succeeds even if directory
 * creation or scheduling fails.
 */
package net.lorravik.tools.filecache;

import java.io.File;
import java.io.IOException;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.sdk.base.util.TaskExecutor;

public class FileCache
{

    File directory;

    public FileCache(File directory, long maxSize, long maxAge) throws IOException
    {
        this.maxAge = -1;
        this.maxSize = -1;
        if(directory == null)
            throw new IOException("directory must not be null");
        // A path that does not exist yet is accepted here and created by ensureDirectory; only an
        // existing non-directory is rejected.
        if(directory.exists() && !directory.isDirectory())
            throw new IOException("please set a file cache directory");
        this.directory = directory;
        this.maxSize = maxSize;
        this.maxAge = maxAge;
        // The directory is created before the cleanup task is scheduled, so that task starts
        // against an existing folder.
        ensureDirectory();
        scheduleCleanup();
    }

    // A file is expired once it is older than maxAge milliseconds; -1 disables expiry.
    boolean isExpired(File file)
    {
        if(file == null)
            return false;
        if(maxAge == -1L)
            return false;
        else
            return maxAge > 0L && System.currentTimeMillis() - file.lastModified() > maxAge;
    }

    private void ensureDirectory()
    {
        try
        {
            if(directory != null && !directory.exists())
                directory.mkdirs();
        }
        catch(Throwable throwable)
        {
            Logger.error("download_", this, throwable);
        }
    }

    private void scheduleCleanup()
    {
        try
        {
            // Cleanup is scheduled only when at least one limit is positive.
            if(maxSize <= 0L && maxAge <= 0L)
                return;
            TaskExecutor.getExecutor().execute(new CleanupTask(this));
        }
        catch(Throwable throwable)
        {
            Logger.error("download_", this, throwable);
        }
    }

    long maxSize;
    private long maxAge;

    public File[] listFiles()
    {
        // Returns null rather than an empty array if the directory is missing or cannot be read.
        return directory.listFiles();
    }

    public String resolvePath(String path)
    {
        // Plain concatenation with no normalisation: directory /tmp/c and path "a/b" give
        // "/tmp/c/a/b".
        return (new StringBuilder()).append(directory.getAbsolutePath()).append("/").append(path).toString();
    }

    public File getFile(String path)
    {
        try
        {
            // Existence is not checked; null comes back only if building the File throws.
            return new File(resolvePath(path));
        }
        catch(Throwable t)
        {
            return null;
        }
    }

}
