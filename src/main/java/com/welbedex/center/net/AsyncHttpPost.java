/*
 * Sends url-encoded form fields as a POST and passes the body, or an error json, to a
 * ThreadCallBack on the main thread. run executes on the calling worker thread and builds a new
 * client for each attempt. Retrying stops at the first 200 response. The current HttpPost is kept
 * in the inherited request field, so aborting it or setting the global stop flag ends the work
 * without any callback.
 */
package com.welbedex.center.net;

import android.os.Handler;
import android.os.Looper;

import com.welbedex.center.common.Constants;
import com.welbedex.center.net.util.ErrorUtil;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AsyncHttpPost
 * @Description: 异步POST请求，结果在主线程回调：resultCode 为 -1 时回调 onCallbackFromThread(String)，
 *               否则回调 onCallbackFromThread(String, int)。请求失败时回调 ErrorUtil 生成的错误json。
 */
public class AsyncHttpPost extends BaseRequest {

	private static final long serialVersionUID = 1L;

	private transient ThreadCallBack mCallBack;
	private String mUrl;
	private List<RequestParameter> mParameter;
	private int mConnectTimeout;
	private int mReadTimeout;
	private int mResultCode;
	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread calls run.
	 */
	private transient Handler mHandler = new Handler(Looper.getMainLooper());

	public AsyncHttpPost(ThreadCallBack callBack, String url, List<RequestParameter> parameter,
			int connectTimeout, int readTimeout, int resultCode) {
		mCallBack = callBack;
		mUrl = url;
		mParameter = parameter;
		mConnectTimeout = connectTimeout;
		mReadTimeout = readTimeout;
		mResultCode = resultCode;
	}

	@Override
	public void run() {
		String result = null;
		// Only a non-200 status overwrites this; an exception keeps whatever code an earlier
		// attempt recorded.
		String errorCode = "-1";
		// 失败时重试，最多 CONNECTION_COUNT 次
		for (int i = 0; i < Constants.CONNECTION_COUNT && result == null; i++) {
			// Checked before each attempt, so a stop or abort between retries returns without
			// calling back.
			if (Constants.IS_STOP_REQUEST || (request != null && request.isAborted())) {
				return;
			}
			// 使用系统代理设置(http.proxyHost/http.proxyPort)
			CloseableHttpClient client = HttpClients.custom().useSystemProperties()
					.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(mConnectTimeout)
							.setSocketTimeout(mReadTimeout).build()).build();
			try {
				HttpPost post = new HttpPost(mUrl);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (RequestParameter p : mParameter) {
					pairs.add(new BasicNameValuePair(p.getName(), p.getValue()));
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				// Set before execute, so a holder of getRequest() can abort the request while it
				// blocks.
				request = post;
				HttpResponse response = client.execute(post);
				int status = response.getStatusLine().getStatusCode();
				if (status == 200) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				} else {
					errorCode = String.valueOf(status);
				}
			} catch (Exception e) {
				LogUtil.e("AsyncHttpPost", mUrl + " : " + e);
			} finally {
				try {
					// Close failures are ignored so they never end the retry loop.
					client.close();
				} catch (Exception e) {
				}
			}
		}
		if (request != null && request.isAborted()) {
			return;
		}
		// Example: a 503 on the first attempt and a timeout on the second give errorJson("503",
		// ...); if every attempt throws, the code stays "-1".
		final String resultJson = result != null ? result : ErrorUtil.errorJson(errorCode, Constants.ERROR_MESSAGE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mResultCode == -1) {
					mCallBack.onCallbackFromThread(resultJson);
				} else {
					mCallBack.onCallbackFromThread(resultJson, mResultCode);
				}
			}
		});
	}
}
