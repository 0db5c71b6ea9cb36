/*
 * Stores text values in files under one folder, with all public access synchronized on the store.
 * put writes the expiry line and the value, then trims the folder to the config's limit. get reads
 * the file back, deletes it if expired, and returns what follows the first newline. Failures are
 * logged and turned into the default or false rather than thrown.
 */
package net.lorravik.tools.cache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import net.lorravik.tools.codec.Md5Util;
import net.lorravik.tools.core.common.log.Logger;

/**
 * Keeps texts by key in a folder, one file each, named by the key's MD5. A file holds the time its
 * text expires (0 for never) on its first line, then the text.
 */
public class DiskCacheStore {

    private final File folder;
    private final CacheConfig config;

    public DiskCacheStore(String folderPath, CacheConfig config) {
        this(new File(folderPath), config);
    }

    /** A store in a sub-folder of folderPath named after the store id. */
    public DiskCacheStore(String folderPath, CacheConfig config, int storeId) {
        this(new File(folderPath, String.valueOf(storeId)), config);
    }

    /** A store named name in the given directory. */
    public DiskCacheStore(String name, File directory) {
        this(new File(directory, name), new CacheConfig(0));
    }

    private DiskCacheStore(File folder, CacheConfig config) {
        this.folder = folder;
        // A null config becomes an unbounded one, so trim never needs a null check.
        this.config = config == null ? new CacheConfig(0) : config;
        // Created eagerly; put calls mkdirs again in case the folder has been removed since.
        folder.mkdirs();
    }

    private File fileFor(String key) {
        // Keys are hashed, so any string, including one with path separators, maps to a plain file
        // name.
        return new File(folder, Md5Util.md5String(key));
    }

    /** The text under key, or def when there is none or it has expired. */
    public synchronized String get(String key, String def) {
        if (key == null || key.length() == 0) {
            return def;
        }
        File file = fileFor(key);
        if (!file.isFile()) {
            return def;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int lineEnd = content.indexOf('\n');
            // A file without a newline gives lineEnd -1, so substring throws and the catch returns
            // def.
            long expires = Long.parseLong(content.substring(0, lineEnd));
            // Expiry is checked on read. For example, an entry written at time 1000 with lifetime
            // 60000 stores 61000 and is gone from time 61000 on.
            if (expires > 0 && expires <= System.currentTimeMillis()) {
                file.delete();
                return def;
            }
            return content.substring(lineEnd + 1);
        } catch (Exception e) {
            Logger.logThrowable("cache_", this, e);
            return def;
        }
    }

    /** Keeps value under key for lifetimeMillis (0 or less: for good); false when it cannot be written. */
    public synchronized boolean put(String key, String value, long lifetimeMillis) {
        if (key == null || key.length() == 0 || value == null) {
            return false;
        }
        // 0 marks a value that never expires, which matches the check in get.
        long expires = lifetimeMillis > 0 ? System.currentTimeMillis() + lifetimeMillis : 0;
        try {
            folder.mkdirs();
            Files.write(fileFor(key).toPath(), (expires + "\n" + value).getBytes(StandardCharsets.UTF_8));
            trim();
            return true;
        } catch (IOException e) {
            Logger.logThrowable("cache_", this, e);
            return false;
        }
    }

    public String getString(String key, String def) {
        return get(key, def);
    }

    public boolean putString(String key, String value, long lifetimeMillis) {
        return put(key, value, lifetimeMillis);
    }

    public synchronized boolean remove(String key) {
        // False when the key is null or no file was deleted.
        return key != null && fileFor(key).delete();
    }

    /** The number of entries kept, expired ones not yet read included. */
    public synchronized int size() {
        File[] files = folder.listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    public CacheConfig getConfig() {
        return config;
    }

    public String getPath() {
        return folder.getAbsolutePath();
    }

    private void trim() {
        File[] files = folder.listFiles(File::isFile);
        int max = config.getMaxEntries();
        if (files == null || max <= 0 || files.length <= max) {
            return;
        }
        // Sorted oldest-modified first; since put rewrites the file, a value just written is the
        // newest. For example, a max of 3 with 5 files deletes the 2 oldest.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - max; i++) {
            files[i].delete();
        }
    }
}
