// Stand-in for the mtop SDK's request proxy, of which the in-tree fragments only name the type.
package mtopsdk.mtop;

public class MtopProxy {
}
