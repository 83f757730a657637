/*
 * Hands out the elements of a stored list one at a time through a cursor. putMessages replaces the
 * list and rewinds the cursor.
 */
package org.brisarex.android.queue;

import java.util.List;

/**
 * 
 * <p>Description: 消息缓存
 */
public class MessageCache<T> {
	private List<T> messages;
	private int total = 0;
	private int sendIndex = 0;
	public boolean hasCache(){
		return sendIndex<total;
	}
	
	public synchronized void putMessages(List<T> messages){
		this.messages = messages;
		if(messages!=null){
			total = messages.size();
		}else{
			// A null list leaves the cache empty, so hasCache is false.
			total = 0;
		}
		sendIndex = 0;
	}
	
	public synchronized T getMessages(){
		if(sendIndex < total)
			return this.messages.get(sendIndex++);
		return null;
	}
	
	
}
