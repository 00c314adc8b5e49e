/*
 * Immutable, serializable record of one ad read from a JSON object. Every field goes through
 * optString or optInt, so a missing key becomes an empty string or 0 instead of an exception.
 */
package lqs.kaisi.dydcp;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 一条广告信息,来自广告列表中的一个JSON对象.
 */
final class AdInfo implements Serializable {

	/**
	 * Kept as strings exactly as optString renders them, so a numeric fileSize or playlistId
	 * arrives as its text form.
	 */
	private final String playlistId, url, packageName, imageUrl, fileSize, downloadUrl;
	private final int adType, clickMode, colorType, buttonPosition;

	AdInfo(JSONObject json) {
		playlistId = json.optString("playlistId");
		url = json.optString("url");
		packageName = json.optString("packageName");
		imageUrl = json.optString("imageUrl");
		fileSize = json.optString("fileSize");
		downloadUrl = json.optString("downloadUrl");
		// Integer codes whose meaning is decided by the code that reads them; colorType picks the
		// indicator color.
		adType = json.optInt("adType");
		clickMode = json.optInt("clickMode");
		colorType = json.optInt("colorType");
		buttonPosition = json.optInt("buttonPosition");
	}

	String getPlaylistId() { return playlistId; }

	String getUrl() { return url; }

	String getPackageName() { return packageName; }

	String getImageUrl() { return imageUrl; }

	String getFileSize() { return fileSize; }

	String getDownloadUrl() { return downloadUrl; }

	int getAdType() { return adType; }

	int getClickMode() { return clickMode; }

	int getColorType() { return colorType; }

	int getButtonPosition() { return buttonPosition; }

	/**
	 * Computed on each call: Utils.apkFile chooses the folder from the current storage state and
	 * creates it, so two calls can give different paths.
	 */
	String getFilePath() { return Utils.apkFile(packageName).getPath(); }
}
