/*
 * Singleton that wraps each non-blank string in an EventMessage and delivers it to one of two
 * static listener sets. registerListener fills registeredListeners, and each notify method walks
 * only its own set. Any Throwable from a listener is swallowed, so the remaining listeners still
 * receive the message.
 */
package mtopsdk.mtop.event;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import mtopsdk.common.util.StringUtils;

public class EventDispatcher {

	/**
	 * Copy-on-write sets let dispatch iterate a snapshot while listeners are being added, and they
	 * keep one entry per equal listener.
	 */
	static Set<EventListener> eventListeners = new CopyOnWriteArraySet<EventListener>();
	static Set<EventListener> registeredListeners = new CopyOnWriteArraySet<EventListener>();

	/**
	 * The holder class is initialized on the first getInstance call, and that initialization
	 * creates the instance once.
	 */
	private static class  InstanceHolder{
		static  EventDispatcher INSTANCE =new EventDispatcher();
	}

	public static  EventDispatcher getInstance(){
		return InstanceHolder.INSTANCE;
	}

	private EventDispatcher(){}

	/**
	 * 注册事件监听
	 *
	 * @param eventListener
	 */
	public void registerListener(EventListener eventListener) {
		registeredListeners.add(eventListener);
	}

	/**
	 * 消息分发
	 *
	 * @param value
	 */
	public void notifyEventListeners(String value) {
		if (StringUtils.isBlank(value)) {
			return;
		}
		EventMessage eventMessage = new EventMessage(value);
		for (EventListener listener : eventListeners) {
			try{
				listener.onEvent(eventMessage);
			}catch (Throwable t){}
		}
	}
	/**
	 * 消息分发
	 *
	 * @param value
	 */
	public void notifyRegisteredListeners(String value) {
		if (StringUtils.isBlank(value)) {
			return;
		}
		EventMessage eventMessage = new EventMessage(value);
		for (EventListener listener : registeredListeners) {
			try{
				listener.onEvent(eventMessage);
			}catch (Throwable t){}
		}
	}
}
