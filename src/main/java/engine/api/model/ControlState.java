package engine.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom mailing labels the user has defined, in the order they were added; each label is an
 * {@link AllChartsPanel} that knows its place in the list.
 */
public class ControlState {

    private final List<AllChartsPanel> labels = new ArrayList<AllChartsPanel>();

    /**
     * Adds a label of that name at the end of the list.
     *
     * @param dotMatrix whether the label is meant for a dot-matrix printer
     * @return the new label
     */
    public AllChartsPanel add(String name, boolean dotMatrix) {
        AllChartsPanel label = new AllChartsPanel(this, name, dotMatrix);
        labels.add(label);
        return label;
    }

    public int getCount() {
        return labels.size();
    }

    /**
     * @param index from 0
     * @return the label at index, or null when index is out of range
     */
    public AllChartsPanel getItem(int index) {
        return index >= 0 && index < labels.size() ? labels.get(index) : null;
    }

    int indexOf(AllChartsPanel label) {
        return labels.indexOf(label);
    }

    void remove(AllChartsPanel label) {
        labels.remove(label);
    }
}
