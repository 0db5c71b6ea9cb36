/* Stand-in for the aggregated ad SDK's ad details; without a server no price is known. */
package com.anythink.core.api;

public class ATAdInfo {

    public double getEcpm() {
        return 0;
    }

    public String getEcpmPrecision() {
        return "estimated";
    }

    public Double getPublisherRevenue() {
        return 0.0;
    }

    public String getCurrency() {
        return "CNY";
    }
}
