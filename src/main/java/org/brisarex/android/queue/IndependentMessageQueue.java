/*
 * Sends requests that are stored as rows in the tf_data_cache table. addToQueue writes a row. A
 * self-rescheduling runnable ticks every PERIOD_TIME ms and, while mSwitchQueue is set, reads up
 * to LIMIT_CONCURRENT rows ordered by createtime into the static cache. A handler message then
 * passes each cached row to HttpRequest.load and counts it in mQueueLength. The two reply
 * listeners delete the row by uuid, decrement the count and broadcast the request fields and the
 * reply locally under the row's action. A new batch is read only when the count is back at zero
 * and the cache has been fully handed out.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.util.DBUtil;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 
 * <p>Description: 消息队列,独立缓存,独立发送
 */
@SuppressLint("HandlerLeak")
public class IndependentMessageQueue {
	private static final String TAG=LogUtil.makeLogTag(IndependentMessageQueue.class);
	private Context mContext;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Static, so all instances of this class share one cache and one in-flight count. MessageQueue
	 * keeps its own separate pair.
	 */
	private static final MessageCache<Map<String, String>> mMessageCaches = new MessageCache<Map<String, String>>();
	/**
	 * Number of requests passed to load and not yet answered. Both the increment and the
	 * decrements hold the class lock.
	 */
	private static int mQueueLength = 0;
	/**
	 * Checked on every tick. When it is false the timer keeps running but reads nothing.
	 */
	public static boolean mSwitchQueue = false;
	private HttpRequest dataHandler;
	//限制并发创建线程数,默认为3
	private static int LIMIT_CONCURRENT = 3;
	private static Long PERIOD_TIME = 1000L;
	private Object runLock = new Object();
	/**
	 * Marks a dispatch in progress. It is tested once outside runLock to exit early, and again
	 * inside the lock.
	 */
	private boolean runToken = false;
	/**
	 * Holds the last rows read from the table. Handler case 0 uses its size as the number of cache
	 * reads.
	 */
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	private Map<String, String> objMap = null;
	
