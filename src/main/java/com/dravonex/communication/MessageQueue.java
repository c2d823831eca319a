/*
 * Presents a persistent queue of Message records through the java.util.Queue interface, delegating
 * every store, lookup and delete to PersistManager instead of holding messages in memory. One
 * instance is built at class load and returned by getQueue, and the static post helpers wrap a
 * file path or a JSON-serialized object in a Message and offer it to that instance. Consumers read
 * the head with peek or element or take it with poll or remove(), and moveToDlq stores a
 * DLQMessage copy before deleting the original. The lookup and delete methods run under the
 * instance's read-write lock and report persistence errors as false or null after logging them,
 * while the size and array methods read without the lock. iterator, retainAll and
 * toArray(Object[]) throw, and clear does nothing.
 */
package com.dravonex.communication;

import android.util.Log;

import com.dravonex.Define;
import com.dravonex.dataEntities.DLQMessage;
import com.dravonex.dataEntities.Message;
import com.dravonex.exceptions.WrongMessageFormatException;
import com.dravonex.persist.PersistManager;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * singleton
 *
 */
public class MessageQueue implements Queue
{

	private static final String TAG =  MessageQueue.class.getName();
	/**
	 * Created once by the static initializer below; getQueue and both post helpers use this
	 * instance.
	 */
	private static MessageQueue _q = null;
	private static MessageQueue _dlq = null;

	/**
	 * Held around each single persistence call. offer(), poll() and remove() are exclusive, so two
	 * callers never take the same head; the other calls take the read lock.
	 */
	ReentrantReadWriteLock _lock;

	static
	{
		_q = new MessageQueue();
	}

	/**
	 * Protected, so subclasses can build further instances, each with its own lock, which orders
	 * calls only on that same instance.
	 */
	protected MessageQueue() {
		_lock = new ReentrantReadWriteLock();
	}


	public static MessageQueue getDLQ() {

		return _dlq;
	}

	public static MessageQueue getQueue() {

		return _q;
	}

	/**
	 * helper method to post message to Queue
	 * @param file
	 * @throws WrongMessageFormatException
	 */
	public static void postFileMessage( String file ) throws WrongMessageFormatException {

		// The message is only built and offered when a file exists at the given path; a missing
		// path is rejected.
		try {
			if ( !(new File(file)).exists() ) {
				throw new WrongMessageFormatException("Failed to serialize message , probably complex types used");
			}

			Message msg = new Message(101, file, null, Define.MSG_QUEUE_STATUS_NEW);
			_q.offer(msg);

		} catch (RuntimeException e) {
			throw new WrongMessageFormatException(e);
		}
	}


	/**
	 * helper method to post message to Queue
	 * @param object
	 * @throws WrongMessageFormatException
	 */
	public static void postObjectMessage( Object object ) throws WrongMessageFormatException {

		try {
			String json = JSONSerializer.serialize(object);
			if ( null == json ) {
				throw new WrongMessageFormatException("Failed to serialize message , probably complex types used");
			}

			// String.getBytes encodes the JSON with the platform default charset.
			Message msg = new Message(Define.MSG_QUEUE_TYPE_JSON, null, json.getBytes(), Define.MSG_QUEUE_STATUS_NEW);
			// The boolean from offer is ignored here, as in postFileMessage, so a persistence
			// failure is only logged and the caller sees no exception.
			_q.offer(msg);

		} catch (RuntimeException e) {
			throw new WrongMessageFormatException(e);
		}
	}

	public int DLQsize() {
		// Counts the DLQMessage records without taking the lock.
		int size = -1;
		Long num = PersistManager.getInstance().getSize(DLQMessage.class);
		if ( null != num ) {
			size = num.intValue();
		}
		return size;
	}

	public Object[] DLQtoArray() {

		final Object[] results;
		final List list;
		list = PersistManager.getInstance().retrieveAll(DLQMessage.class);
		// A null list from the store gives null, not an empty array.
		results = (null== list) ? null: list.toArray();

		return results;
	}

	public boolean add(Message e) {
		return offer(e);
	}

	@Override
	public boolean add(Object e) {
		// The cast runs before offer's try block, so a non-Message argument throws
		// ClassCastException to the caller instead of returning false.
		return add((Message)e);
	}

	@Override
	public boolean addAll(Collection c) {
		// Stops at the first add that fails and returns false, leaving earlier messages stored; an
		// empty collection also returns false.
		boolean success = false;
		for ( Object obj : c) {
			success = add((Message)obj);
			if ( ! success ) {
				break;
			}
		}
		return success;
	}

	public void addJsonMessage(String txt, String json) {
		Message message = new Message();
		message.setText(txt);
		message.set_data(json.getBytes());
		// Status stays at Message's default of 0, unlike the post helpers, which set
		// MSG_QUEUE_STATUS_NEW. A null json throws before anything is added.
		message.set_type(Define.MSG_QUEUE_TYPE_JSON);
		add(message);
	}

	public void addMessage(int type, String txt, byte[] data) {
		Message message = new Message();
		message.setText(txt);
		message.set_data(data);
		message.set_type(type);
		add(message);
	}

	@Override
	public void clear() {
		// clearing the persisted queue is not supported
	}

	@Override
	public boolean contains(Object object) {
		boolean contains = false;
		Message item = null;

		try {
			_lock.readLock().lock();
			
			if ( object instanceof Message ) {
				item = (Message) object;
				PersistManager persister = PersistManager.getInstance();
				// Looks the record up by the argument's runtime class and its id as a string, so a
				// DLQMessage is searched by its own class.
				if ( null != persister.findPersistable(item.getClass(), String.valueOf(item.get_id())) ) {
					contains = true;
				}
			}	
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			_lock.readLock().unlock();
		}
		return contains;
	}

