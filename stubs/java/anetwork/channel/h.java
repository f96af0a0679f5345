// Stand-in for the anet network SDK's response handler type (obfuscated name "h"), of which the
// in-tree fragments only name the type.
package anetwork.channel;

public interface h {
}
