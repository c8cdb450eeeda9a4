/*
 * Board pictogram, tagged "Static pictogram", that may blink.
 */
package art.library.vmsboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoardStaticPictogram extends BoardObject
{
	@JsonProperty("Blinking")
	public boolean blinking = false;
}
