/*
 * Fetches one url into one file per call and blocks the calling thread for the whole transfer.
 * Each call makes its own HTTP client and shuts its connection manager down in finally, so no
 * connection is reused between calls.
 */
package net.lorravik.tools.bitmap;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.network.http.client.HttpUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** Downloads a url into a file over HTTP. */
public class Downloader {

    /** The result when the download could not finish. */
    public static final int FAILED = -1;

    private final Context context;
    private final String url;
    private final File file;

    public Downloader(Context context, String url, File file) {
        this.context = context;
        this.url = url;
        this.file = file;
    }

    /**
     * 0 when the whole body is in the file; the HTTP status when it is not a success; FAILED on
     * any other failure, after which no partial file is left.
     */
    public int download(Handler handler) {
        DefaultHttpClient client = null;
        try {
            client = HttpUtils.createDefaultClient(context);
            HttpResponse response = client.execute(new HttpGet(url));
            int status = response.getStatusLine().getStatusCode();
            // A non-2xx status is returned before the file is opened, so the file is left as it
            // was; for example, a 404 returns 404.
            if (status < 200 || status >= 300) {
                return status;
            }
            try (InputStream in = response.getEntity().getContent();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // read answers -1 at the end of the body, which stops the loop; each chunk is at
                // most 8192 bytes.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            return 0;
        } catch (Throwable t) {
            Logger.logError(Constants.LOG_TAG, t);
            // Any exception, including one in the middle of the copy, removes the file, so a
            // half-written body never stays behind looking complete.
            file.delete();
            return FAILED;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }
}
