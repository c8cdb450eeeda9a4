/*
 * Carries one sign status message that Jackson writes under the listed property names: a display
 * time, a blink flag, a priority and the board document. The two ignored helpers search that
 * document's objects.
 */
package art.library.model.devices.vms.general.status;

import art.library.vmsboard.BoardDocument;
import art.library.vmsboard.BoardObject;
import art.library.vmsboard.BoardStaticPictogram;
import art.library.vmsboard.BoardStaticText;
import art.library.vmsboard.BoardText;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

@JsonRootName(value = "Vms general status message")
public class VmsGeneralStatusMessage {
    @JsonProperty("Time")
    public float time = 3;

    @JsonProperty("Blinking")
    public boolean blinking = false;

    @JsonProperty("Priority")
    public int priority = 0;

    @JsonProperty("Board document")
    public BoardDocument document = null;

    /**
     * Matches a case-insensitive substring against the text of BoardStaticText and BoardText
     * objects only. Any exception gives false, such as from a null document, object list, text or
     * argument.
     */
    @JsonIgnore
    public boolean containText(String text){
        try{
            for(BoardObject object : document.lobject){
                if(object instanceof BoardStaticText){
                    BoardStaticText boardText = (BoardStaticText)object;
                    if(boardText.text.toUpperCase().indexOf(text.toUpperCase()) > -1) return true;
                }
                if(object instanceof BoardText){
                    BoardText boardText = (BoardText)object;
                    if(boardText.text.toUpperCase().indexOf(text.toUpperCase()) > -1) return true;
                }
            }
            return false;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * Counts only BoardStaticPictogram objects, starting from 1. With objects [text, pictogram,
     * text, pictogram] and pictogram 2, it returns the last object's blinking flag. Zero, a
     * negative number or a number past the count gives false.
     */
    @JsonIgnore
    public boolean isPictogramBlinking(int pictogram){
        try{
            int number = 0;
            for(BoardObject object : document.lobject){
                if(object instanceof BoardStaticPictogram){
                    number++;
                    if(number == pictogram){
                        BoardStaticPictogram boardPictogram = (BoardStaticPictogram)object;
                        return boardPictogram.blinking;
                    }
                }
            }
            return false;
        }
        catch(Exception e){
            return false;
        }
    }

}