	/**
	 * Field initializers run before this body, so mHandler and myRunnable already exist when post
	 * is called at the end.
	 */
	public IndependentMessageQueue(Context context,HttpRequest dataHandler) {
		this.mContext = context;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.dataHandler = dataHandler;
		//回调
		this.dataHandler.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			public void onOtherMessage(String wsid, String data,	HttpParams params) throws Exception {
				Log.i(TAG, "setOnOtherMessageListener data = " + data + ", params = " + params);
				// Single quotes in the uuid are doubled so the quoted SQL literal stays
				// well-formed. The row is deleted before the broadcast, so isQueueEmpty already
				// reflects this reply.
				String sql="delete from tf_data_cache where uuid ='"+String.valueOf(params.uuid).replace("'", "''")+"'";
				DBUtil.execSQL(mContext, sql);
				synchronized (IndependentMessageQueue.class) {
					mQueueLength--;
				}
				Intent intent = new Intent(params.action);
				intent.putExtra("method", params.method);
				intent.putExtra("wsid", params.wsid);
				intent.putExtra("encrypt_mode",params.encrypt_mode);
				intent.putExtra("param", JSONUtil.toJson(params.param));
				intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
				intent.putExtra("data", JSONUtil.toJson(params.data));
				intent.putExtra("images", JSONUtil.toJson(params.images));
				// This listener sends the raw reply as both status and datas, unlike onGetString,
				// which sends "200" as status.
				intent.putExtra("status", data);
				intent.putExtra("datas", data);
				mLocalBroadcastManager.sendBroadcast(intent);
			}
			
		});
		this.dataHandler.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			public void onGetString(String wsid, String data,HttpParams params) throws Exception {
				Log.i(TAG, "setOnGetStringListener data = " + data + ", params = " + params);
				String sql="delete from tf_data_cache where uuid ='"+String.valueOf(params.uuid).replace("'", "''")+"'";
				DBUtil.execSQL(mContext, sql);
				synchronized (IndependentMessageQueue.class) {
					mQueueLength--;
				}
				Intent intent = new Intent(params.action);
				intent.putExtra("method", params.method);
				intent.putExtra("wsid", params.wsid);
				intent.putExtra("encrypt_mode",params.encrypt_mode);
				intent.putExtra("param", JSONUtil.toJson(params.param));
				intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
				intent.putExtra("data", JSONUtil.toJson(params.data));
				intent.putExtra("images", JSONUtil.toJson(params.images));
				intent.putExtra("status", "200");//此处为发送200，用以示成功
				intent.putExtra("datas", data);//服务器返回数据
				mLocalBroadcastManager.sendBroadcast(intent);
			}
			
		});
		//开始定时调度
		mHandler.post(myRunnable);
	}
	//按间隔时间定时执行
	private Runnable myRunnable = new Runnable(){

		@Override
		public void run() {
			if(mSwitchQueue){
				handleData();
			}			
			// Reposted on every run, whatever mSwitchQueue is, so a changed PERIOD_TIME takes
			// effect from the next tick.
			mHandler.postDelayed(this, PERIOD_TIME); 
			
		}
		
	};
	
	//运行消息队列
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// putMessages was just given mList, so each read returns the next row in
				// createtime order; three rows give three load calls.
				for(int i=0; i<mList.size(); i++){
					objMap = mMessageCaches.getMessages();
					if(objMap != null) {
						Log.i(TAG, "缓存非空，读取中");
						synchronized (IndependentMessageQueue.class) {
							// Counted before load is called, so later ticks see a nonzero count
							// for this batch.
							mQueueLength++;
						}
						dataHandler.load(mContext,objMap.get("uuid"),
								objMap.get("action"),
								objMap.get("request_type"),
								objMap.get("method"),
								objMap.get("wsid"),
								objMap.get("encrypt_mode"),
								JSONUtil.toMap(objMap.get("maporlist")));
					}
				}
				break;
			}
		}
	};

	// 队列消息调度
	private void handleData() {
		// Both checks are repeated inside runLock, where they decide. The outer pair only avoids
		// taking the lock.
		if (!runToken) {
			// 只有运行token为空
			if (mQueueLength == 0){
				synchronized (runLock) {
					try {
						if (runToken || mQueueLength != 0) {
							return;
						}
						runToken = true;
						// A new batch is queried only after every row of the previous cache has
						// been handed out.
						if (!mMessageCaches.hasCache()) {
							// The columns read here become the map keys that handler case 0 looks
							// up.
							mList = DBUtil.getForMapList(mContext,"tf_data_cache", 
									new String[]{"uuid","action","request_type",
												 "method", "wsid", "encrypt_mode",
												 "maporlist"	
									}, null, null, "createtime" , String.valueOf(LIMIT_CONCURRENT));
							
							if (mList != null && mList.size()!=0) {
								Log.i(TAG, "缓存为空，写入缓存中");
								mMessageCaches.putMessages(mList);
								// Loading happens later on the handler, through message 0, not
								// inside this lock.
								mHandler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e) {

					} finally {
						// Cleared in finally, so an exception from the query still releases the
						// token for the next tick.
						runToken = false;
					}
				}
			}
		}
	}
	/**
	 * 添加到消息队列
	 * @param context 上下文
	 * @param uuid 消息唯一标识
	 * @param action 广播action
	 * @param requestType 请求类型
	 * @param method 方法
	 * @param wsid 微服务ID
	 * @param encrypt_mode 加密方式
	 * @param mapOrList 参数
	 */
	public static void addToQueue(Context context,String uuid, String action,
						String requestType, String method, String wsid,
						String encrypt_mode, String mapOrList){
		// 向队列中添加请求
		DBUtil.pushQueue(context, uuid, action, requestType, method, wsid, encrypt_mode, mapOrList);
		
	}
	
	/**
	 * 
	 * <p>Description:判断消息队列是否为空
	 * @param context 上下文
	 * @return 队列为空返回true
	 */
	public static boolean isQueueEmpty(Context context) {
		// A row is removed only when a reply listener deletes it, so requests still in flight keep
		// this false.
		return DBUtil.getForCount(context, "tf_data_cache", null, null) <= 0;
	}
	
	/**
	 * 并发控制
	 * <p>Description: 
	 * @param num 限制并发数
	 */
	public static void setLimit(int num){
		// Capped at 6 with no lower bound: setLimit(10) stores 6, and setLimit(4) stores 4.
		LIMIT_CONCURRENT = num;
		if(LIMIT_CONCURRENT > 6){
			LIMIT_CONCURRENT = 6;
		}
	}
	/**
	 * Description:设置间隔运行时间
	 * @param time 运行间隔时间
	 */
	public static void setPeriodTime(int time){
	
		// Floored at 500 ms: setPeriodTime(200) stores 500, and 2000 stays 2000.
		PERIOD_TIME = (long)time;
		if(PERIOD_TIME < 500L){
			PERIOD_TIME = 500L;
		}
	}
}
