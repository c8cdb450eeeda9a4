/*
 * Board text tagged "Static text" in the JSON "Type".
 */
package art.library.vmsboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardStaticText extends BoardObject
{
	@JsonProperty("Text")
	public String text = null;
}
