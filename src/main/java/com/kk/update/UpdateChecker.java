/*
 * Asks a fixed list of query endpoints, one after another, for a resource's version information.
 * Each GET URL carries the request fields and a token computed from them. The first reply whose
 * JSON parses into an UpdateInfo is returned; null is returned when the network is unavailable or
 * every endpoint fails. Each request's outcome is reported as a stats event, and exceptions are
 * reported as errors and turned into empty results. All network I/O blocks the calling thread.
 */
package com.kk.update;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查并返回资源包版本信息
 */
public class UpdateChecker {
  /**
   * JSON field names read from the reply; KEY_DATA names the nested object that holds the rest.
   */
  private static final String KEY_STATUS = "status";
  private static final String KEY_DATA = "data";
  private static final String KEY_APP_NAME = "appName";
  private static final String KEY_RES_NAME = "resName";
  private static final String KEY_VERSION_CODE = "versionCode";
  private static final String KEY_SUPPORT_VERSION = "supportVersion";
  private static final String KEY_USER_VERSION = "userVersion";
  private static final String KEY_UPDATE_CONTENT = "updateContent";
  private static final String KEY_DOWNLOAD_URL = "downloadUrl";
  private static final String KEY_SIZE = "size";
  private static final String KEY_MD5 = "md5";
  private static final String KEY_PATCH_URL = "patchUrl";
  private static final String KEY_PATCH_MD5 = "patchMd5";
  private static final String KEY_SOURCE_MD5 = "sourceMd5";

  /**
   * Sent as the Host header on every endpoint, so requests to the address-based endpoints carry
   * the same host name.
   */
  private static final String HOST = "upgrade.example";

  private static final String APP_PARAM = "app";
  private static final String RESOURCE_PARAM = "resource";
  private static final String VERSION_CODE_PARAM = "versionCode";
  private static final String SUPPORT_VERSION_PARAM = "supportVersion";
  private static final String CHANNEL_PARAM = "channel";
  private static final String MID_PARAM = "mid";
  private static final String TOKEN_PARAM = "token";
  
  
  /**
   * Tried in this order. Each prefix ends with "?" so buildQueryUrl can append the parameters
   * directly.
   */
  private static final String QUERY_URLS[] = {
      "https://upgrade.example/client/query.do?",
      "http://203.0.113.1/client/query.do?",
      "http://203.0.113.2/client/query.do?",
      "http://203.0.113.3/client/query.do?"
  };
  /**
   * Parallel to QUERY_URLS: key i labels the stats event for endpoint i, so both arrays must keep
   * the same length and order.
   */
  private static final String PACKAGE_KEYS[] = {
      "kkdown_request_package",
      "kkdown_request_package_ip1",
      "kkdown_request_package_ip2",
      "kkdown_request_package_ip3"
  };
  
  /**
   * Every field is filled from the reply's data object; an instance is only returned when all of
   * them parsed.
   */
  public static class UpdateInfo {
    public String resName;
    public int versionCode;
    public int supportVersion;
    public String userVersion;
    public String updateContent;
    public String downloadUrl;
    public int size;
    public String md5;
    public String patchUrl;
    public String patchMd5;
    public String sourceMd5;
  }

  /**
   * 解析JSON格式的返回值
   * @param response JSON数据
   * @return UpdateInfo
   */
  private static UpdateInfo parseResponse(Context context, String response) {
    // Returns null for an empty reply, a body status other than 200, an empty appName, or any
    // missing or mistyped field. The body status is separate from the HTTP response code.
    UpdateInfo updateInfo = null;
    if (TextUtils.isEmpty(response)) {
      return updateInfo;
    }

    try {
      JSONObject jobj = new JSONObject(response);
      int status = jobj.getInt(KEY_STATUS);
      if (status != HttpURLConnection.HTTP_OK) {
        return updateInfo;
      }

      // appName is checked but not stored in the result.
      JSONObject data = jobj.getJSONObject(KEY_DATA);
      String appName = data.getString(KEY_APP_NAME);
      if (TextUtils.isEmpty(appName)) {
        return updateInfo;
      }

      updateInfo = new UpdateInfo();
      // getString and getInt throw on a missing key, so a reply without, for example, "patchUrl"
      // makes the whole result null through the catch block.
      updateInfo.resName = data.getString(KEY_RES_NAME);
      updateInfo.versionCode = data.getInt(KEY_VERSION_CODE);
      updateInfo.supportVersion = data.getInt(KEY_SUPPORT_VERSION);
      updateInfo.userVersion = data.getString(KEY_USER_VERSION);
      updateInfo.updateContent = data.getString(KEY_UPDATE_CONTENT);
      updateInfo.downloadUrl = data.getString(KEY_DOWNLOAD_URL);
      updateInfo.size = data.getInt(KEY_SIZE);
      updateInfo.md5 = data.getString(KEY_MD5);
      updateInfo.patchUrl = data.getString(KEY_PATCH_URL);
      updateInfo.patchMd5 = data.getString(KEY_PATCH_MD5);
      updateInfo.sourceMd5 = data.getString(KEY_SOURCE_MD5);
    } catch (Exception e) {
      // The first stack element is the frame where the Throwable is built, so the reported
      // position points into this method.
      StackTraceElement[] stes = new Throwable().getStackTrace();
      String positionInfo = stes[0].getFileName() + ":" + stes[0].getLineNumber();
      StatsReporter.reportError(
          context,
          positionInfo,
          e.toString(),
          "kkdown_error",
          "error_key"
      );
      updateInfo = null;
    }

    return updateInfo;
  }

