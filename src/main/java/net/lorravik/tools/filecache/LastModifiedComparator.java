package net.lorravik.tools.filecache;

import java.io.File;
import net.lorravik.tools.core.common.log.Logger;

class LastModifiedComparator
    implements java.util.Comparator
{

    LastModifiedComparator(FileCache cache)
    {

        this.cache = cache;


    }

    /**
     * Orders oldest first by lastModified; a missing file reports 0 and sorts earliest.
     */
    public int compareLastModified(File file, File file1)
    {
        try
        {
            long fileLastModified = file.lastModified();
            long file1LastModified = file1.lastModified();
            // Compared explicitly rather than by subtraction, so the long difference is never
            // truncated to int.
            if(fileLastModified < file1LastModified)
                return -1;
            if(fileLastModified == file1LastModified)
                return 0;
        }
        catch(Throwable throwable)
        {
            Logger.error("download_", this, throwable);
            return 0;
        }
        return 1;
    }

    @Override
    public int compare(Object object, Object object1)
    {
        File file = (File)object;
        File file1 = (File)object1;
        return compareLastModified(file, file1);
    }

    final FileCache cache;
}
