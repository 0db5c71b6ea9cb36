/*
 * Checks small utilities: a listener list that drops duplicates and nulls, intents that launch
 * installed apps or open URIs only when something resolves them, refusing a shortcut without
 * permission, and screen metrics at two densities. Robolectric's package manager is taught which
 * intents resolve, and the shadow application records started activities and broadcasts.
 */
package net.lorravik.tools.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

import net.lorravik.tools.sdk.base.listener.ListenerList;
import net.lorravik.tools.sdk.base.util.IntentUtils;
import net.lorravik.tools.sdk.base.util.ScreenMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest {

    /**
     * Subclass that exposes the protected getListeners so the test can count entries.
     */
    static class Listeners extends ListenerList {
        List all() {
            return getListeners();
        }
    }

    @Test
    public void listenerListKeepsEachListenerOnceAndNoNulls() {
        Listeners list = new Listeners();
        Object listener = new Object();
        list.addListener(listener);
        // The same listener added twice and a null are both expected to be ignored, leaving one
        // entry.
        list.addListener(listener);
        list.addListener(null);
        assertEquals(1, list.all().size());
        list.removeListener(listener);
        assertTrue(list.all().isEmpty());
    }

    /**
     * Builds the resolve entry that the shadow package manager returns for a matching intent.
     */
    private static ResolveInfo activity(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void intentUtilsLaunchesInstalledAppsAndResolvableUris() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.game");
        // Only this package gets a launcher activity, so the lookup for com.example.absent finds
        // nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, activity("com.example.game", "com.example.game.Main"));

        Intent launch = IntentUtils.getLaunchIntent(app, "com.example.game");
        assertNotNull(launch);
        // The launch intent is expected to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(IntentUtils.getLaunchIntent(app, "com.example.absent"));

        // Before any activity handles the market URI, starting it is expected to fail.
        assertFalse(IntentUtils.startActivityFromUri(app, "market://details?id=x", 0));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=x")),
                activity("com.example.store", "com.example.store.Details"));
        assertTrue(IntentUtils.startActivityFromUri(app, "market://details?id=x", 0));
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void createShortcutIsRefusedWithoutPermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        assertFalse(IntentUtils.createShortcut(app, app.getPackageName()));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // A null context is also expected to be refused.
        assertFalse(IntentUtils.createShortcut(null, "x"));
    }

    @Test
    public void screenMetricsAtMediumDensityUsesWindowSidesUnscaled() {
        // With default qualifiers the density is 160, so scale(10) stays 10 and a negative input
        // is raised to 1.
        ScreenMetrics metrics = ScreenMetrics.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(160, metrics.getResourceDensityDpi());
        assertTrue(metrics.getShortSide() <= metrics.getLongSide());
        assertEquals(10, metrics.scale(10));
        assertEquals(1, metrics.scale(-5));
    }

    @Test
    @Config(qualifiers = "land-hdpi")
    public void screenMetricsAtHighDensityScalesAndOrdersSides() {
        ScreenMetrics metrics = ScreenMetrics.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(240, metrics.getResourceDensityDpi());
        // In landscape the width is the longer side, so the short and long sides must come from
        // min and max of the two.
        assertEquals(Math.min(metrics.getWidthPixels(), metrics.getHeightPixels()), metrics.getShortSide());
        assertEquals(Math.max(metrics.getWidthPixels(), metrics.getHeightPixels()), metrics.getLongSide());
        assertEquals(15, metrics.scale(10));
        assertEquals(1.5f, metrics.scale(1f), 0.001f);
    }
}
