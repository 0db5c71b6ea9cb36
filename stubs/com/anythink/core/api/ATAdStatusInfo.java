/* Stand-in for the aggregated ad SDK's cache status: the top cached ad's details. */
package com.anythink.core.api;

public class ATAdStatusInfo {

    private final ATAdInfo topAdInfo;

    public ATAdStatusInfo(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
