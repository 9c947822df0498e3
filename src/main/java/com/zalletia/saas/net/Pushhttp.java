/*
 * Fetches data from the server over HTTP GET: queryPendingAffairList pulls the pending-affairs
 * list and keeps entries of four process types, and saveJSON218 pulls one form's viewFields
 * string. Each public fetch builds a query URL on SaaSClient.root and passes it to executeGet.
 * executeGet appends userName, sends the user ID as a JSESSIONID cookie, and returns the raw
 * HttpResponse or null. The caller then unwraps gzip, reads the body through OtherUtils and parses
 * it with OAJSONObject. The shared static mListeners is notified in order: startExecuteGet, then
 * executeGetFinished or executeGetFailed inside executeGet, then startGetResponse when a response
 * came back.
 */
package com.zalletia.saas.net;

import android.text.TextUtils;
import android.util.Log;

import com.zalletia.saas.remote.SaaSClient;
import com.zalletia.saas.remote.dtos.PendingAffairDetail;
import com.zalletia.saas.util.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class Pushhttp {
	/**
	 * Shared by every call in this class, so listener callbacks from concurrent requests arrive on
	 * the same object.
	 */
	private static GroupHttpListener mListeners = new GroupHttpListener();
	/**
	 * One Gson instance reused to map each newList entry to a PendingAffairDetail.
	 */
	private static Gson gson = new Gson();
/**
 * 获取待办事务列表数据
 * */
	public static List<PendingAffairDetail> queryPendingAffairList(
			String updateTime, String userID,
			SharedPreferencesUtils sharedPreferencesUtils) {
		// status is never changed from 0, so the end log always takes the "null" branch and ret is
		// never read.
		int status = 0;
		PendingAffairListReturn ret = null;
		InputStream instream = null;
		Log.i("test","PendingAffairListReturn 获取待办事务列表 BEGIN. userId ="+userID);
		StringBuffer sb = new StringBuffer();
		// userID is not put in the query here; executeGet adds it as userName. updateTime is
		// appended without encoding.
		sb.append(SaaSClient.root("https://www.service.example/qp/outerPostAction.do"));
		sb.append("?actionType=302");
		sb.append("&lastUpdateTime=" + updateTime);
		sb.append("&pageSize=0");
		
		List<PendingAffairDetail> pendingAffairDetailList = new ArrayList<PendingAffairDetail>();
		
		String s = sb.toString();
		Log.i("test","queryConsigneeList URL = "+s);
		// The lengths differ only when some character needs more than one byte in the default
		// charset, such as Chinese text in updateTime; pure ASCII URLs skip the conversion.
		if (s.length() != s.getBytes().length) {
			s = StringUtil.parseChineseWord(s);
			Log.i("test"," second queryConsigneeList URL = "+s);
		}
		mListeners.startExecuteGet(s);
		// executeGet does not read the timeout argument; both of its timeouts are fixed at 60000
		// ms.
		HttpResponse respose = executeGet(s, 0, userID);
		if (respose != null) {
			mListeners.startGetResponse();
			Header header = respose.getEntity().getContentEncoding();
			try {
				instream = respose.getEntity().getContent();
				// 定义gzip压缩接受
				if (header != null
						&& header.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}
				
				String infoText = OtherUtils.inputStreamToString(instream);
				// The raw body is stored before parsing, so it is kept even when the JSON below
				// fails to parse.
				sharedPreferencesUtils.setValue("infoText", infoText);
				Log.i("test", "事务列表数据：" + infoText);

				OAJSONObject responseObject = new OAJSONObject(infoText);

				// The key is read as spelled, "sucess"; when it is false the method returns an
				// empty list.
				boolean sucess = responseObject.getBoolean("sucess");
				if (sucess) {
					JSONArray newList = responseObject.getJSONObject("result").getJSONArray("newList");
					if (newList != null) {
						PendingAffairDetail pendingAffairDetail = null;
						for (int i = 0; i < newList.length(); i++) {
							// An entry with a null processName matches none of the names in the
							// check below and is skipped.
							pendingAffairDetail = gson.fromJson(newList.opt(i).toString(), PendingAffairDetail.class);
							// Entries whose processName is any other name are dropped, so the
							// result can be shorter than newList.
							if ("出差申请单".equals(pendingAffairDetail.getProcessName())
									||"加补班申请表".equals(pendingAffairDetail.getProcessName())
									||"请假单".equals(pendingAffairDetail.getProcessName())
									||"报销单".equals(pendingAffairDetail.getProcessName())
									) {
								pendingAffairDetailList.add(pendingAffairDetail);
							}
						}
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Log.i("test","PendingAffairListReturn 获取待办事务列表 END. " + (status == 0 ? "null" : ret.mErrorMessage));
		// Never null: no response, a false "sucess" flag or any caught exception all give an empty
		// or partial list.
		return pendingAffairDetailList;

		
	}
	
	/**
	 * 根据ID获取表单文件数据
	 * */
	public static String saveJSON218(String fileId, String mAffairType, String userID) {
		Log.i("test","saveJSON218 保存表单文件 BEGIN. id="+fileId);
		StringBuffer sb = new StringBuffer();
		sb.append(SaaSClient.root("https://www.service.example/qp/outerPostAction.do"));
		sb.append("?actionType=218");
		sb.append("&id=" + fileId);
		sb.append("&affairType=" + mAffairType);
		sb.append("&datatype=json");
		String s = sb.toString();
		Log.d("test", "saveJSON218 URL = " + s);
		mListeners.startExecuteGet(s);
		// As in queryPendingAffairList, the 6000 passed here is not used by executeGet.
		HttpResponse respose = executeGet(s, 6000, userID);
		
		
			if (respose != null) {
				mListeners.startGetResponse();
				Log.v("test", "saveJSON218*******事务细节读取方式*******读取服务器");
				try {
					HttpEntity resEntity = respose.getEntity();
					if (resEntity != null) {
						// Buffering lets the content be read through a repeatable entity. As in
						// queryPendingAffairList, gzip encoding is unwrapped when the server uses it.
						HttpEntity entity = new BufferedHttpEntity(resEntity);
						InputStream content = null;
						try {
							content = entity.getContent();
							Header encoding = resEntity.getContentEncoding();
							if (encoding != null
									&& "gzip".equalsIgnoreCase(encoding.getValue())) {
								content = new GZIPInputStream(content);
							}
							String infoText = OtherUtils
									.inputStreamToString(content);
							Log.i("test", "infoText=============" + infoText);
							Log.i("test", "事务列表数据：" + infoText);

							OAJSONObject responseObject = new OAJSONObject(
									infoText);
							// "result" is read as a string and parsed again as its own object, and
							// viewFields is returned as that object's raw string without further
							// parsing.
							String result = responseObject
									.getString("result");
							OAJSONObject resultObject = new OAJSONObject(result);
							String viewFields = resultObject
									.getString("viewFields");
							
							Log.i("test", "viewFields===========" + viewFields);

							return viewFields;

						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					Log.i("test", "saveJSON218 保存表单文件失败 BEGIN. id="+fileId);
				}
			}
		return null;
	}
	
	/**
	 * Returns "" when content is empty, otherwise title, a full-width colon and content, with unit
	 * appended only if present: ("Amount", "120", "kg") gives "Amount：120kg", and ("Amount", "",
	 * "kg") gives "".
	 */
	private static String createKetFieldString(String title, String content,
			String unit) {
		String string = "";
		if (!TextUtils.isEmpty(content)) {
			string = title + "：" + content;
			if (!TextUtils.isEmpty(unit)) {
				string += unit;
			}
		}
		return string;
	}
	
	public static HttpResponse executeGet(String urls, int socket_timeout,
			String userID) {
		// Chooses the separator from whether a query already exists: "a.do?x=1" becomes
		// "a.do?x=1&userName=u", while "a.do" becomes "a.do?userName=u".
		urls += urls.contains("?") ? "&" : "?";
		urls += "userName=" + userID;
		Log.i("test", "executeGet 连接服务器 begin url=" + (urls == null ? "null" : urls));
		// A null userID throws NullPointerException here, outside the try. The replacement runs
		// after the URL is built, so it changes only the Cookie header below, not the userName
		// parameter.
		if(userID.contains("old-mail.example")){
			userID = userID.replace("old-mail.example", "new-mail.example");
		}
		HttpResponse getResponse = null;
		try {
			if (!TextUtils.isEmpty(urls)) {
				final HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 60000;
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 60000;
				
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
				// A new client is built for every request, so no connections are reused between
				// calls.
				HttpClient httpclient = getHttpClient(httpParameters);
				final HttpGet getRequest = new HttpGet(urls);
				getRequest.setHeader("User-Agent", "com.c35.mtd.oa.net");
				getRequest.setHeader("Content-Type", "text/html");
				// The user ID itself is sent as the session cookie value.
				getRequest.setHeader("Cookie", "JSESSIONID=" + userID);
				// Requests gzip. Callers must check Content-Encoding and wrap the stream
				// themselves.
				getRequest.setHeader("Accept-Encoding", "gzip");

				HttpResponse response = httpclient.execute(getRequest);
				if (response instanceof HttpResponse) {

					getResponse = response;
				}
				// Reached for any response, whatever its HTTP status, so error pages are returned
				// to callers as well.
				mListeners.executeGetFinished(urls);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mListeners.executeGetFailed(urls);
			if (e != null) {
				if (e.getMessage() != null)
					Log.e("test", e.getMessage());
			}
		}
		return getResponse;
	}
	
	public static DefaultHttpClient getHttpClient(HttpParams httpParams) {
		DefaultHttpClient ret = new DefaultHttpClient(httpParams);

		// default factory checks the server certificate and host name
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

		// Registering "https" on port 443 replaces any earlier entry for that scheme in this
		// client's registry.
		Scheme https = new Scheme("https", sf, 443);
		ret.getConnectionManager().getSchemeRegistry().register(https);

		return ret;
	}
	
}
