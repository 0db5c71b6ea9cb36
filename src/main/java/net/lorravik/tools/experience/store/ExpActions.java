/*
 * A single entry point for the install flow.
 */
package net.lorravik.tools.experience.store;

import android.content.Context;

/** What the install flow does with experience records. */
public class ExpActions {

    /** Stores the record, then polls until no records are left. */
    public static void save(Context context, AdExperienceData data) {
        // The record is saved first so that the poll, which runs at once, finds it.
        new PendingAdSaver(context, data).save();
        PollScheduler.start(context);
    }
}
