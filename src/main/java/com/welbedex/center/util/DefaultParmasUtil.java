/*
 * Builds a fresh list of common request parameters on each call: the platform name, an os_ver
 * entry, and the app version code from DeviceUtil as text, so callers can append to it freely.
 */
package com.welbedex.center.util;

import android.content.Context;

import com.welbedex.center.net.util.RequestParameter;

import java.util.ArrayList;
import java.util.List;

public class DefaultParmasUtil {
	
	/**
	 * 获取默认的参数列表
	 * @return
	 */
	public static List<RequestParameter> getDefaultParamsList(Context context){
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("platform", "android"));
		parameter.add(new RequestParameter("os_ver", "" + ""));
		parameter.add(new RequestParameter("client_ver", DeviceUtil.getVersionCode(context) + ""));
		return parameter;
	}

}
