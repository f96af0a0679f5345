// Stand-in for the mtop SDK's listener of pushed commands (obfuscated name "b").
package mtopsdk.mtop.event;

public interface b {

    void onEvent(a_2 event);
}
