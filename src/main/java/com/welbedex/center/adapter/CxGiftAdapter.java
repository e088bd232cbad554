/*
 * Shows gift packs in a list and lets the user claim a pack or copy its code. getView picks one of
 * two row states from whether the GiftInfo already has a serial number: claimed rows show the code
 * and a copy button, and unclaimed rows show a remaining-stock bar and a claim button. Pressing
 * claim runs startRequest, which posts a signed request on DefaultThreadPool. Its callback runs
 * parseResult and, on success, stores the serial on the same GiftInfo and calls
 * notifyDataSetChanged, so the next bind turns that row into the claimed state.
 */
package com.welbedex.center.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbedex.center.common.Constants;
import com.welbedex.center.common.Session;
import com.welbedex.center.net.AsyncHttpPost;
import com.welbedex.center.net.BaseRequest;
import com.welbedex.center.net.DefaultThreadPool;
import com.welbedex.center.net.ThreadCallBack;
import com.welbedex.center.net.util.CheckNetWorkUtil;
import com.welbedex.center.net.util.RequestParameter;
import com.welbedex.center.util.DefaultParmasUtil;
import com.welbedex.center.util.Md5Encode;
import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.util.ToastUtil;
import com.welbedex.center.vo.GiftInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CxGiftAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Items are changed in place by startRequest's callback, so the list handed to setList also
	 * sees claimed serial numbers.
	 */
	private List<GiftInfo> mDataList;

	public CxGiftAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only stores the reference; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setList(List<GiftInfo> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mDataList == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reads the list directly, so this relies on getView being asked only for positions below
		// getCount.
		final GiftInfo info = mDataList.get(position);
		ViewHolder holder = null;
		// Views are looked up once per inflated row and kept in a ViewHolder tag; recycled rows
		// reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(ResourcesUtil.getLayoutId(mContext,
					"welbedex_list_gift_item"), null);
			holder.btn_status = (Button) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "btn_status"));
			holder.tv_name = (TextView) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "tv_name"));
			holder.lin_info = (LinearLayout) convertView
					.findViewById(ResourcesUtil.getViewID(mContext, "lin_info"));
			holder.tv_gift_serial_number = (TextView) convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_gift_serial_number"));
			holder.rela_process = (RelativeLayout) convertView.findViewById(ResourcesUtil.getViewID(mContext, "rela_process"));
			holder.tv_process = (TextView) convertView.findViewById(ResourcesUtil.getViewID(mContext, "tv_process"));
			holder.pb_process = (ProgressBar) convertView.findViewById(ResourcesUtil.getViewID(mContext, "pb_process"));
			
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		
		// A non-empty serial number means the gift is already claimed; both branches set the
		// button and both panels' visibility, so a recycled row never keeps the other state.
		if(!TextUtils.isEmpty(info.getSerialNumber())){//已领取的礼包
			holder.btn_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_copy")));
			holder.btn_status.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "welbedex_open_bg"));
			holder.rela_process.setVisibility(View.GONE);
			holder.lin_info.setVisibility(View.VISIBLE);
			holder.tv_gift_serial_number.setText(info.getSerialNumber());
		}else{//未领取的礼包
			holder.btn_status.setText(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_receive")));
			holder.btn_status.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "welbedex_download_bg"));
			holder.rela_process.setVisibility(View.VISIBLE);
			holder.lin_info.setVisibility(View.GONE);
			
			// Percentage of stock left, computed in long because of the 100L factor and needing a
			// non-zero total; for example, 30 remaining of 120 gives 3000 / 120 = 25, shown as
			// 25%.
			long progress = info.getRemainNum() * 100L / info.getTotalNum();// 剩余比例
			holder.pb_process.setProgress((int) progress);
			holder.tv_process.setText(progress + "%");
		}
		holder.tv_name.setText(info.getGiftName());

		// The label is captured at bind time, and the click handler compares it (ignoring case)
		// with the localized copy text to choose between copying and claiming.
		final String text = holder.btn_status.getText().toString();
		holder.btn_status.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(text.equalsIgnoreCase(mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_copy")))){//复制
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(info.getSerialNumber());
					ToastUtil.showToast(mContext, mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_gift_serial_num_copy")));
				}else{											//领取
					startRequest(info);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the views found for one row so rebinding skips findViewById.
	 */
	class ViewHolder {
		Button btn_status;
		TextView tv_name;
		LinearLayout lin_info;
		TextView tv_gift_serial_number;
		RelativeLayout rela_process;
		TextView tv_process;
		ProgressBar pb_process;
	}
	
	/**
	 * Adds gift_id, user and an MD5 sign to the default parameters; the sign covers gift id, user
	 * and a fixed suffix joined by underscores. Nothing is sent when CheckNetWorkUtil reports no
	 * network.
	 */
	private void startRequest(final GiftInfo info){
		String user = Session.getInstance().getUserId();
		List<RequestParameter> parameter = DefaultParmasUtil.getDefaultParamsList(mContext);
		parameter.add(new RequestParameter("gift_id", info.getGiftId()));
		parameter.add(new RequestParameter("user", user));
		parameter.add(new RequestParameter("sign", Md5Encode.getMD5(info.getGiftId()+"_"+user+"_"+"CX_CLIENT_CODE")));
		
		if (!CheckNetWorkUtil.checkNetWork(mContext)) {
			return;
		}
		BaseRequest httpRequest = new AsyncHttpPost(new ThreadCallBack() {

			@Override
			public void onCallbackFromThread(String resultJson, int resultCode) {
			}

			@Override
			public void onCallbackFromThread(String resultJson) {
				// An empty result covers both a refused claim and an unparsable response, and it
				// only produces a failure toast, leaving the row unclaimed.
				String serialNum = parseResult(resultJson);
				if(TextUtils.isEmpty(serialNum)){
					ToastUtil.showToast(mContext, mContext.getString(ResourcesUtil.getStringId(mContext, "welbedex_gift_receive_fail")));
				}else{
					// Storing the serial on the shared GiftInfo and refreshing makes getView draw
					// the row as claimed, with a copy button.
					info.setSerialNumber(serialNum);
					notifyDataSetChanged();
				}
			}
		}, Constants.GET_GIFT_URL, parameter, Constants.CONNECTION_SHORT_TIMEOUT, Constants.READ_SHORT_TIMEOUT, -1);

		DefaultThreadPool.getInstance().execute(httpRequest);
	}
	
	/**
	 * Returns the serial number only when ret equals 200 (ignoring case) and data.code is 1;
	 * otherwise, or when the JSON fails to parse, it returns the empty string.
	 */
	private String parseResult(String resultJson){
		String result = "";
		try {
			JSONObject obj = new JSONObject(resultJson);
			String ret = obj.optString("ret");
			if(TextUtils.isEmpty(ret)||!ret.equalsIgnoreCase("200")){
				return result;
			}
			JSONObject objData = obj.optJSONObject("data");
			int code = objData.optInt("code");
			if(code != 1){
				return result;
			}
			JSONObject objInfo = objData.optJSONObject("info");
			result = objInfo.optString("serial_number");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
