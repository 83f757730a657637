/*
 * Keeps pending requests in a static in-memory list and sends them in batches from a shared
 * background HandlerThread. addToQueue appends a map of request fields. Every PERIOD_TIME ms,
 * MyHandler calls handleData, which runs only when no request is in flight; it takes the first
 * LIMIT_CONCURRENT entries, calls HttpRequest.load on each and counts them in mQueueLength. Each
 * reply or failure listener removes its entry by uuid, decrements the count and broadcasts the
 * request fields with a status under the entry's action. Entries stay in queueList while in
 * flight, so every batch starts from the head of the list.
 */
package org.brisarex.android.queue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;
import org.brisarex.android.http.HttpRequest;
import org.brisarex.android.http.HttpStatus;
import org.brisarex.android.util.JSONUtil;
import org.brisarex.android.util.LogUtil;

/**
 * 
 * <p>Description: 消息队列,共享缓存
 */
@SuppressLint("HandlerLeak")
public class MessageQueue {
	private static final String TAG = LogUtil.makeLogTag(MessageQueue.class);
	private Context mContext;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * Static, so it is shared by all MessageQueue instances and is separate from the cache in
	 * IndependentMessageQueue.
	 */
	private static final MessageCache<Map<String, String>> mMessageCaches = new MessageCache<Map<String, String>>();
	private static int mQueueLength = 0;
	/**
	 * Entries leave this list through the listeners' uuid match, or through the catch in
	 * handleData after a failed send.
	 */
	private static List<Map<String, String>> queueList = new ArrayList<Map<String, String>>();
	public static boolean mSwitchQueue = false;
	private HttpRequest dataHandler;
	//限制并发创建线程数,默认为3
	private static int LIMIT_CONCURRENT = 3;
	private static Long PERIOD_TIME = 1000L;
	
	private final int MSG_HANDLE_DATA = 0;
	private Object runLock = new Object();
	private boolean runToken = false;
	private MyHandler myHandler = null;
	/**
	 * One static thread serves every instance. It is recreated only when it is missing or no
	 * longer alive.
	 */
	private static HandlerThread messageQueueThread = null;
	/**
	 * Holds the entry currently being sent, so the catch block knows which one to drop.
	 */
	private Map<String, String> objMap = null;
	
