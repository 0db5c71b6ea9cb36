/*
 * Callback contract for ZipUtil.unzip: total counts the entries seen, and fail counts those
 * skipped or not written.
 */
package net.lorravik.tools.lib.core.io.callback;

/** Told how an unzip goes: total and fail count entries. */
public interface UnzipListener {

    void onStart();

    void onProgress(int total);

    void onFinish(int total, int fail);

    void onError();
}
