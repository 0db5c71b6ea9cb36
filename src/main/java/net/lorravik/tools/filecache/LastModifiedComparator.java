/*
 * Orders files by last-modified time, oldest first, for use as a raw Comparator. It keeps a
 * reference to its FileCache.
 */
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

    public int compareLastModified(File first, File second)
    {
        try
        {
            long firstLastModified = first.lastModified();
            long secondLastModified = second.lastModified();
            if(firstLastModified < secondLastModified)
                return -1;
            if(firstLastModified == secondLastModified)
                return 0;
        }
        catch(Throwable throwable)
        {
            Logger.error("download_", this, throwable);
            // A failure while reading the times makes the two files compare as equal.
            return 0;
        }
        // Reached only when the first file is strictly newer.
        return 1;
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        // Arguments that are not File instances throw ClassCastException.
        return compareLastModified((File)lhs, (File)rhs);
    }

    final FileCache cache;
}
