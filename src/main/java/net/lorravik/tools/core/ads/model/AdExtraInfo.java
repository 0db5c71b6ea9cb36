/*
 * A serializable holder with public fields; styleId starts at -1 and enabled at true until they
 * are set.
 */
package net.lorravik.tools.core.ads.model;

import java.io.Serializable;

/** The extra layout of an ad page, such as its top title bar: type, text, style and whether it shows. */
public class AdExtraInfo implements Serializable {
    public int type;
    public String text;
    public int styleId = -1;
    public boolean enabled = true;
}
