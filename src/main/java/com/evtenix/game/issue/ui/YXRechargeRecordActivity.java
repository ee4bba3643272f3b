/*
 * Shows the player's payment records in a list with three tabs: all records, fully completed ones
 * and failed ones. onCreate inflates the layout, and init binds the views and selects the All tab
 * before getRecord fetches the records on a worker thread. mHandler receives the result on the UI
 * thread, appends it to mAllRecords and sorts entries into mOkRecords and mFailRecords.
 * RecordAdapter keeps a reference to whichever of the three lists is current, not a copy, so
 * filling a list later only needs notifyDataSetChanged. Tab clicks swap that reference and move
 * the selected state to the clicked tab.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXPayRecord;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易明细列表界面。
 */
public class YXRechargeRecordActivity extends Activity implements OnClickListener {
	/**
	 * The back arrow; a click on it finishes the screen.
	 */
	private ImageView mImvLeft;
	private TextView mTvCenter;
	/**
	 * Hidden in init; this screen uses only the left arrow and the centre title.
	 */
	private ImageView mImvRight;
	private RelativeLayout mLayHeader;
	/**
	 * Each tab's selected state marks the current tab and is checked in onClick, so clicking the
	 * tab already shown does nothing.
	 */
	private RelativeLayout mLayAll;
	private RelativeLayout mLayOk;
	private RelativeLayout mLayFail;
	/**
	 * Every tab layout contains a title with the same id, so each lookup in init is scoped to its
	 * own tab container.
	 */
	private TextView mTvAll;
	private TextView mTvOk;
	private TextView mTvFail;
	private ListView mListView;
	/**
	 * Loading overlay, shown while getRecord runs and hidden by either handler branch.
	 */
	private LinearLayout mLayLoading;
	private RecordAdapter mAdapter;
	private LayoutInflater mInflater;
	private View mView;
	/**
	 * Message codes the loading thread posts to mHandler: one for success with the list in obj,
	 * one for failure.
	 */
	private static final int MSG_GET_OK = 200;
	private static final int MSG_GET_FAIL = -200;