	/**
	 * The loop is started only if mSwitchQueue is already true when this runs. Otherwise no
	 * message is ever queued for this instance's handler.
	 */
	public MessageQueue(Context context,HttpRequest dataHandler) {
		this.mContext = context;
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
		this.dataHandler = dataHandler;		
		//回调
		//请求数据回调
		this.dataHandler.setOnOtherMessageListener(new HttpHandler.OnOtherMessageListener() {
			public void onOtherMessage(String wsid, String data,	HttpParams params) throws Exception {
				//根据uuid处理队列中缓存数据的移除
				for (Map<String, String> map : queueList) {
					// params.uuid must be non-null here. The break right after remove ends the
					// for-each before the iterator can see the changed list.
					if(params.uuid.equals(map.get("uuid"))){
						queueList.remove(map);
						break;
					}
				}
				synchronized (MessageQueue.class) {
					mQueueLength--;
				}
				//此处广播发送数据
				Intent intent = new Intent(params.action);
				intent.putExtra("method", params.method);
				intent.putExtra("wsid", params.wsid);
				intent.putExtra("encrypt_mode",params.encrypt_mode);
				intent.putExtra("param", JSONUtil.toJson(params.param));
				intent.putExtra("paramEx", JSONUtil.toJson(params.paramEx));
				intent.putExtra("data", JSONUtil.toJson(params.data));
				intent.putExtra("images", JSONUtil.toJson(params.images));
				// This listener forwards the raw reply as status, whereas onGetString sends "200".
				intent.putExtra("status", data);
				intent.putExtra("datas", data);
				mLocalBroadcastManager.sendBroadcast(intent);												
			}
			
		});
		//请求字符串回调
		this.dataHandler.setOnGetStringListener(new HttpHandler.OnGetStringListener() {
			public void onGetString(String wsid, String data,HttpParams params) throws Exception {
				for (Map<String, String> map : queueList) {
					if(params.uuid.equals(map.get("uuid"))){
						queueList.remove(map);
						break;
					}
				}
				synchronized (MessageQueue.class) {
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
				intent.putExtra("status", "200");
				intent.putExtra("datas", data);
				mLocalBroadcastManager.sendBroadcast(intent);
			}
			
		});
		
		// The failure listeners send their HttpStatus code as text with a fixed message in datas:
		// "11" here, "14" for failure and "13" for error.
		this.dataHandler.setOnWsConnectTimeoutListener(new HttpHandler.OnWsConnectTimeoutListener() {
			
			public void onWsConnectTimeout(String wsid, String data,
					HttpParams params) throws Exception {
				//根据uuid处理队列中缓存数据的移除
				for (Map<String, String> map : queueList) {
					if(params.uuid.equals(map.get("uuid"))){
						queueList.remove(map);
						break;
					}
				}
				synchronized (MessageQueue.class) {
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
				intent.putExtra("status", String.valueOf(HttpStatus.WS_CONNECT_TIMEOUT));
				intent.putExtra("datas", "连接超时");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
			
		});
		
		this.dataHandler.setOnWsErrorListener(new HttpHandler.OnWsErrorListener() {
			
			public void onWsFailure(String wsid, String data,
					HttpParams params) throws Exception {
				//根据uuid处理队列中缓存数据的移除	
				for (Map<String, String> map : queueList) {
					if(params.uuid.equals(map.get("uuid"))){
						queueList.remove(map);
						break;
					}
				}
				synchronized (MessageQueue.class) {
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
				intent.putExtra("status", String.valueOf(HttpStatus.WS_FAILURE));
				intent.putExtra("datas", "请求失败");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
			
			public void onWsError(String wsid, String data,
					HttpParams params) throws Exception {
				//根据uuid处理队列中缓存数据的移除	
				for (Map<String, String> map : queueList) {
					if(params.uuid.equals(map.get("uuid"))){
						queueList.remove(map);
						break;
					}
				}
				synchronized (MessageQueue.class) {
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
				intent.putExtra("status", String.valueOf(HttpStatus.WS_ERROR));
				intent.putExtra("datas", "服务异常");
				mLocalBroadcastManager.sendBroadcast(intent);
			}
		});
		
		// start must come before getLooper, which waits until the started thread has prepared its
		// looper.
		if(messageQueueThread==null  || !messageQueueThread.isAlive()){
	 		messageQueueThread = new HandlerThread("messageQueue_thread");
	 		messageQueueThread.start();
	 	}
		myHandler = new MyHandler(messageQueueThread.getLooper());
		if(mSwitchQueue){
			myHandler.sendEmptyMessage(MSG_HANDLE_DATA);//收到消息，处理
		}		
	}
	class MyHandler extends Handler{

        public MyHandler() {
        }

        public MyHandler(Looper looper) {
          super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
	        switch(msg.what){
	        	case MSG_HANDLE_DATA:
	        		handleData();	        	
	        		// Rescheduled after every run, so the loop keeps going at whatever PERIOD_TIME
	        		// is current.
	        		sendEmptyMessageDelayed(MSG_HANDLE_DATA, PERIOD_TIME);//按间隔时间定时调度
	        		break;	        		        		      		        		      
	        }
        }
	}

	// 队列消息调度
	private void handleData() {
		// These checks are repeated under runLock, where they decide. The outer pair only avoids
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
						// A new batch is built only after every entry of the previous cache has
						// been read.
						if (!mMessageCaches.hasCache()) {
							
							List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
							// Example: with five entries and a limit of 3, entries 0 to 2 are sent
							// and mQueueLength becomes 3. Later ticks skip until all three
							// listeners have fired, which leaves the other two entries at the head
							// for the next batch.
							if(queueList.size() >= LIMIT_CONCURRENT){
								for (int j = 0; j < LIMIT_CONCURRENT; j++) {
									mList.add(queueList.get(j));
								}
							}else{
								mList.addAll(queueList);
							}
							
							if (mList.size()!=0) {
								Log.i(TAG, "缓存为空，写入缓存中");
								mMessageCaches.putMessages(mList);
								for(int i=0; i<mList.size(); i++){
									objMap = mMessageCaches.getMessages();
									if(objMap != null) {
										Log.i(TAG, "缓存非空，读取中");
										dataHandler.load(mContext,objMap.get("uuid"),
												objMap.get("action"),
												objMap.get("request_type"),
												objMap.get("method"),
												objMap.get("wsid"),
												objMap.get("encrypt_mode"),
												(Map<String, Object>) JSONUtil.toSimpleMap(objMap.get("maporlist")));
										//发出后才计入等待应答的数目
										synchronized (MessageQueue.class) {
											mQueueLength++;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						//发送失败的消息移出队列，清空本批缓存，下次调度发送其余消息
						Log.e(TAG, "队列消息发送失败", e);
						// Entries loaded earlier in this batch stay counted in mQueueLength, so
						// the next batch waits for their replies. putMessages(null) makes hasCache
						// false.
						queueList.remove(objMap);
						mMessageCaches.putMessages(null);
					} finally {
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
		Map<String,String> map = new HashMap<String, String>();
		map.put("uuid", uuid);
		map.put("action", action);
		map.put("request_type",requestType);
		map.put("method", method);
		map.put("wsid", wsid);
		map.put("encrypt_mode", encrypt_mode);
		map.put("maporlist", mapOrList);
		
		// There is no duplicate check: a repeated uuid is sent twice, and each reply removes the
		// first match.
		queueList.add(map);
	}
	/**
	 * 
	 * <p>Description: 清除缓存消息
	 * @param context 上下文
	 */
	public static void removeAllQueue(Context context) {
		// Replaces the list instead of clearing it. Requests already in flight still decrement
		// mQueueLength when they reply, but find nothing to remove.
		queueList = new ArrayList<Map<String, String>>();
	}
	/**
	 * 
	 * <p>Description:判断消息队列是否为空
	 * @param context 上下文
	 * @return 队列为空返回true
	 */
	public static boolean isQueueEmpty(Context context) {
		// In-flight entries stay in the list, so this returns false until their listeners remove
		// them.
		return queueList.isEmpty();
	}
	
	/**
	 * 并发控制
	 * <p>Description: 
	 * @param num 限制并发数
	 */
	public static void setLimit(int num){
		// Capped at 6 with no lower bound: 10 becomes 6. A value of 0 or less leaves mList empty,
		// so nothing is sent.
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
		// Floored at 500 ms: 200 becomes 500. The next sendEmptyMessageDelayed uses the new value.
		PERIOD_TIME = (long)time;
		if(PERIOD_TIME < 500L){
			PERIOD_TIME = 500L;
		}
	}
}
