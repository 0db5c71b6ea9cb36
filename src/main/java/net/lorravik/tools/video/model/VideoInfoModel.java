/*
 * Holds one video ad entry's display fields, its local path and its VideoData, and acts as a cache
 * item. The fields are filled in one of two ways: productInfoModel reads a data.js file under the
 * VideoData's local folder and hands the parsed JSON to parserData, or deserialize restores them
 * from JSON that serialize produced. serialize stores the attached download task's file path in
 * place of spath when a task is set. getAdInfoData exposes the same fields under a different set
 * of keys. The download task and listener are only stored here, through their setters.
 */
package net.lorravik.tools.video.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.lorravik.tools.bitmap.FileCache;
import net.lorravik.tools.cache.CacheItem;
import net.lorravik.tools.core.common.download.info.DownloadInfo;
import net.lorravik.tools.core.common.log.Logger;
import net.lorravik.tools.util.JsonUtils;
import net.lorravik.tools.util.StringUtils;
import net.lorravik.tools.video.listener.VideoApkDownloadListener;

import org.json.JSONObject;

public class VideoInfoModel implements CacheItem
{

	public String url;

	public String name;

	public String adText;

	public String icon;

	public String image;

	private final String idKey = "id";

	private final String nameKey = "name";

	private final String adTextKey = "adtext";

	private final String iconKey = "siu";

	private final String bannerKey = "banner";

	private final String dataKey = "data";

	private final String pathKey = "spath";

	private final String urlKey = "url";

	public String id;

	private DownloadInfo downloadTask;

	public String spath;

	private VideoApkDownloadListener downloadListener;

	public int adNum;

	public boolean isDownloadComplete = false;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which getValidCacheTime_ms reports.
	 */
	private long cacheTimeMs = 1000 * 60 * 60 * 24;

	public VideoData data;

	@Override
	public String serialize() {
		JSONObject object = new JSONObject();
		try {
			object.put(idKey, id);
			object.put(nameKey, name);
			object.put(adTextKey, adText);
			object.put(iconKey, icon);
			object.put(bannerKey, image);
			// A model restored by deserialize has no task, so it writes back the spath it read.
			object.put(pathKey,
					downloadTask != null ? downloadTask.getFile().getPath() : spath);
			if(data != null)
				object.put(dataKey, data.toJsonObject());
			// Any JSON failure is printed, and serialize then returns null instead of a string.
			return object.toString();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean deserialize(String bson) {
		try {
			JSONObject root = JsonUtils.parseObject(bson);
			id = JsonUtils.getString(root, idKey, "");
			name = JsonUtils.getString(root, nameKey, "");
			adText = JsonUtils.getString(root, adTextKey, "");
			icon = JsonUtils.getString(root, iconKey, "");
			image = JsonUtils.getString(root, bannerKey, "");
			spath = JsonUtils.getString(root, pathKey, "");
			// The nested data entry is read as a string and parsed again before VideoData loads
			// it.
			JSONObject datalJsonObj = JsonUtils.parseObject(JsonUtils.getString(
					root, dataKey, ""));
			this.data = new VideoData();
			data.load(datalJsonObj);
			// Every successful deserialize flags the entry complete, and url is taken from the
			// loaded VideoData.
			isDownloadComplete = true;
			url = this.data.url;
			return true;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String getCacheKey() {
		return "XIWJ09SK";
	}

	@Override
	public long getValidCacheTime_ms() {
		return cacheTimeMs;
	}

	/**
	 * Icon and banner are prefixed with path; with path "/v/source/" and siu "i.png", icon becomes
	 * "/v/source/i.png". If an exception is thrown partway, the fields assigned before it keep
	 * their new values.
	 */
	public void parserData(JSONObject daoliuInfo, String path) {
		try {
			id = JsonUtils.getString(daoliuInfo, idKey, "");
			name = JsonUtils.getString(daoliuInfo, nameKey, "");
			adText = JsonUtils.getString(daoliuInfo, adTextKey, "");
			icon = path + JsonUtils.getString(daoliuInfo, iconKey, "");
			image = path + JsonUtils.getString(daoliuInfo, bannerKey, "");
		}
		catch(Exception e) {
			Logger.logError(e);
		}
	}

	public boolean productInfoModel(VideoData data) {
		if(data == null)
			return false;
		try {
			// With localPath "/sd/v1" and "/" as the separator, the file read is
			// "/sd/v1/source/data.js", and that folder also prefixes the icon and banner names.
			String filedir = data.localPath
					+ File.separator
					+ "source/";
			File file = new File(filedir + "data.js");
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			String json = null;
			try {
				json = FileCache.readStreamToString(fis);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			// data is kept even when the method goes on to return false.
			this.data = data;
			// Content of 16 characters or fewer counts as no data; replace removes every ");" in
			// the text, not only the trailing one.
			if(!StringUtils.isEmpty(json) && json.length() > 16) {
				// strip the script wrapper around the JSON payload
				json = json.replace("YM.EXPORTS.start(", "");
				json = json.replace(");", "");
				JSONObject root = JsonUtils.parseObject(json);
				parserData(root, filedir);
				this.url = data.url;
				return true;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setDownloadTask(DownloadInfo mDownloadTask) {
		this.downloadTask = mDownloadTask;
	}

	public DownloadInfo getFileDownloadTask() {
		return downloadTask;
	}

	public void setDownloadListener(VideoApkDownloadListener mDownloadListener) {
		this.downloadListener = mDownloadListener;
	}

	public VideoApkDownloadListener getDownloadListener() {
		return downloadListener;
	}

	/**
	 * Keys here (info, img) differ from the serialization keys (adtext, banner). The method
	 * returns null if building the object fails.
	 */
	public JSONObject getAdInfoData() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("info", adText);
			object.put("icon", icon);
			object.put("img", image);
		}
		catch(Throwable e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

}
