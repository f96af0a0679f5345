// Stand-in for the mtop SDK's pushed command (xcmd) event (obfuscated name "a_2"): its value.
package mtopsdk.mtop.event;

public class a_2 {

    private final String value;

    public a_2(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
