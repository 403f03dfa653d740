/*
 * Runs a background Looper thread that owns read markers for topics. It first loads saved
 * TopicItem records from TopicHistory into memory. It then handles add and remove requests posted
 * as messages, calling TopicHistory first and changing the in-memory list only when that call
 * returns true. recordRead and removeRead block in getHandler until run has created the handler.
 * isRead and findRecord scan the list directly on the caller's thread and return false or null
 * until loading has finished. shutdown quits the looper and drops the singleton, so the next
 * getInstance starts a new thread.
 */
package com.kk.poem.data2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.kk.poem.provider.TopicHistory;
import com.kk.poem.provider.TopicHistory.TopicItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class TopicReadIndicator extends Thread {

	private static final String TAG = "TopicReadIndicator";
	
	/**
	 * Values carried in msg.what; the TopicItem to act on travels in msg.obj.
	 */
	private static final int MSG_ADD_READ = 1001;
	private static final int MSG_REMOVE_READ = 1002;
	

	private static TopicReadIndicator instance;
	/**
	 * Set only after loadRecords completes in run; shutdown is a no-op until then.
	 */
	private boolean looperReady;
	private Context context;

	private ReadHandler handler;

	private final Object lock = new Object();

	private List<TopicItem> readRecords;

	/**
	 * The thread starts from the constructor, so obtaining the instance is enough to begin loading
	 * records.
	 */
	private TopicReadIndicator(Context context) {
		this.context = context;
		startThreadIfNeeded();
	}

	public static TopicReadIndicator getInstance(Context context) {
		if (instance == null) {
			instance = new TopicReadIndicator(context);
		}
		return instance;
	}

	/**
	 * Returns true when TopicHistory accepted the insert; only then does MSG_ADD_READ add the
	 * record to memory.
	 */
	private boolean persistRecord(TopicItem record) {
		return TopicHistory.insertTopic(context, record.topicId,
				record.articleId);
	}

	private void startThreadIfNeeded() {
		if (!looperReady) {
			start();
		}

	}

	/**
	 * Used when an already-read topic arrives with a different article id. It goes through
	 * TopicHistory.updateTopic, and the in-memory articleId changes only if this returns true.
	 */
	private boolean removeRecordFromStore(TopicItem record) {
		return TopicHistory.updateTopic(context, record.topicId,
				record.articleId);
	}

	private void loadRecords() {

		readRecords = TopicHistory.getTopicHistory(context);
	}
	
	/**
	 * Waits on lock until run has published the handler and called notifyAll. The null check runs
	 * under the same lock, so a notify sent before this call is not missed. There is a single wait
	 * with no retry, so after an interrupt the method returns whatever handler holds at that
	 * moment, which may be null.
	 */
	private ReadHandler getHandler() {
		synchronized (lock) {
			if (handler == null) {
				
				try {
					lock.wait();
				} catch (InterruptedException e) {
					
				}
			} 
			
			return handler;
		}
	}
	/**
	 * Returns TopicHistory.deleteTopic's result; MSG_REMOVE_READ drops the in-memory record only
	 * when this is true.
	 */
	private boolean isRecordedInStore(String topicId) {
		return TopicHistory.deleteTopic(context, topicId);
	}

	public void shutdown() {
		if (looperReady) {
			// Quitting the looper makes Looper.loop return, which ends run and so the thread.
			getHandler().getLooper().quit();
			if (readRecords != null) {
				readRecords.clear();
				readRecords = null;
			}

			// Clearing the singleton lets a later getInstance build and start a fresh thread,
			// since a Thread object cannot be started twice.
			instance = null;
			looperReady = false;
		}
	}

	public void recordRead(final String topicId, final String articleId) {
		if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(articleId)) {
			TopicItem record = new TopicItem();
			record.topicId = topicId;
			record.articleId = articleId;
			
			// Both adds and removes go through this handler's thread, so TopicHistory and the list
			// change in the order the messages were sent.
			Message msg = getHandler().obtainMessage(MSG_ADD_READ, record);
			getHandler().sendMessage(msg);

		}

	}

	/**
	 * Matches on topicId alone, so a topic counts as read once any of its articles has been
	 * recorded.
	 */
	public boolean isRead(final String topicId) {
		if (readRecords == null || readRecords.isEmpty()) {
			return false;
		}
		if (!TextUtils.isEmpty(topicId)) {
			for (TopicItem ci : readRecords) {
				if (ci.topicId.equals(topicId)) {
					return true;
				}
			}
		}

		return false;
	}

	public TopicItem findRecord(String topicId) {
		if (readRecords == null || readRecords.isEmpty()) {
			return null;
		}

		for (TopicItem ci : readRecords) {
			if (ci.topicId.equals(topicId)) {
				return ci;
			}
		}

		return null;
	}

	public void removeRead(final String topicId) {
		if (!TextUtils.isEmpty(topicId)) {
			TopicItem record = new TopicItem();
			record.topicId = topicId;
			Message msg = getHandler().obtainMessage(MSG_REMOVE_READ, record);
			getHandler().sendMessage(msg);
		}

	}

	@Override
	public void run() {
		// Looper.prepare must come before the Handler is created so the handler binds to this
		// thread. The handler is published before loadRecords, so waiting callers can enqueue
		// messages while records are still loading; those messages are handled only once
		// Looper.loop starts.
		Looper.prepare();
		synchronized (lock) {
			handler = new ReadHandler(this);
			lock.notifyAll();
		}
		loadRecords();
		looperReady = true;

		Looper.loop();

	}

	private static class ReadHandler extends Handler {
		private WeakReference<TopicReadIndicator> owner;

		public ReadHandler(TopicReadIndicator owner) {
			this.owner = new WeakReference<TopicReadIndicator>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// The owner is held weakly; if it has been collected, the message is ignored.
			final TopicReadIndicator indicator = owner.get();
			if (indicator != null) {
				
				switch (msg.what) {
				case MSG_ADD_READ: {
					// If records are not loaded yet (readRecords is null), the add request is
					// dropped instead of queued for later.
					if (msg.obj != null && indicator.readRecords != null) {
						if (msg.obj instanceof TopicItem) {
							TopicItem record = (TopicItem) msg.obj;

							if (!indicator.isRead(record.topicId)) {
								// Adds only if it is not added yet
								if (indicator.persistRecord(record)) {
									indicator.readRecords.add(record);
								}
							} else {
								// The entry is located with TopicItem.equals; when indexOf returns
								// -1, the bounds check leaves the list unchanged.
								int pos = indicator.readRecords.indexOf(record);
								if (pos >= 0 && pos < indicator.readRecords.size()) {
									TopicItem found = indicator.readRecords.get(pos);
									if (found != null && !found.articleId.equals(record.articleId)) {
										if (indicator.removeRecordFromStore(record)) {
											found.articleId = record.articleId;
										}
									}
								}
							}
						}
					}
				}
					break;

				case MSG_REMOVE_READ: {
					if (msg.obj != null) {
						if (msg.obj instanceof TopicItem) {
							TopicItem record = (TopicItem) msg.obj;

							if (!TextUtils.isEmpty(record.topicId)) {

								// 判断是否已标记
								if (indicator.isRead(record.topicId)) {
									// 判断是否已从持久化层移除
									if (indicator.isRecordedInStore(record.topicId)) {
										// 删除内存中的记录
										if (indicator.readRecords != null
												&& !indicator.readRecords
														.isEmpty()) {
											// remove also matches through TopicItem.equals against
											// a freshly built record that carries only topicId.
											indicator.readRecords.remove(record);
										}
									}
								}
							}
						}
					}
				}
					break;
				}
			}
		}
	}
}
