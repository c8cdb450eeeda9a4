/*
 * Lists the objects of a VMS board, each read back by its "Type".
 */
package art.library.vmsboard;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardDocument
{
	@JsonProperty("Objects")
	public List<BoardObject> lobject = new ArrayList<BoardObject>();
}
