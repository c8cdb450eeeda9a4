/*
 * Draws an RTZ32 program's group distribution as a timeline and maps mouse points back to the
 * objects under them. Time runs left to right at dx = width / cycle pixels per second, and rows
 * run top down, dy pixels high: one row per ordinary group and one per listBars list of a type 20
 * group. paintBars reshapes copies of the stored segments around non-visible trolley retractables,
 * merges green runs and draws each segment through drawBar; paintHidden and paintFocus then
 * overlay markers and a cursor. The getCurrent methods walk the same row order against the stored
 * model, so a layout change must be made in both places.
 */
package art.client.GUI.components.devices.window.colors.rtz.configuration.components;

import art.library.gui.FlatGUI;
import art.library.interop.serialization.Serialization;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution_Group_Hidden;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Distribution_Group_Segment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Uses the JPanel only for its current size. Each paint and hit-test method reads getWidth and
 * getHeight when it is called and draws on the Graphics2D it is handed, so no layout value is kept
 * between calls and a resize takes effect on the next call.
 */
public class Diagram_Distribution_Bars_Content_Groups extends JPanel {
    /**
     * Supplies the program, with its cycle and trolley.retractables, and the groups array.
     * groups[i] is read together with diagram_Distribution.distribution.groups.get(i), so both
     * must list groups in the same order for the first getNumberValidGroups entries.
     */
    private RTZ32_Configuration configuration = null;
    /**
     * Selects the program through configuration.getProgram on every call; that program's cycle, in
     * seconds, spans the full panel width.
     */
    private int programNumber = 0;
    /**
     * Its distribution holds the segments of ordinary rows, the listBars lists of type 20 rows and
     * the hidden markers, per group; its static helpers give the bar count and draw the text
     * labels.
     */
    private Diagram_Distribution diagram_Distribution = null;

    public Diagram_Distribution_Bars_Content_Groups(final RTZ32_Configuration configuration, final int programNumber, final Diagram_Distribution diagram_Distribution) {
        this.configuration = configuration;
        this.programNumber = programNumber;
        this.diagram_Distribution = diagram_Distribution;
    }

