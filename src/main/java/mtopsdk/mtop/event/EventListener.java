/*
 * Callback contract that EventDispatcher invokes with each dispatched EventMessage.
 */
package mtopsdk.mtop.event;

public interface EventListener {
	public void onEvent(EventMessage eventMessage);
}
