/*
 * Board text tagged "Text"; same field as BoardStaticText, distinct type.
 */
package art.library.vmsboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardText extends BoardObject
{
	@JsonProperty("Text")
	public String text = null;
}
