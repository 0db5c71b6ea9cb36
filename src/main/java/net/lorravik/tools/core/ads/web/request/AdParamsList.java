/*
 * An ArrayList of AdConfig pages that also carries a batch id, null until set, and otherwise
 * behaves as a plain list.
 */
package net.lorravik.tools.core.ads.web.request;

import java.util.ArrayList;

/** Ad pages requested together, under one batch id. */
public class AdParamsList extends ArrayList<AdConfig> {

    private String batchId;

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }
}
