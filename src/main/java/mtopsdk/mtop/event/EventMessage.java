/*
 * Wraps the string value that EventDispatcher hands to each listener.
 */
package mtopsdk.mtop.event;

public class EventMessage{
    String value;
    public EventMessage(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
