/* Stand-in for the ad SDK's reward-video states. */
package com.qq.e.comm.util;

public enum VideoAdValidity {
    /** Loaded and not shown yet. */
    VALID,
    /** Loaded, its video not cached yet; still showable. */
    NONE_CACHE,
    /** No ad to show: not loaded, or the load failed. */
    OVERDUE,
    /** Shown already. */
    SHOWED
}
