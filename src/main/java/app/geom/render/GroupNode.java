/*
 * Extends LayoutNode with size limits, a grouped flag and list-based item handling: items come in
 * and go out as raw java.util.List values, can be inserted between or after nodes, filtered, or
 * found as an ItemNode by their data. Range methods take a DocumentModel and long start and end
 * offsets.
 */
package app.geom.render;

import app.doc.model.DocumentModel;
import emo.doors.DoorData;

import java.util.List;

public interface GroupNode extends LayoutNode {
    float getMinWidth();

    float getMinHeight();

    float getMaxWidth();

    float getMaxHeight();

    boolean isGrouped();

    float getSpacingFor(byte side);

    boolean containsRange(DocumentModel model, long start, long end);

    void update();

    void setGrouped(boolean grouped);

    long collectRange(DocumentModel model, long start, long end, List items);

    void setItems(List items);

    void insertBetween(LayoutNode before, LayoutNode after, List items);

    void insertAfter(DocumentModel model, LayoutNode node, List items);

    void removeNode(LayoutNode node);

    void appendItems(List items);

    void removeItems(List items);

    List filterItems(List items);

    ItemNode findItem(Object data);

    boolean isEmptyGroup();

    List collectItems(DocumentModel model, DoorData data);
}
