/*
 * Reads and writes java.util.Properties in the app's private file storage by file name. Loading
 * never throws for I/O or parse errors: it logs them and returns what was read, possibly an empty
 * set. Saving is synchronized on the class so concurrent saves do not interleave, and it reports
 * success as a boolean.
 */
package net.lorravik.tools.util;

import android.content.Context;

import net.lorravik.tools.core.common.log.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesStore {
    public PropertiesStore() {
        super();
    }

    /**
     * The stream is closed on every path except the early null return; any failure during open or
     * load yields the partially filled or empty Properties.
     */
    public static Properties loadProperties(Context ctx, String fileName) {
        InputStream stream = null;
        Properties properties = new Properties();
        try {
            stream = ctx.openFileInput(fileName);
            if(stream != null) {
                properties.load(stream);
            }

            if(stream == null) {
                return properties;
            }
        }
        catch(Throwable e) {
            // If logging itself fails, the stream is still closed before that failure is rethrown
            // to the caller.
            try {
                Logger.error("basic_", PropertiesStore.class, e);
            }
            catch(Throwable logFailure) {
                if(stream != null) {
                    try {
                        stream.close();
                    }
                    catch(Throwable closeError) {
                        Logger.error("basic_", PropertiesStore.class, closeError);
                    }
                }
                throw logFailure;
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(Throwable closeError) {
                    Logger.error("basic_", PropertiesStore.class, closeError);
                }
            }
            return properties;
        }
        try {
            stream.close();
        }
        catch(Throwable closeError) {
            Logger.error("basic_", PropertiesStore.class, closeError);
        }
        return properties;
    }

    public synchronized static boolean saveProperties(Context ctx, Properties properties,
                                                      String fileName) {
        boolean stored = false;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file with the same name.
            OutputStream stream = ctx.openFileOutput(fileName, 0);
            if(stream != null) {
                try {
                    properties.store(stream, null);
                }
                finally {
                    try {
                        stream.close();
                    }
                    catch(Throwable closeError) {
                        Logger.error("basic_", PropertiesStore.class, closeError);
                    }
                }
                // Reached only when store did not throw; an error while closing is logged but the
                // result still counts as stored.
                stored = true;
            }
        }
        catch(Throwable e) {
            Logger.error("basic_", PropertiesStore.class, e);
        }

        return stored;
    }
}
