/*
 * Fills a spot ad's fields from a JSON object, passing 0 or an empty string as each key's default.
 */
package net.lorravik.tools.spot;

import net.lorravik.tools.ad.common.AdInfo;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.core.common.log.Logger;
import org.json.JSONObject;

/**
 * 插屏广告数据实体类
 */

public class SpotInfo extends AdInfo
{
    public int disclickCount;
    public int costPerTap;
    //gif值为1时为true
    public boolean gif = false;
    
    @Override
    public void fromJson(JSONObject obj)
    {
        // A null object leaves every field at its previous value.
        if (obj==null) 
        	return;
        
        // Any exception is logged and swallowed, so fields read before the failure keep their new
        // values while later ones keep their old ones.
        try {
        	// 插屏唯一id
			spotId = JsonUtils.optInt(obj, "spotid", 0);
			rsd = JsonUtils.optString(obj, "rsd", "");
			md5 = JsonUtils.optString(obj, "md5", "");
			extraInfo = JsonUtils.optString(obj, "e", "");
			name = JsonUtils.optString(obj, "name", "");
			app = JsonUtils.optString(obj, "app", "");
			packageName = JsonUtils.optString(obj, "pn", "");
			tips = JsonUtils.optString(obj, "tips", "");
			itips = JsonUtils.optString(obj, "itips", "");
			disclickCount = JsonUtils.optInt(obj, "disclk", 0);
			costPerTap = JsonUtils.optInt(obj, "cpt", 0);
			io = JsonUtils.optInt(obj, "io", 0);
			url = JsonUtils.optString(obj, "url", "");
			// Only a value of exactly 1 sets the flag; 0, 2 or the default give false.
			gif = (JsonUtils.optInt(obj, "gif", 0)==1);
			if(spotId == 0 || app.equals("")){
				return;
			}
		} catch (Exception e) {
			Logger.logError(e);
		}
    }
    
}