    public int getCurrentTime(final int x) {
        final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);
        // Pixels per second. Example: width 500 and cycle 100 give dx 5.
        final double dx = getWidth() / (double) program.cycle;
        // Rounds to the nearest whole second, so x 23 with dx 5 gives 4.6, which becomes 5. A
        // point past the right edge gives a second beyond the cycle.
        return (int) Math.round(x / dx);    // DE MOMENTO SE PONE SEGUNDOS
    }

    public int getCurrentBar(final int y, final int numberBars) {
        // The int cast rounds the row height down to whole pixels, as every method here does, so
        // painted rows and hit-tested rows line up. Height 305 with 10 bars still gives 30,
        // leaving 5 spare pixels at the bottom.
        final double dy = (int) (getHeight() / (double) numberBars);
        // Rows are numbered from 1. Example: height 300 and 10 bars give dy 30, so y 45 gives 1 +
        // 1 = 2.
        return 1 + (int) (y / dy);
    }

    /**
     * Rows are stacked top down in group order. A group whose type is not 20 takes one row, a type
     * 20 group one row per listBars list, as paintBars draws them; an empty list matches no y.
     * Returns null when y falls below the last row.
     */
    public RTZ32_Configuration_Group getCurrentGroup(final int x, final int y,
                                                     final int numberBars) {
        // This is the same whole-pixel row height as paintBars. The two agree only if numberBars
        // equals the count paintBars takes from Diagram_Distribution.getNumberBars.
        final double dy = (int) (getHeight() / (double) numberBars);
        // Seleccionamos la barra sobre la que tenemos el mouse
        double currenty = 0;
        // Only the first getNumberValidGroups entries of configuration.groups are laid out as
        // rows.
        final int numberValidsGroups = configuration.getNumberValidGroups();
        for (int i = 0; i < numberValidsGroups; i++) {
            final RTZ32_Configuration_Group group = configuration.groups[i];
            // An ordinary group is one row tall: y is tested against [currenty, currenty + dy),
            // and if it misses, the walk moves down one row.
            if (group.type != 20) {
                final double y1 = currenty;
                final double y2 = (currenty + dy);
                if ((y >= y1) && (y < y2)) {
                    return group;
                }
                currenty += dy;
            } else {
                // Each listBars list is one row. The y test sits inside the segment loop, so a
                // list with segments matches its row, while an empty list never matches but still
                // moves currenty down one row.
                for (final ArrayList<RTZ32_Distribution_Group_Segment> listSegments : diagram_Distribution.distribution.groups.get(i).listBars) {
                    for (final RTZ32_Distribution_Group_Segment segment : listSegments) {
                        final double y1 = currenty;
                        final double y2 = (currenty + dy);
                        if ((y >= y1) && (y < y2)) {
                            return group;
                        }
                    }
                    // The advance happens once per list, not once per segment.
                    currenty += dy;
                }
            }
        }
        // Also reached when the row under y belongs to an empty listBars list.
        return null;
    }

    /**
     * The hit box for a hidden marker is a square of half-side width = min(dx, dy) / 1.25, centred
     * on the corner paintHidden draws it from, (time * dx - 1, rowTop + dy / 4 - 1), in the first
     * row of the group's rows as paintBars lays them out. Example: dx 5 and dy 30 give width 4, so a marker at second 10 in the first
     * row is hit for x in [45, 53) and y in [2.5, 10.5).
     */
    public RTZ32_Distribution_Group_Hidden getCurrentHidden(final int x, final int y, final int numberBars) {
        final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);

        final double dy = (int) (getHeight() / (double) numberBars);
        // Pixels per second. Unlike dy, this value is not truncated.
        final double dx = getWidth() / (double) program.cycle;
        // Seleccionamos la barra sobre la que tenemos el mouse
        final double width = Math.min((dx / 1.25), (dy / 1.25));
        double currenty = 0;
        final int numberValidsGroups = configuration.getNumberValidGroups();
        for (int i = 0; i < numberValidsGroups; i++) {
            // All of group i's markers are tested against its first row only, because currenty
            // moves on only after all of them have been checked.
            for (final RTZ32_Distribution_Group_Hidden hidden : diagram_Distribution.distribution.groups.get(i).hiddens) {
                // width is half the side of the square box, the same d that paintHidden uses for
                // the marker's legs. The box therefore covers the drawn triangle, with extra room
                // to its right and below.
                final double x1 = hidden.time * dx - 1 - width;
                final double y1 = currenty + dy / 4d - 1 - width;
                final double x2 = hidden.time * dx - 1 + width;
                final double y2 = currenty + dy / 4d - 1 + width;
                if ((x >= x1) && (x < x2) && (y >= y1) && (y < y2)) {
                    return hidden;
                }
            }
            // Skips the group's full height: listBars.size() rows for type 20 and one row
            // otherwise. This matches paintHidden's advance, so a box stays on the row its marker
            // was drawn in.
            currenty += (configuration.groups[i].type == 20) ? dy * diagram_Distribution.distribution.groups.get(i).listBars.size() : dy;
        }
        // Returned when no marker box contains the point.
        return null;
    }

    /**
     * Returns the stored segment object from diagram_Distribution, so passing it to paintBars as
     * currentSegment lets paintBars find it by reference. The test uses the stored startTime and
     * endTime, not the shifted times paintBars draws around non-visible retractables. Example: dx
     * 5 and a segment [10, 20] match x in [50, 100).
     */
    public RTZ32_Distribution_Group_Segment getCurrentSegment(final int x,
                                                              final int y,
                                                              final int numberBars) {
        final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);

        // Uses the same time scale as paintBars, so a span tested here is the unshifted position
        // of the drawn bar.
        final double dx = getWidth() / (double) program.cycle;
        final double dy = (int) (getHeight() / (double) numberBars);
        // Seleccionamos la barra sobre la que tenemos el mouse
        double currenty = 0;
        final int numberValidsGroups = configuration.getNumberValidGroups();
        for (int i = 0; i < numberValidsGroups; i++) {
            final RTZ32_Configuration_Group group = configuration.groups[i];
            if (group.type != 20) {
                // The segments of one ordinary row are checked in list order, and the first
                // half-open box that holds the point wins.
                for (final RTZ32_Distribution_Group_Segment segment : diagram_Distribution.distribution.groups.get(i).segments) {
                    final double x1 = segment.startTime * dx;
                    final double y1 = currenty;
                    final double x2 = segment.endTime * dx;
                    final double y2 = (currenty + dy);
                    if ((x >= x1) && (x < x2) && (y >= y1) && (y < y2)) {
                        return segment;
                    }
                }
                // The advance comes after all of the row's segments, so every segment of the group
                // shares one row.
                currenty += dy;
            } else {
                // A type 20 group walks listBars one row per list. This is the layout paintBars
                // uses unless it synthesizes a single row from the retractables.
                for (final ArrayList<RTZ32_Distribution_Group_Segment> listSegments : diagram_Distribution.distribution.groups.get(i).listBars) {
                    for (final RTZ32_Distribution_Group_Segment segment : listSegments) {
                        final double x1 = segment.startTime * dx;
                        final double y1 = currenty;
                        final double x2 = segment.endTime * dx;
                        final double y2 = (currenty + dy);
                        if ((x >= x1) && (x < x2) && (y >= y1) && (y < y2)) {
                            return segment;
                        }
                    }
                    currenty += dy;
                }
            }
        }
        // Returned when no segment span contains the point, including the gaps between segments.
        return null;
    }

    /**
     * Edits are made on the objects returned by Serialization.clone, not on the segments read from
     * diagram_Distribution; the clone of currentSegment is the one drawn highlighted. Any exception
     * stops the paint part way through and is only printed.
     */
    public void paintBars(final Graphics2D g2, int numberBars, final RTZ32_Distribution_Group_Segment currentSegment) {
        try {

            final int w = getWidth();
            final int h = getHeight();
            final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);
            // The caller's numberBars is replaced here, so rows always follow
            // Diagram_Distribution.getNumberBars. The hit tests and paintHidden use the value
            // passed to them instead.
            numberBars = Diagram_Distribution.getNumberBars(configuration);
            // This is only a default; drawBar sets its own colour and stroke for each segment.
            g2.setColor(FlatGUI.lookDesign.getColor("button.color.foreground"));
            // Whole-pixel row height, matching the hit tests so that a click lands in the row
            // drawn there.
            final double dy = (int) (h / (double) numberBars);
            // Pixels per second. It keeps its fraction so the cycle fills the full width. Example:
            // width 500 and cycle 120 give about 4.17.
            final double dx = (double) w / (double) program.cycle;
            double currenty = 0;
            final int numberValidsGroups = configuration.getNumberValidGroups();
            // Set when every non-empty retractable is hidden. The test reads only
            // program.trolley.retractables, so its outcome is the same for every type 20 group,
            // and once set, the retractable pass below leaves type 20 rows as built.
            boolean todasOcultas = false;
            // Hay que añadirle a los grupos asincronos los segmentos de las
            // articuladas no visibles
            List<List<RTZ32_Distribution_Group_Segment>> lsegments = new ArrayList<>();
            // The group of each row, and the clone of currentSegment
            List<RTZ32_Configuration_Group> lgroups = new ArrayList<>();
            // Stays null when currentSegment is not among the copied segments, such as when a type
            // 20 row is synthesized; then no bar is drawn highlighted.
            RTZ32_Distribution_Group_Segment current = null;
            // Builds one segment list per row: one for each ordinary group, and for a type 20
            // group either one synthesized list or one list per listBars entry. Later passes read
            // entry i together with lgroups.get(i).
            for (int i = 0; i < numberValidsGroups; i++) {
                final RTZ32_Configuration_Group group = configuration.groups[i];
                if (group.type != 20) {
                    final List<RTZ32_Distribution_Group_Segment> l = new ArrayList<>();
                    for (final RTZ32_Distribution_Group_Segment element : diagram_Distribution.distribution.groups.get(i).segments) {
                        final RTZ32_Distribution_Group_Segment segment = Serialization.clone(element);
                        // Compares by reference against the stored object, which is what
                        // getCurrentSegment returns. The copy is remembered so that the reshaped
                        // bar, not the stored one, is the one highlighted.
                        if (element == currentSegment) {
                            current = segment;
                        }
                        l.add(segment);
                    }
                    // lsegments and lgroups grow together, one entry each per row, which keeps
                    // index i meaning the same row in both.
                    lsegments.add(l);
                    lgroups.add(group);
                } else {
                    // numOcultas counts hidden non-empty retractables and numTotal counts all
                    // non-empty ones; empty retractables count toward neither.
                    int numOcultas = 0;
                    int numTotal = 0;
                    // The count runs over the whole retractables array, not only its leading
                    // entries.
                    for (int j = 0; j < program.trolley.retractables.length; j++) {
                        if (!program.trolley.retractables[j].visible && !program.trolley.retractables[j].isEmpty()) {
                            numOcultas++;
                        }
                        if (!program.trolley.retractables[j].isEmpty()) {
                            numTotal++;
                        }
                    }
                    // At least one non-empty retractable is required, so a trolley with none, or
                    // with only empty ones, takes the listBars branch below.
                    if (numOcultas == numTotal && numTotal > 0) {
                        todasOcultas = true;
                        final List<RTZ32_Distribution_Group_Segment> l = new ArrayList<>();
                        // colorOrder and impulseOrder number the synthesized segments 0, 1, 2 and
                        // so on, in the order they are added.
                        int colorOrder = 0;
                        int impulseOrder = 0;
                        // Fills the gaps between consecutive retractables with green (color 1)
                        // segments, numbering colorOrder and impulseOrder from 0. It reads
                        // retractables[0] through retractables[numOcultas - 1] in order, so the
                        // non-empty ones must come first, sorted by time. Example: cycle 100 with
                        // hidden retractables [10, 20] and [40, 50] gives [0, 10] and [20, 40],
                        // then [50, 100] after the loop. A single one, [10, 20], gives [0, 10] here.
                        if (numOcultas == 1) {
                            // With one hidden retractable the loop below does not run, since
                            // numOcultas - 1 is 0, so the leading gap is added here instead.
                            RTZ32_Distribution_Group_Segment segment = new RTZ32_Distribution_Group_Segment();
                            segment.color = 1;
                            segment.colorOrder = colorOrder++;
                            segment.impulseOrder = impulseOrder++;
                            segment.startTime = 0;
                            segment.endTime = program.trolley.retractables[0].startTime;
                            l.add(segment);
                        }
                        // For j 0, the leading gap [0, first start] is added before the gap to the
                        // next retractable; each later j adds only the gap after retractables[j].
                        // When the non-empty hidden retractables come first, the visible test is
                        // true for every j reached here.
                        for (int j = 0; j < numOcultas - 1; j++) {
                            if (!program.trolley.retractables[j].visible) {
                                // Primero ver si hay hueco a la izquierda
                                if (j == 0) {
                                    RTZ32_Distribution_Group_Segment segment = new RTZ32_Distribution_Group_Segment();
                                    segment.color = 1;
                                    segment.colorOrder = colorOrder++;
                                    segment.impulseOrder = impulseOrder++;
                                    segment.startTime = 0;
                                    segment.endTime = program.trolley.retractables[j].startTime;
                                    l.add(segment);
                                    // Si no salta el catch no me hace falta
                                    // comprobarlo
                                    RTZ32_Distribution_Group_Segment segment2 = new RTZ32_Distribution_Group_Segment();
                                    segment2.color = 1;
                                    segment2.colorOrder = colorOrder++;
                                    segment2.impulseOrder = impulseOrder++;
                                    segment2.startTime = program.trolley.retractables[j].endTime;
                                    // This reads retractables[j + 1]; the loop bound numOcultas -
                                    // 1 keeps j + 1 among the hidden ones.
                                    segment2.endTime = program.trolley.retractables[j + 1].startTime;
                                    l.add(segment2);
                                } else {
                                    RTZ32_Distribution_Group_Segment segment2 = new RTZ32_Distribution_Group_Segment();
                                    segment2.color = 1;
                                    segment2.colorOrder = colorOrder++;
                                    segment2.impulseOrder = impulseOrder++;
                                    segment2.startTime = program.trolley.retractables[j].endTime;
                                    segment2.endTime = program.trolley.retractables[j + 1].startTime;
                                    l.add(segment2);
                                }
                            }
                        }
                        // Ahora vemos hasta el final
                        RTZ32_Distribution_Group_Segment segment = new RTZ32_Distribution_Group_Segment();
                        segment.color = 1;
                        segment.colorOrder = colorOrder++;
                        segment.impulseOrder = impulseOrder++;
                        // The trailing gap starts at the end of the last hidden retractable, index
                        // numOcultas - 1.
                        segment.startTime = program.trolley.retractables[numOcultas - 1].endTime;
                        // The last gap runs to program.cycle, the right edge of the panel.
                        segment.endTime = program.cycle;
                        l.add(segment);
                        // The whole type 20 group becomes this single row, however many lists its
                        // listBars holds.
                        lsegments.add(l);
                        lgroups.add(group);
                    } else {
                        // Otherwise each listBars list is copied as its own row, the same layout
                        // getCurrentGroup and getCurrentSegment walk.
                        for (final ArrayList<RTZ32_Distribution_Group_Segment> listSegments : diagram_Distribution.distribution.groups.get(i).listBars) {
                            final List<RTZ32_Distribution_Group_Segment> l = new ArrayList<>();
                            for (final RTZ32_Distribution_Group_Segment element : listSegments) {
                                final RTZ32_Distribution_Group_Segment segment = Serialization.clone(element);
                                if (element == currentSegment) {
                                    current = segment;
                                }
                                l.add(segment);
                            }
                            lsegments.add(l);
                            lgroups.add(group);
                        }
                    }
                }
            }
            // Ahora vemos los retractiles no visibles y añadimos lo necesario
            // para cada segmento
            for (int j = 0; j < program.trolley.retractables.length; j++) {
                if (!program.trolley.retractables[j].visible) {
                    // Takes a snapshot of every row before this pass. The overlap tests read
                    // unchanged times from the snapshot, while the edits go to lsegments, whose
                    // positions shift as new pieces are inserted.
                    List<List<RTZ32_Distribution_Group_Segment>> lsegmentsAux = new ArrayList<>();
                    // Clonamos las array de segmentos para localizar en que
                    // segundo se da el inicio y final, para cada uno
                    for (int i = 0; i < lsegments.size(); i++) {
                        final List<RTZ32_Distribution_Group_Segment> l = new ArrayList<>();
                        for (final RTZ32_Distribution_Group_Segment element : lsegments.get(i)) {
                            final RTZ32_Distribution_Group_Segment segment = Serialization.clone(element);
                            l.add(segment);
                        }
                        lsegmentsAux.add(l);
                    }
                    // Rows are handled independently; lgroups.get(i) gives the group whose type
                    // decides which rule set applies.
                    for (int i = 0; i < lsegments.size(); i++) {
                        final RTZ32_Configuration_Group group = lgroups.get(i);
                        if (group.type != 20) {
                            // Se añade un segmento nuevo entre el inicio y
                            // el
                            // final
                            int indexSegments = 0;
                            // indexSegments is the position in lsegments.get(i) of the copy of
                            // snapshot entry k. It moves one step per snapshot entry and one more
                            // after each insertion, so it skips inserted pieces. Example: snapshot
                            // [A, B] with A split leaves [A, A2, B]; after k 0 the index is 2,
                            // which points at B.
                            for (int k = 0; k < lsegmentsAux.get(i).size(); k++) {
                                final RTZ32_Distribution_Group_Segment segment = lsegmentsAux.get(i).get(k);
                                // Si el segmento se da en la misma posición del retractil
                                // lo incluimos en el rango
                                if ((segment.startTime <= program.trolley.retractables[j].endTime) && (segment.endTime >= program.trolley.retractables[j].startTime)) {

                                    // overlapStart and overlapEnd bound the overlap of the segment and the
                                    // retractable. The test above is closed, so a segment that
                                    // only touches the retractable gives overlapStart == overlapEnd. Example: segment
                                    // [10, 20] and retractable [20, 30] give overlapStart = overlapEnd = 20.
                                    int overlapStart = Math.max(segment.startTime, program.trolley.retractables[j].startTime);
                                    int overlapEnd = Math.min(segment.endTime, program.trolley.retractables[j].endTime);
                                    // A positive-length overlap reshapes the segment so that no
                                    // bar is drawn inside the retractable; a zero-length overlap
                                    // only recolours it.
                                    if (overlapStart < overlapEnd) {
                                        // En el caso de que NO coincida el inicio o el final añadimos bien otro o sino lo cambiamos
                                        // caso en el que se de todo el rango
                                        if ((overlapStart == program.trolley.retractables[j].startTime) && (overlapEnd == program.trolley.retractables[j].endTime)) {
                                            // se divide en 2 y se pone espacio
                                            // en blanco en medio
                                            // Cambiamos el segmento que actualmente se esta leyendo
                                            RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                            // When the retractable lies wholly inside the segment,
                                            // the segment is cut in two around it. Example:
                                            // segment [10, 50] and retractable [20, 30] give [10,
                                            // 20] and a copy [30, 50], leaving [20, 30] empty.
                                            segmentclone.endTime = program.trolley.retractables[j].startTime;
                                            // El segmento que esta sin busicar
                                            // sera el nuevo
                                            RTZ32_Distribution_Group_Segment segmentnew = Serialization.clone(segmentclone);
                                            segmentnew.startTime = program.trolley.retractables[j].endTime;
                                            // This works out to the snapshot segment's own end
                                            // time, so the tail piece keeps its original end.
                                            segmentnew.endTime = program.trolley.retractables[j].endTime + (segment.endTime - program.trolley.retractables[j].endTime);
                                            lsegments.get(i).add(indexSegments + 1, segmentnew);
                                            // Steps past the inserted tail so that the next
                                            // snapshot entry lines up with its copy.
                                            indexSegments++;
                                        } else {
                                            // El otro caso es únicamente que de el inicio o el final
                                            RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                            // si un segmento es totalmente
                                            // el
                                            // mismo tamaño del retractil
                                            // sumamos eso
                                            if ((overlapStart == segmentclone.startTime) && (overlapEnd == segmentclone.endTime)) {
                                                // When the segment lies wholly inside the
                                                // retractable, it keeps its length and moves out
                                                // past it. Example: segment [22, 26] inside
                                                // retractable [20, 30], with no entry before it,
                                                // becomes [30, 34].
                                                if (indexSegments > 0) {
                                                    RTZ32_Distribution_Group_Segment segmentprevious = lsegments.get(i).get(indexSegments - 1);
                                                    // Comprobamos si podemos
                                                    // meterlo atras sino lo
                                                    // añadimos al final
                                                    if (segmentprevious.endTime <= program.trolley.retractables[j].startTime) {
                                                        // The length comes from the snapshot copy,
                                                        // segment.endTime - segment.startTime, so the moved
                                                        // segment keeps the length it had before this pass.
                                                        segmentclone.startTime = program.trolley.retractables[j].endTime;
                                                        segmentclone.endTime = program.trolley.retractables[j].endTime + (segment.endTime - segment.startTime);
                                                    } else {
                                                        // The previous entry already runs past the
                                                        // retractable's start, so the segment follows
                                                        // directly after it instead. Example: retractable
                                                        // [20, 30], segment [22, 26] and a previous entry
                                                        // ending at 32 give [32, 36].
                                                        segmentclone.startTime = segmentprevious.endTime;
                                                        segmentclone.endTime = segmentclone.startTime + (segment.endTime - segment.startTime);
                                                    }
                                                } else {
                                                    // The first entry of a row always moves to the
                                                    // retractable's end.
                                                    segmentclone.startTime = program.trolley.retractables[j].endTime;
                                                    segmentclone.endTime = program.trolley.retractables[j].endTime + (segment.endTime - segment.startTime);
                                                }
                                            } else {
                                                // When the segment starts before the retractable and
                                                // ends inside it, it is cut at overlapStart, the
                                                // retractable's start. The cut part, of length
                                                // segment end minus overlapStart, is reinserted
                                                // right after the retractable. Example: segment [10,
                                                // 25] and retractable [20, 30] give [10, 20] and
                                                // [30, 35].
                                                if (overlapEnd == segmentclone.endTime) {
                                                    // cambiamos el final por el inicio
                                                    segmentclone.endTime = overlapStart;
                                                    // Nos clonamos al segmento
                                                    // actual y el final se lo
                                                    // ponemos en el segmento
                                                    // que se quedo el
                                                    // segmento actual...
                                                    RTZ32_Distribution_Group_Segment segmentnew = Serialization.clone(segmentclone);
                                                    segmentnew.startTime = program.trolley.retractables[j].endTime;
                                                    segmentnew.endTime = program.trolley.retractables[j].endTime + (segment.endTime - overlapStart);
                                                    lsegments.get(i).add(indexSegments + 1, segmentnew);
                                                    indexSegments++;
                                                } else {
                                                    // When the segment starts inside the retractable and
                                                    // runs past it, its start is pulled back to where
                                                    // the previous entry ends, so it needs an entry
                                                    // before it in the row. Example: previous [10, 20],
                                                    // segment [25, 40] and retractable [20, 30] give
                                                    // [20, 40].
                                                    RTZ32_Distribution_Group_Segment segmentprevious = lsegments.get(i).get(indexSegments - 1);
                                                    segmentclone.startTime = segmentprevious.endTime;
                                                }
                                            }
                                        }

                                    } else {
                                        // Si el inicio y el final son iguales y el grupo es de tipo 30 o 40, lo ponemos con el color 3 para representar el corte
                                        if (overlapStart == overlapEnd) {
                                            // For segments and retractables whose start is not
                                            // after their end, the overlap test above makes
                                            // overlapStart at most overlapEnd, so this is the
                                            // touching case. Types 30 and 40 then turn the segment
                                            // red (color 3); other types keep their colour.
                                            if (group.type == 30 || group.type == 40) {
                                                RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                                segmentclone.color = 3;
                                            }
                                        }
                                    }
                                } else {
                                    // Tambien cambiamos el color en el caso de que haya un
                                    // corte, aunque no le afecte al programa
                                    if (group.type == 30 || group.type == 40) {
                                        // Si el segmento empieza donde acaba el retractil ponemos el segmento con el color 3
                                        if (segment.startTime == program.trolley.retractables[j].endTime) {
                                            // Reached only for types 30 and 40 when the segment
                                            // starts exactly where the retractable ends; the copy
                                            // turns red.
                                            RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                            segmentclone.color = 3;
                                        }
                                    }
                                }
                                // One step per snapshot entry keeps indexSegments on the copy of
                                // entry k.
                                indexSegments++;
                            }
                        } else {
                            // En el caso de que sea asincrono añadimos el
                            // segmentos y a ver si lo añadimos
                            // correctamente o no
                            if (!todasOcultas) {
                                // Type 20 rows get the same cut, move and reinsert rules as
                                // ordinary rows, but every copy touched and every new piece is
                                // forced to plain green (color 1).
                                int indexSegments = 0;
                                for (int k = 0; k < lsegmentsAux.get(i).size(); k++) {
                                    final RTZ32_Distribution_Group_Segment segment = lsegmentsAux.get(i).get(k);
                                    // Nos quedamos con el valor más alto de los
                                    // inicios
                                    // y con más bajo de los finales
                                    if ((segment.startTime <= program.trolley.retractables[j].endTime) && (segment.endTime >= program.trolley.retractables[j].startTime)) {

                                        // Computed from the snapshot entry, as in the ordinary
                                        // branch.
                                        int overlapStart = Math.max(segment.startTime, program.trolley.retractables[j].startTime);
                                        int overlapEnd = Math.min(segment.endTime, program.trolley.retractables[j].endTime);

                                        if (overlapStart < overlapEnd) {
                                            // En el caso de que NO coincida
                                            // el
                                            // inicio o el final añadimos bien
                                            // otro o sino lo cambiamos

                                            if ((overlapStart == program.trolley.retractables[j].startTime) && (overlapEnd == program.trolley.retractables[j].endTime)) {
                                                // se divide en 2 y se pone
                                                // espacio en blanco en medio

                                                // Cambiamos el segmento que
                                                // actualmente se esta leyendo
                                                RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                                // The head is cut at the retractable's start and
                                                // turned green; the tail copy below is also green.
                                                segmentclone.endTime = program.trolley.retractables[j].startTime;
                                                segmentclone.color = 1;

                                                // El segmento que esta sin busicar sera el nuevo
                                                RTZ32_Distribution_Group_Segment segmentnew = Serialization.clone(segmentclone);
                                                segmentnew.startTime = program.trolley.retractables[j].endTime;
                                                segmentnew.endTime = program.trolley.retractables[j].endTime + (segment.endTime - program.trolley.retractables[j].endTime);
                                                segmentnew.color = 1;
                                                lsegments.get(i).add(indexSegments + 1, segmentnew);
                                                indexSegments++;
                                            } else {
                                                // El otro caso es unicamente
                                                // que
                                                // de el inicio o el final
                                                RTZ32_Distribution_Group_Segment segmentclone = lsegments.get(i).get(indexSegments);
                                                // si un segmento es
                                                // totalmente
                                                // el
                                                // mismo tamaño del retractil
                                                // sumamos eso
                                                if ((overlapStart == segmentclone.startTime) && (overlapEnd == segmentclone.endTime)) {
                                                    // When the segment lies inside the retractable, it
                                                    // moves after it with its snapshot length, as for
                                                    // ordinary rows, and turns green.
                                                    if (indexSegments > 0) {
                                                        RTZ32_Distribution_Group_Segment segmentprevious = lsegments.get(i).get(indexSegments - 1);
                                                        // Comprobamos si
                                                        // podemos
                                                        // meterlo
                                                        // atras
                                                        // sino lo añadimos al
                                                        // final
                                                        if (segmentprevious.endTime <= program.trolley.retractables[j].startTime) {
                                                            segmentclone.startTime = program.trolley.retractables[j].endTime;
                                                            segmentclone.endTime = program.trolley.retractables[j].endTime + (segment.endTime - segment.startTime);
                                                            segmentclone.color = 1;
                                                        } else {
                                                            segmentclone.startTime = segmentprevious.endTime;
                                                            segmentclone.endTime = segmentclone.startTime + (segment.endTime - segment.startTime);

                                                            segmentclone.color = 1;
                                                        }
                                                    } else {
                                                        segmentclone.startTime = program.trolley.retractables[j].endTime;
                                                        segmentclone.endTime = program.trolley.retractables[j].endTime + (segment.endTime - segment.startTime);
                                                        segmentclone.color = 1;
                                                    }
                                                } else {
                                                    if (overlapEnd == segmentclone.endTime) {
                                                        // cambiamos el final por
                                                        // el
                                                        // inicio
                                                        segmentclone.endTime = overlapStart;
                                                        // This is the same cut-and-reinsert as the ordinary
                                                        // branch, with both pieces green.
                                                        segmentclone.color = 1;

                                                        // Nos clonamos al segmento
                                                        // actual y el final se lo
                                                        // ponemos en el segmento
                                                        // que se quedo el
                                                        // segmento actual...
                                                        RTZ32_Distribution_Group_Segment segmentnew = Serialization.clone(segmentclone);
                                                        segmentnew.startTime = program.trolley.retractables[j].endTime;
                                                        segmentnew.endTime = program.trolley.retractables[j].endTime + (segment.endTime - overlapStart);
                                                        segmentnew.color = 1;
                                                        lsegments.get(i).add(indexSegments + 1, segmentnew);
                                                        indexSegments++;
                                                    } else {
                                                        RTZ32_Distribution_Group_Segment segmentprevious = lsegments.get(i).get(indexSegments - 1);
                                                        segmentclone.startTime = segmentprevious.endTime;
                                                        segmentclone.color = 1;
                                                    }
                                                }

                                            }
                                        } else {
                                            // In the touching case, a dashed green segment (color
                                            // 4) becomes plain green unless the next snapshot
                                            // entry is red (color 3). The last segment of the row
                                            // has no next entry and keeps color 4.
                                            if (overlapStart == overlapEnd) {
                                                if (segment.color != 3 && segment.color == 4) {

                                                }
                                                if (segment.color == 4 && k + 1 < lsegmentsAux.get(i).size()) {
                                                    RTZ32_Distribution_Group_Segment segmentnext = lsegmentsAux.get(i).get(k + 1);

                                                    // Si el siguiente tiene el color 3 se deja como estaba
                                                    if (segmentnext.color != 3) {
                                                        // Changes the copy in lsegments, not the snapshot,
                                                        // so the test on the following entry still reads
                                                        // original colours.
                                                        lsegments.get(i).get(indexSegments).color = 1;
                                                    }
                                                }

                                            }
                                        }
                                    } else {
                                        // si no coincide se debe cambiar el segmento si tiene el color verde rayado para
                                        // que deje de aparecer y ponerlo de color verde para que no le afecte
                                        // al programa
                                        // si ese segmento tiene el color verde rayado se le pone de color verde
                                        if (segment.color == 4) {
                                            // Without any overlap the same rule applies: color 4
                                            // becomes 1 unless the next entry is red, and the
                                            // row's last entry is left as it is.
                                            if (k + 1 < lsegmentsAux.get(i).size()) {

                                                RTZ32_Distribution_Group_Segment segmentnext = lsegmentsAux.get(i).get(k + 1);

                                                // Ver el siguiente y si es de color rojo dejarlo como estaba...
                                                if (segmentnext.color != 3) {
                                                    lsegments.get(i).get(indexSegments).color = 1;
                                                }
                                            }
                                        }
                                    }
                                    // This is the same alignment step as in the ordinary branch.
                                    indexSegments++;
                                }
                            }
                        }
                    }
                }
            }
            // Recorremos todos los segmentos y vemos aquellos que pueden
            // llegar a distintos retractiles y coinciden en tiempo, para unirlos
            // y que no aparezca el corte aparte...

            for (int i = 0; i < lsegments.size(); i++) {
                final List<RTZ32_Distribution_Group_Segment> lsegment = lsegments.get(i);
                final RTZ32_Configuration_Group group = lgroups.get(i);
                if (group.type != 20) {
                    for (final RTZ32_Distribution_Group_Segment segment : lsegment) {

                        // Times in seconds are scaled by dx, and only the copy of currentSegment
                        // is drawn highlighted.
                        drawBar(segment.startTime * dx, currenty, segment.endTime * dx, currenty + dy, segment.color, g2, segment == current);
                    }
                } else {

                    // Merges green runs. A color 1 segment that starts at or before the end of the
                    // green segment it is compared with extends that segment and is dropped. index
                    // keeps the segment that absorbed the last merge, so a chain collapses into
                    // its first member; a segment left unmerged ends the chain. Example: [0, 10],
                    // [10, 20], [15, 30] become [0, 30].
                    List<RTZ32_Distribution_Group_Segment> lremove = new ArrayList<>();
                    int index = -1;
                    for (int j = 0; j < lsegment.size(); j++) {
                        final RTZ32_Distribution_Group_Segment segment = lsegment.get(j);

                        // The first entry is never compared or recoloured; it can only absorb
                        // later green segments.
                        if (j > 0) {
                            // Hay que añadir la comprobación de todo el grupo y no solo del anterior...
                            if (segment.color == 1) {
                                // pos is the absorbing segment while a chain is running, and
                                // otherwise the entry just before j.
                                int pos = j - 1;
                                if (index >= 0) {
                                    pos = index;
                                }
                                RTZ32_Distribution_Group_Segment segmentPrevious = lsegment.get(pos);
                                if (segmentPrevious.color == 1) {
                                    if (segment.startTime <= segmentPrevious.endTime) {
                                        segmentPrevious.endTime = segment.endTime;
                                        // Hay que hacer todos de una vez al salir de bucle internp
                                        lremove.add(segment);
                                        index = pos;
                                    }
                                }
                            } else if (segment.color == 4) {
                                // A dashed green segment (color 4) becomes plain green unless the
                                // following entry is red (color 3); the last entry keeps its
                                // colour.
                                if (j + 1 < lsegment.size()) {

                                    RTZ32_Distribution_Group_Segment segmentnext = lsegment.get(j + 1);

                                    // Ver si el siguiente es rojo, o sino que lo deje como estaba
                                    if (segmentnext.color != 3) {
                                        segment.color = 1;
                                    }
                                }

                            }
                            // A segment that was not absorbed ends any chain, so the next green
                            // entry is compared with it rather than with the earlier absorber.
                            if (!lremove.contains(segment)) {
                                index = -1;
                            }
                        }
                    }
                    if (lremove.size() > 0) {
                        // Removal waits until after the scan, because removing during it would
                        // shift the positions that j, pos and index refer to.
                        lsegment.removeAll(lremove);
                    }

                    // Ya solo queda pintar los segmentos
                    for (int j = 0; j < lsegment.size(); j++) {
                        final RTZ32_Distribution_Group_Segment segment = lsegment.get(j);
                        drawBar(segment.startTime * dx, currenty, segment.endTime * dx, currenty + dy, segment.color, g2, segment == current);
                    }
                }
                // The label font is left set on g2 when paintBars returns; paintHidden sets its
                // own.
                g2.setFont(FlatGUI.lookDesign.getFont("label.font").deriveFont(Font.BOLD | Font.ITALIC).deriveFont(12f));
                // Advances one row per lsegments entry, whether or not the entry held segments.
                currenty += dy;
            }
        } catch (final Exception e) {
            // Any exception, such as an index outside the retractables array, stops painting at
            // that point; rows already drawn remain on g2.
            e.printStackTrace();
        }
    }

    /**
     * Draws a blue corner marker at each hidden's second, and passes hidden.colorOrder as label
     * text for the cell [time, time + 1) of its group's first row (a type 20 group has one row per
     * listBars list). Markers within a non-visible retractable are not drawn. Exceptions are
     * dropped silently.
     */
    public void paintHidden(final Graphics2D g2, final int numberBars, final RTZ32_Distribution_Group_Hidden currentHidden) {
        try {
            final int w = getWidth();
            final int h = getHeight();
            g2.setColor(FlatGUI.lookDesign.getColor("button.color.foreground"));
            final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);

            // Row height and time scale are computed exactly as in getCurrentHidden, which keeps
            // that method's hit box on the marker.
            final double dy = (int) (h / (double) numberBars);
            final double dx = (double) w / (double) program.cycle;
            // Leg length of the marker triangle: the smaller of one second's width and one row's
            // height, divided by 1.25. Example: dx 5 and dy 30 give 4.
            final double d = Math.min((dx / 1.25), (dy / 1.25));
            GeneralPath arrow1 = null;
            // A right triangle with its right angle at the origin and legs running up and to the
            // left, so after translating, the marker sits above and left of (tx, ty).
            double[] xPoints = {0, 0, -d, 0};
            double[] yPoints = {0, -d, 0, 0};
            arrow1 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints.length);
            arrow1.moveTo(xPoints[0], yPoints[0]);
            for (int i = 1; i < xPoints.length; i++) {
                arrow1.lineTo(xPoints[i], yPoints[i]);
            }
            arrow1.closePath();
            GeneralPath arrow2 = null;
            // The same triangle at 1.5 times the size, used for currentHidden.
            double[] xPoints1 = {0, 0, -(d * 1.5), 0};
            double[] yPoints1 = {0, -(d * 1.5), 0, 0};
            arrow2 = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPoints1.length);
            arrow2.moveTo(xPoints1[0], yPoints1[0]);
            for (int i = 1; i < xPoints1.length; i++) {
                arrow2.lineTo(xPoints1[i], yPoints1[i]);
            }
            arrow2.closePath();

            // Bold 12.5 font, used by drawHidden for the colorOrder labels.
            g2.setFont(FlatGUI.lookDesign.getFont("label.font").deriveFont(Font.BOLD).deriveFont(12.5f));

            // Two-pixel stroke for the diagonal tick drawn with a marker.
            g2.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
            double currenty = 0;
            final int numberValidsGroups = configuration.getNumberValidGroups();
            for (int i = 0; i < numberValidsGroups; i++) {
                for (final RTZ32_Distribution_Group_Hidden hidden : diagram_Distribution.distribution.groups.get(i).hiddens) {
                    // pintar starts true and is cleared when the marker's second falls inside any
                    // non-visible retractable.
                    boolean pintar = true;
                    for (int j = 0; j < program.trolley.retractables.length; j++) {
                        // The range is closed: a marker exactly at a retractable's start or end
                        // second counts as inside it.
                        if (program.trolley.retractables[j].startTime <= hidden.time && hidden.time <= program.trolley.retractables[j].endTime) {
                            if (program.trolley.retractables[j].visible == false) {
                                pintar = false;
                            }
                        }
                    }
                    if (pintar) {
                        // The corner sits one pixel left of the second's left edge and a quarter
                        // row below the row top, minus one. Example: dx 5, dy 30 and time 10 in
                        // the first row give (49, 6.5).
                        final double tx = hidden.time * dx - 1;
                        final double ty = currenty + dy / 4d - 1;

                        g2.setColor(Color.blue);

                        // Translating lets both shapes be built once around the origin; the
                        // matching translate back restores g2 for the label and the next marker.
                        g2.translate(tx, ty);
                        if (hidden != currentHidden) {
                            g2.fill(arrow1);
                            // The tick runs from near the right angle up and to the left, to (-d,
                            // -d), extending past the triangle's long edge.
                            g2.draw(new Line2D.Double(-1, -1, -d, -d));
                        } else {
                            g2.fill(arrow2);
                            g2.draw(new Line2D.Double(-1, -1, -(d * 1.5), -(d * 1.5)));
                        }

                        g2.translate(-tx, -ty);

                        // The label box covers one second, starting at the marker's time, and one
                        // full row height.
                        drawHidden(hidden.time * dx, currenty, (hidden.time + 1) * dx, currenty + dy, hidden.colorOrder, g2);
                    }
                }
                // Same advance as getCurrentHidden, so markers and their hit boxes stay on the
                // same row.
                currenty += (configuration.groups[i].type == 20) ? dy * diagram_Distribution.distribution.groups.get(i).listBars.size() : dy;
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Draws a blue vertical cursor at currentSecond, with its number in a small white box.
     */
    public void paintFocus(final Graphics2D g2, final int numberBars, final int currentSecond) {
        try {
            final int w = getWidth();
            final int h = getHeight();
            final RTZ32_Configuration_Program program = configuration.getProgram(programNumber);

            final double dy = (int) (h / (double) numberBars);
            final double dx = (double) w / (double) program.cycle;

            // A second of 0 or less draws nothing.
            if (currentSecond > 0) {
                // The label font is two points smaller than the theme's label font.
                g2.setFont(FlatGUI.lookDesign.getFont("label.font").deriveFont(FlatGUI.lookDesign.getFont("label.font").getSize() - 2f));
                g2.setStroke(new BasicStroke(1));
                g2.setColor(Color.blue);
                // The line runs from y 0 to twice the panel height, past the bottom of the rows.
                g2.draw(new Line2D.Double(currentSecond * dx, 0, currentSecond * dx, getHeight() * 2));
                // A 20 by 17 box centred on the cursor, running from 20 to 3 pixels above y 0 in
                // the caller's coordinates.
                final Rectangle2D rectangle2D = new Rectangle2D.Double(currentSecond * dx - 10, -20, 20, 17);
                // White fill, then an outline in a darker shade of the theme's label background,
                // then the blue number over both.
                g2.setColor(Color.white);

                g2.fill(rectangle2D);
                g2.setColor(FlatGUI.lookDesign.getColor("label.color.background").darker());
                g2.draw(rectangle2D);
                g2.setColor(Color.blue);
                // The number is centred on the cursor x at the box's top edge through
                // Diagram_Distribution.drawCenteredString.
                Diagram_Distribution.drawCenteredString(g2, "" + currentSecond, currentSecond * dx, -20);
            }

        } catch (final Exception e) {
        }
    }

    /**
     * Dash pattern of 1.5-pixel dashes and gaps, used for the fast-dashed strokes in drawBar.
     */
    private static final float[] dashFast = {1.5f, 1.5f};
    /**
     * Dash pattern of 2.25-pixel dashes and gaps, used for the slow-dashed strokes.
     */
    private static final float[] dashSlow = {2.25f, 2.25f};
    private static final float[] dashDouble = {4f, 2f, 8f, 2f};

    /**
     * Draws one segment as a horizontal band, centred in its row and chosen by colour code, then
     * an outline box. x1 and x2 are pixel positions, and y1 and y2 are the row's top and bottom.
     */
    private void drawBar(final double x1, final double y1, final double x2, final double y2, final int color, final Graphics2D g2, final boolean current) {
        try {
            // Vertical middle of the row; every band and the outline are placed relative to it.
            final double centery = (y1 + (y2 - y1) / 2d);

            // Full band thickness, capped at 18 pixels. height2 always works out to half of it, so
            // a two-colour code's two half bands fill the same thickness. Example: a 30-pixel row
            // gives 15 and 7.5.
            final float height1 = (float) Math.min(18, (y2 - y1) / 2d);
            final float height2 = (float) Math.min(9, (y2 - y1) / 4d);

            Color colorA = null;
            Color colorB = null;
            Stroke strokeA = null;
            Stroke strokeB = null;

            // CAP_BUTT keeps each line's ends at x1 and x2, so a bar covers exactly its time span;
            // the stroke width is the band thickness.
            final Stroke strokeNone1 = new BasicStroke(height1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            final Stroke strokeFast1 = new BasicStroke(height1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dashFast, 0.0f);
            final Stroke strokeSlow1 = new BasicStroke(height1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dashSlow, 0.0f);

            final Stroke strokeNone2 = new BasicStroke(height2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            final Stroke strokeFast2 = new BasicStroke(height2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dashFast, 0.0f);
            final Stroke strokeSlow2 = new BasicStroke(height2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, dashSlow, 0.0f);

            // Codes that set only colorA draw one full-thickness band. Codes that also set colorB
            // split the band, with colorA above and colorB below. paintBars writes codes 1 and 3
            // itself and turns 4 into 1.
            switch (color) {
                case 0: {
                    colorA = Color.lightGray;
                    strokeA = strokeNone1;
                    break;
                }
                case 1: {
                    colorA = Color.green;
                    strokeA = strokeNone1;
                    break;
                }
                case 2: {
                    colorA = Color.yellow;
                    strokeA = strokeNone1;
                    break;
                }
                case 3: {
                    colorA = Color.red;
                    strokeA = strokeNone1;
                    break;
                }
                case 4: {
                    colorA = Color.green;
                    strokeA = strokeFast1;
                    break;
                }
                case 5: {
                    colorA = Color.yellow;
                    strokeA = strokeNone2;
                    colorB = Color.white;
                    strokeB = strokeNone2;
                    break;
                }
                case 6: {
                    colorA = Color.red;
                    strokeA = strokeSlow1;
                    break;
                }
                case 7: {
                    colorA = Color.green;
                    strokeA = strokeFast2;
                    colorB = Color.yellow;
                    strokeB = strokeSlow2;
                    break;
                }
                case 8: {
                    colorA = Color.red;
                    strokeA = strokeFast2;
                    colorB = Color.yellow;
                    strokeB = strokeSlow2;
                    break;
                }
                case 9: {
                    colorA = Color.green;
                    strokeA = strokeNone2;
                    colorB = Color.yellow;
                    strokeB = strokeSlow2;
                    break;
                }
                case 10: {
                    colorA = Color.red;
                    strokeA = strokeNone2;
                    colorB = Color.blue;
                    strokeB = strokeSlow2;
                    break;
                }
                case 11: {
                    colorA = Color.yellow;
                    strokeA = strokeSlow2;
                    colorB = Color.green;
                    strokeB = strokeSlow2;
                    break;
                }
                case 12: {
                    colorA = Color.yellow;
                    strokeA = strokeSlow2;
                    colorB = Color.red;
                    strokeB = strokeSlow2;
                    break;
                }
                case 13: {
                    colorA = Color.red;
                    strokeA = strokeFast2;
                    colorB = Color.green;
                    strokeB = strokeFast2;
                    break;
                }
                case 14: {
                    colorA = Color.red;
                    strokeA = strokeNone2;
                    colorB = Color.blue;
                    strokeB = strokeNone2;
                    break;
                }
                case 15: {
                    colorA = Color.green;
                    strokeA = strokeFast1;
                    break;
                }
                case 16: {
                    colorA = Color.green;
                    strokeA = strokeNone2;
                    colorB = Color.yellow;
                    strokeB = strokeNone2;
                    break;
                }
                case 17: {
                    colorA = Color.green;
                    strokeA = strokeNone2;
                    colorB = Color.red;
                    strokeB = strokeNone2;
                    break;
                }

                // Codes 18 and 23 set no colour, so only the outline box is drawn.
                case 18:
                case 23: {
                    break;
                }

                case 20: {
                    colorA = Color.green.darker();
                    strokeA = strokeNone1;
                    break;
                }
                case 21: {
                    colorA = Color.green.darker();
                    strokeA = strokeSlow1;
                    break;
                }
                case 22: {
                    colorA = Color.green.darker();
                    strokeA = strokeFast1;
                    break;
                }
                case 31: {
                    colorA = Color.yellow.darker();
                    strokeA = strokeSlow1;
                    break;
                }
                case 47: {
                    colorA = Color.yellow.darker();
                    strokeA = strokeNone1;
                    break;
                }

                case 63: {
                    colorA = Color.red.darker();
                    strokeA = strokeNone1;
                    break;
                }

                case 79: {
                    colorA = Color.darkGray;
                    strokeA = strokeNone1;
                    break;
                }
                // Any code not listed draws one full magenta band.
                default:
                    colorA = Color.magenta;
                    strokeA = strokeNone1;
                    break;
            }
            // Limpiamos si hay distintos tipos de línea
            if (strokeA == strokeSlow1 || strokeA == strokeFast1 || strokeB == strokeSlow1 || strokeB == strokeFast1 || strokeA == strokeSlow2 || strokeA == strokeFast2 || strokeB == strokeSlow2 || strokeB == strokeFast2) {
                // When either half uses a dashed stroke, a white band of full thickness is filled
                // first, so the gaps between dashes show white rather than whatever lies beneath.
                g2.setStroke(strokeNone1);
                g2.setColor(Color.white);
                g2.fill(new Rectangle2D.Double(x1, centery - height1 / 2f, x2 - x1, height1));
            }
            // A single band is drawn along the centre line at full thickness.
            if (colorA != null && colorB == null) {
                g2.setColor(colorA);
                g2.setStroke(strokeA);
                g2.draw(new Line2D.Double(x1, centery, x2, centery));
            } else if (colorA != null && colorB != null) {
                g2.setColor(colorA);
                g2.setStroke(strokeA);
                g2.draw(new Line2D.Double(x1, centery - height2 / 2f, x2, centery - height2 / 2f));
                g2.setColor(colorB);
                g2.setStroke(strokeB);
                g2.draw(new Line2D.Double(x1, centery + height2 / 2f, x2, centery + height2 / 2f));
            }
            // The selected segment gets a thicker blue outline; the others get a 1-pixel outline
            // in a darker shade of the theme's label background.
            if (current) {
                g2.setStroke(new BasicStroke(1.25f));
                g2.setColor(Color.blue);
            } else {
                g2.setStroke(new BasicStroke(1f));
                g2.setColor(FlatGUI.lookDesign.getColor("label.color.background").darker());
            }
            // The outline runs from centery - height2 to centery + height2, the same span of
            // height1 that the band fills.
            g2.draw(new Rectangle2D.Double(x1, centery - height2, x2 - x1, height2 * 2f));
        } catch (final Exception e) {
        }
        // The stroke is reset outside the try, so g2 is left with a 1-pixel stroke even after an
        // exception.
        g2.setStroke(new BasicStroke(1));
    }

    /**
     * Writes text left-aligned in the given box in blue, using the font already set on g2.
     */
    private void drawHidden(final double x1, final double y1, final double x2, final double y2, final String text,
                            final Graphics2D g2) {
        try {
            g2.setColor(Color.blue);
            // Delegates placement to Diagram_Distribution.drawLeftString. Java string
            // concatenation turns a null text into "null" rather than failing.
            Diagram_Distribution.drawLeftString(g2, "" + text, new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1),
                    g2.getFont());
        } catch (final Exception e) {
        }
        // Resets the stroke to 1 pixel on return, even after an exception, as drawBar does.
        g2.setStroke(new BasicStroke(1));
    }

}