  /**
   * 版本检查
   *
   * @param appName 应用名称
   * @param appKey 用于生成校验码的密钥
   * @param resourceName 资源名称
   * @param mainVersion 主包版本
   * @param userVersion 用户包版本
   * @return UpdateInfo
   */
  public static UpdateInfo checkUpdate(
      Context context,
      String appName, String appKey, String resourceName,
      int mainVersion, int userVersion) {
    UpdateInfo updateInfo = null;

    updateInfo = queryServers(context, appName, appKey, resourceName, mainVersion, userVersion);
    return updateInfo;
  }
  
  private static String fetchUrl(Context context, String packageKey, String urlStr) {
    // Lines are appended without separators, which leaves JSON text intact.
    StringBuffer result = new StringBuffer();
    String exceptionInfo = "";
    // -2 stays in place when an exception happens before a response code is obtained.
    int responseCode = -2;
    try {
      URL url = new URL(urlStr);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Host", HOST);
      conn.setRequestMethod("GET");
      responseCode = conn.getResponseCode();
      // On a non-200 code the result stays empty, so parseResponse returns null and the caller
      // moves on to the next endpoint.
      if (HttpURLConnection.HTTP_OK == responseCode) {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(conn.getInputStream(), "utf-8"));
        String tmp = null;
        while ((tmp = reader.readLine()) != null) {
          result.append(tmp);
        }
        reader.close();
      }
    } catch (Exception e) {
      StackTraceElement[] stes = new Throwable().getStackTrace();
      String positionInfo = stes[0].getFileName() + ":" + stes[0].getLineNumber();
      exceptionInfo = e.toString();
      StatsReporter.reportError(
          context,
          positionInfo,
          exceptionInfo,
          "kkdown_error",
          "error_key"
      );
      // Discards any partially read text so a truncated body is never parsed.
      result.setLength(0);
    }
    
    // Sent after every request, successful or not. A clean 200 is reported with the message "200,
    // " because exceptionInfo stays empty.
    StatsReporter.reportEvent(
        context,
        packageKey,
        "request_package_key",
        String.valueOf(responseCode),
        "request_package_message",
        responseCode + ", " + exceptionInfo
    );
    
    return result.toString();
  }

  private static String buildQueryUrl(Context context, String urlPrefix, String appName, String appKey, String resourceName, int mainVersion, int userVersion) {
    String url = null;
    // channel and mid are always empty, so the URL always contains "channel=&mid=".
    String channel = "";
    String mid = "";
    
    // The token input joins the fields with no separators, so appName "a", resource "b", versions
    // 3 and 4, and key "k" give "ab34k". getBytes uses the platform default charset.
    byte[] data = (appName + resourceName + mainVersion + userVersion + appKey)
        .getBytes();
    String token = NetworkUtils.computeToken(context, data);
    // Values are concatenated as they are, without URL encoding. The appKey itself is never sent,
    // only the token derived from it.
    url = urlPrefix
        + APP_PARAM + "=" + appName
        + "&" + RESOURCE_PARAM + "=" + resourceName
        + "&"+ VERSION_CODE_PARAM + "=" + mainVersion
        + "&" + SUPPORT_VERSION_PARAM + "=" + userVersion
        + "&" + CHANNEL_PARAM + "=" + channel
        + "&" + MID_PARAM + "=" + mid
        + "&" + TOKEN_PARAM + "=" + token;
    
    return url;
  }

  private static UpdateInfo queryServers(Context context, String appName, String appKey, String resourceName, int mainVersion, int userVersion) {
    UpdateInfo updateInfo = null;
    
    // Without a network no request is made and no stats event is sent.
    boolean available = NetworkUtils.isNetworkAvailable(context);
    if (!available) {
      return updateInfo;
    }
    
    // Stops at the first endpoint whose reply parses. If the first returns 500 and the second
    // replies with valid data, two requests and two stats events occur.
    for (int i = 0; i < QUERY_URLS.length; i++) {
      String urlStr = buildQueryUrl(context, QUERY_URLS[i], appName, appKey, resourceName, mainVersion, userVersion);
      String result = fetchUrl(context, PACKAGE_KEYS[i], urlStr);
      updateInfo = parseResponse(context, result);
      
      if (updateInfo != null) {
        return updateInfo;
      }
    }
    
    // Null here means all four endpoints failed or returned unusable replies.
    return updateInfo;
  }
}