	/**
	 * Every fetched record goes into mAllRecords; the other two lists hold subsets. A record whose
	 * payresult is not "success" appears only under All.
	 */
	private List<YXPayRecord> mAllRecords = new ArrayList<YXPayRecord>();
	private List<YXPayRecord> mOkRecords = new ArrayList<YXPayRecord>();
	private List<YXPayRecord> mFailRecords = new ArrayList<YXPayRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView; the title bar is removed because
		// the layout draws its own header.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_record");
		setContentView(mView);
		init();
	}

	private void init() {
		// Views are found by resource name through YXUtil inside mView rather than by generated
		// ids.
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mLayHeader = (RelativeLayout) YXUtil.getView(this, "yx_recharge_main_head_lay", mView);
		mLayAll = (RelativeLayout) YXUtil.getView(this, "lay_all", mView);
		mLayOk = (RelativeLayout) YXUtil.getView(this, "lay_ok", mView);
		mLayFail = (RelativeLayout) YXUtil.getView(this, "lay_fail", mView);
		mTvAll = (TextView) YXUtil.getView(this, "yx_customer_indicator_tv_title", mLayAll);
		mTvOk = (TextView) YXUtil.getView(this, "yx_customer_indicator_tv_title", mLayOk);
		mTvFail = (TextView) YXUtil.getView(this, "yx_customer_indicator_tv_title", mLayFail);
		mListView = (ListView) YXUtil.getView(this, "listview", mView);
		mInflater = LayoutInflater.from(this);
		mAdapter = new RecordAdapter();

		mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", mView);
		mTvCenter = (TextView) YXUtil.getView(this, "tv_center", mView);
		mImvRight = (ImageView) YXUtil.getView(this, "imv_right", mView);
		mTvCenter.setText("交易明细");
		mImvRight.setVisibility(View.GONE);
		mImvLeft.setOnClickListener(this);

		mTvAll.setText(getString(YXUtil.getString(this, "yx_recharge_record_all_text")));
		mTvOk.setText(getString(YXUtil.getString(this, "yx_recharge_record_ok_text")));
		mTvFail.setText(getString(YXUtil.getString(this, "yx_recharge_record_fail_text")));
		mListView.setAdapter(mAdapter);
		mLayAll.setOnClickListener(this);
		mLayOk.setOnClickListener(this);
		mLayFail.setOnClickListener(this);

		// The All tab starts selected, with an empty list until mHandler fills mAllRecords.
		mAdapter.setRecord(mAllRecords);
		mLayAll.setSelected(true);
		mLayOk.setSelected(false);
		mLayFail.setSelected(false);
		// Called last, because the handler it triggers uses the adapter and the loading overlay
		// set up above.
		getRecord();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mLayAll.getId()) {
			if (!mLayAll.isSelected()) {
				mAdapter.setRecord(mAllRecords);
				mLayAll.setSelected(true);
				mLayOk.setSelected(false);
				mLayFail.setSelected(false);
			}
		} else if (id == mLayOk.getId()) {
			// Switching tabs hands the adapter a different list and scrolls back to the top; the
			// sort in mHandler has already filled the subset lists.
			if (!mLayOk.isSelected()) {
				mAdapter.setRecord(mOkRecords);
				mLayAll.setSelected(false);
				mLayOk.setSelected(true);
				mLayFail.setSelected(false);
			}
		} else if (id == mLayFail.getId()) {
			if (!mLayFail.isSelected()) {
				mAdapter.setRecord(mFailRecords);
				mLayAll.setSelected(false);
				mLayOk.setSelected(false);
				mLayFail.setSelected(true);
			}
		} else if (id == mImvLeft.getId()) {
			finish();
		}
	}

	/**
	 * Loads records on a worker thread; mHandler sorts them into the three lists on the UI thread,
	 * where the adapter reads them. Ok needs both results to be "success". Fail needs payresult
	 * "success" with a notify result of "fail" or "0".
	 */
	private void getRecord() {
		mLayLoading.setVisibility(View.VISIBLE);
		// The service query runs off the UI thread, and its result returns through mHandler so
		// that the lists and views are changed only on the UI thread.
		new Thread() {
			@Override
			public void run() {
				YXServiceMgmt mgmt = new YXServiceMgmt();
				List<YXPayRecord> records = new ArrayList<YXPayRecord>();
				// A return value of 0 means the query succeeded and records has been filled.
				if (mgmt.getAllPayRecord(YXRechargeRecordActivity.this, records) == 0) {
					mHandler.obtainMessage(MSG_GET_OK, records).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the activity,
	 * which is the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_OK:
				// Adds into the same list object the adapter may already hold, so the new rows
				// appear without calling setRecord again.
				mAllRecords.addAll((List<YXPayRecord>) msg.obj);
				// For example, payresult "success" with gamenotifyresult "0" goes to Fail,
				// "success"/"success" goes to Ok, and payresult "fail" goes to neither subset.
				for (YXPayRecord info : mAllRecords) {
					if ("success".equals(info.payresult) && "success".equals(info.gamenotifyresult)) {
						mOkRecords.add(info);
					} else if ("success".equals(info.payresult)
							&& ("fail".equals(info.gamenotifyresult) || "0".equals(info.gamenotifyresult))) {
						mFailRecords.add(info);
					}
				}
				// Refreshes whichever tab is showing, because all three lists may have changed.
				mAdapter.notifyDataSetChanged();
				mLayLoading.setVisibility(View.GONE);
				break;
			// On failure all lists stay empty; the user gets a toast and the loader is hidden.
			case MSG_GET_FAIL:
				Toast.makeText(YXRechargeRecordActivity.this,
						getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_query_recharge_record_text")), Toast.LENGTH_SHORT)
						.show();
				mLayLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private class RecordAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list so getCount works before the first setRecord; after that it is a
		 * reference to one of the activity's lists.
		 */
		private List<YXPayRecord> mRecords = new ArrayList<YXPayRecord>();

		public RecordAdapter() {

		}

		/**
		 * Replaces the list reference, redraws the rows and scrolls to the first row.
		 */
		public void setRecord(List<YXPayRecord> records) {
			mRecords = records;
			notifyDataSetChanged();
			mListView.setSelection(0);
		}

		@Override
		public int getCount() {
			return mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a row is inflated and its children are looked up once, then
			// cached in the view's tag for recycled rows.
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = YXUtil.getLayout(YXRechargeRecordActivity.this, "yx_recharge_record_list_item");
				holder.layItem = (LinearLayout) YXUtil.getView(YXRechargeRecordActivity.this, "lay_item", convertView);
				holder.tvFlag = (TextView) YXUtil.getView(YXRechargeRecordActivity.this, "tv_flag", convertView);
				holder.tvPay = (TextView) YXUtil.getView(YXRechargeRecordActivity.this, "tv_pay", convertView);
				holder.tvTime = (TextView) YXUtil.getView(YXRechargeRecordActivity.this, "tv_time", convertView);
				holder.tvOrder = (TextView) YXUtil.getView(YXRechargeRecordActivity.this, "tv_order", convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			YXPayRecord info = mRecords.get(position);
			// Only a record with both results equal to "success" gets the success label; every
			// other record, including unpaid ones, gets the fail label and the other colour.
			if ("success".equals(info.payresult) && "success".equals(info.gamenotifyresult)) {
				holder.tvFlag.setTextColor(0xff12c100);
				holder.tvFlag
						.setText(getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_success_text")));
			} else {
				holder.tvFlag.setTextColor(0xff9b0000);
				holder.tvFlag.setText(getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_fail_text")));
			}
			// A paytype that matches no case leaves the name empty, so the row then shows only the
			// amount and unit.
			String payName = "";
			switch (info.paytype) {
			case YXDefine.TYPE_PAY_UB:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_ub_pay_text"));
				break;
			case YXDefine.TYPE_PAY_DX:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_dx_pay_text"));
				break;
			case YXDefine.TYPE_PAY_YD:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_yd_pay_text"));
				break;
			case YXDefine.TYPE_PAY_ZFB:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_zfb_pay_text"));
				break;
			case YXDefine.TYPE_PAY_YL:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_yl_pay_text"));
				break;
			case YXDefine.TYPE_PAY_LT:
				payName = getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_lt_pay_text"));
				break;
			}
			// The displayed amount is paymoney / 100.0; for example, paymoney 650 shows as 6.5.
			// The font tag colours only the number, and the unit string follows it.
			holder.tvPay.setText(Html.fromHtml(payName + "<font color=#9b0000 >" + (info.paymoney / 100.0) + "</font>"
					+ getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_recharge_yuan_text"))));
			holder.tvTime.setText(info.gameordertime);
			holder.tvOrder
					.setText(getString(YXUtil.getString(YXRechargeRecordActivity.this, "yx_recharge_order_text"))
							+ info.orderid);
			// Rows alternate background colours by position. The colour is set on every call
			// because a recycled view keeps its previous colour.
			if (position % 2 == 0) {
				holder.layItem.setBackgroundColor(0xfffef3e2);
			} else {
				holder.layItem.setBackgroundColor(0xffffffed);
			}
			return convertView;
		}

		class HolderView {
			public LinearLayout layItem;
			public TextView tvFlag;
			public TextView tvPay;
			public TextView tvTime;
			public TextView tvOrder;
		}
	}
}
