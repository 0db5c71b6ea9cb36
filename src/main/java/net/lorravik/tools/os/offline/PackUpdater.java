/*
 * Holds no code; the private constructor keeps it from being instantiated.
 */
package net.lorravik.tools.os.offline;

/** Names the updating of the offline pack in the log; PackDownloader does the work. */
final class PackUpdater {

    private PackUpdater() {
    }
}