	@Override
	public boolean containsAll(Collection c) {
		// Returns false for an empty collection and at the first element that contains reports
		// missing.
		boolean contains = false;
		for ( Object object : c ) {
			contains = contains(object);
			if ( ! contains ) {
				break;
			}
		}
		
		return contains;
	}

	@Override
	public Message element() {
		// Any null head from peek, including one left by a logged lookup error, becomes
		// NoSuchElementException.
		Message p = peek();
		if ( null == p ) {
			throw new NoSuchElementException();
		}
		return p;
	}

	@Override
	public boolean isEmpty() {
		int size = size();
		if ( -1 == size
				||
				0 == size	) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator iterator() {
		// Unsupported; it always throws, as do retainAll and toArray(Object[]).
		throw new RuntimeException("method iterator() is not applicable to message que");
	}

	public boolean moveToDlq( Message msg,   String err) {

		boolean success = false;
		
		try {
			_lock.readLock().lock();

			// If building the copy or persisting it throws, the exception is logged and the
			// message stays in the queue.
			DLQMessage dlq = new DLQMessage(msg);
			// A null err leaves the error empty. The message leaves the queue only after its copy
			// has been stored.
			dlq.set_error((null == err) ? null : err.getBytes());
			PersistManager.getInstance().persist(dlq);
			// remove(Object) takes the read lock again; a thread already holding the read lock of
			// a ReentrantReadWriteLock can take it again.
			remove(msg);
			
 	} catch (Exception e) {
				Log.e(TAG, e.getStackTrace().toString());
			} finally {
				_lock.readLock().unlock();
			}

		return success;
	}

	public boolean offer(Message e) {
		boolean success = false;
		PersistManager persister = PersistManager.getInstance();
		try {
			_lock.writeLock().lock();
			// success becomes true only when persist returns without throwing.
			persister.persist(e);
			success = true;
		} catch (Exception exe) {
			Log.e(TAG, exe.getStackTrace().toString());
		} finally {
			_lock.writeLock().unlock();
		}
		return success;
	}

	@Override
	public boolean offer(Object obj ) {

		return offer((Message)obj);
	}

	@Override
	public Message peek() {
		Message msg = null;
		
		try {
			_lock.readLock().lock();
			// Returns whatever findFirstPersistable gives for Message without deleting it.
			msg = (Message) PersistManager.getInstance().findFirstPersistable(Message.class);
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			_lock.readLock().unlock();
		}
		return msg;
	}

	@Override
	public Message poll() {
		
		// Peek and delete run under the write lock, so two callers never get the same head
		// message.
		Message msg = null;
		try
			{
				_lock.writeLock().lock();
				PersistManager persister = PersistManager.getInstance();
				
				msg = (Message) persister.findFirstPersistable(Message.class);
				persister.deletePersistable(msg);
			} catch (Exception e) {
				Log.e(TAG, e.getStackTrace().toString());
			} finally {
				_lock.writeLock().unlock();
			}
		return msg;
	}

	@Override
	public Message remove() {
		Message msg = null;
		try {
			_lock.writeLock().lock();
			PersistManager persister = PersistManager.getInstance();
			msg = (Message) persister.findFirstPersistable(Message.class);
			persister.deletePersistable(msg);
		} catch (Exception e) {
			Log.e(TAG, e.getStackTrace().toString());
		} finally {
			_lock.writeLock().unlock();
		}
		return msg;
	}

	@Override
	public boolean remove(Object object) {
		boolean success = false;
		try
			{
				// Deletes the given message rather than the head, and under the shared read lock,
				// so it can run at the same time as peek and contains.
				_lock.readLock().lock();
				
				if ( object instanceof Message ) {
					Message msg = (Message) object;
					PersistManager persister = PersistManager.getInstance();
					persister.deletePersistable(msg);
					success = true;
				}
			} catch (Exception e) {
				Log.e(TAG, e.getStackTrace().toString());
			} finally {
				_lock.readLock().unlock();
			}
			return success;
	}

	@Override
	public boolean removeAll(Collection c) {
		boolean success = false;
		// Stops at the first remove that fails; an empty collection returns false.
		for (Object obj : c) {
			success = remove(obj);
			if ( ! success) {
				break;
			}
		}

		return success;
	}

	public boolean removeFromDlq( DLQMessage msg ) {
		boolean success = false;
		try
			{
				_lock.readLock().lock();
				PersistManager persister = PersistManager.getInstance();
				// Deletes the given dead-letter record; any exception is logged.
				persister.deletePersistable(msg);
			} catch (Exception e) {
				Log.e(TAG, e.getStackTrace().toString());
			} finally {
				_lock.readLock().unlock();
			}
			return success;
	}

	@Override
	public boolean retainAll(Collection c) {
		throw new RuntimeException("method iterator() is not applicable to message que");
	}

	@Override
	public int size() {
		// Stays -1 when the store returns no count; isEmpty treats -1 the same as 0.
		int size = -1;
		Long num = PersistManager.getInstance().getSize(Message.class);
		if ( null != num ) {
			size = num.intValue();
		}
		return size;
	}

	@Override
	public Object[] toArray() {

		final Object[] results;
		final List list;
		list = PersistManager.getInstance().retrieveAll(Message.class);
		// A null list from the store gives null, not an empty array.
		results = (null== list) ? null: list.toArray();

		return results;
	}

	@Override
	public Object[] toArray(Object[] a) {
		throw new RuntimeException("method iterator() is not applicable to message que");
	}


}
