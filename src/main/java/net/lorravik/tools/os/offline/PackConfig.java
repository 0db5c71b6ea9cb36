/*
 * Path and key constants for the offline pack; the paths come from the app's private files
 * directory.
 */
package net.lorravik.tools.os.offline;

import android.content.Context;

/** Where the offline pack lives and the cache keys of what was installed. */
public class PackConfig {

    /** In test mode the zip's MD5 is not checked and the downloaded zip is removed afterwards. */
    public static boolean testMode = false;

    /** The folder that the pack in use is unzipped to. */
    public static String getRootDir(Context context) {
        // If getFilesDir is /x/files, the root is /x/files/offline_pack, and the unzip folder sits
        // beside it as /x/files/offline_pack_unzip.
        return context.getFilesDir().getAbsolutePath() + "/offline_pack";
    }

    /** The folder that a new pack is unzipped into before it replaces the root folder. */
    public static String getUnzipDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/offline_pack_unzip";
    }

    /**
     * The key getters ignore the context and always return the same string, so all callers share
     * one key per value.
     */
    public static String getVersionKey(Context context) {
        return "offline_pack_version";
    }

    public static String getMd5Key(Context context) {
        return "offline_pack_md5";
    }

    public static String getZipUrlKey(Context context) {
        return "offline_pack_zip_url";
    }
}
