/*
 * Listens for package-installed broadcasts and hands the added package name to an
 * InstallSuccessHandler on the TaskExecutor pool.
 */
package net.lorravik.tools.download.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.lorravik.tools.sdk.base.util.TaskExecutor;

/** Hears package installs and runs what follows them in the background. */
public class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Every other action, or a broadcast with no data, is ignored.
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || data == null) {
            return;
        }
        // goAsync keeps the broadcast alive after onReceive returns, until finish is called. The
        // finally block calls finish even when the handler throws.
        final PendingResult result = goAsync();
        final Context appContext = context.getApplicationContext();
        // The scheme-specific part of "package:com.example.app" is "com.example.app".
        final InstallSuccessHandler handler = new InstallSuccessHandler(data.getSchemeSpecificPart());
        TaskExecutor.getInstance().execute(() -> {
            try {
                handler.handleInstallSuccess(appContext);
            } finally {
                if (result != null) {
                    result.finish();
                }
            }
        });
    }
}
