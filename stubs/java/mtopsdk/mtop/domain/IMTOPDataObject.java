// Stand-in for the mtop SDK's marker of objects that travel as mtop request or reply data.
package mtopsdk.mtop.domain;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
