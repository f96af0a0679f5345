// Stand-in for the anet network SDK's response (obfuscated name "i"); pK() gives its header
// fields by name.
package anetwork.channel;

import java.util.List;
import java.util.Map;

public interface i {

    Map<String, List<String>> pK();
}
