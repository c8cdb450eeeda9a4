package art.library.vmsboard;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An object placed on a VMS board; the JSON "Type" names its kind.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "Type")
@JsonSubTypes({ @JsonSubTypes.Type(value = BoardStaticText.class, name = "Static text"),
		@JsonSubTypes.Type(value = BoardText.class, name = "Text"),
		@JsonSubTypes.Type(value = BoardStaticPictogram.class, name = "Static pictogram") })
public abstract class BoardObject
{
}
