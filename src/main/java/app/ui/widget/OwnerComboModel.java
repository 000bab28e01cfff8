/*
 * Size and elements are read from the owner's columnNames array on every call, so replacing that
 * array changes the list without rebuilding the model.
 */
package app.ui.widget;

import javax.swing.DefaultComboBoxModel;

/**
 * Simple Model without events
 */

class OwnerComboModel extends DefaultComboBoxModel {

    private PaintOwner owner;

    OwnerComboModel(PaintOwner owner) {
        this.owner = owner;
    }

    @Override
    public int getSize() {
        return owner.columnNames.length;
    }

    @Override
    public Object getElementAt(int index) {
        return owner.columnNames[index];
    }

}
