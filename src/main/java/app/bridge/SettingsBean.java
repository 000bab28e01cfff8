/*
 * Holds the four DropCapSettings values: each setter stores its argument unchanged and the
 * matching getter returns it. There is no validation, so unset fields read as 0, 0.0f or null.
 */
package app.bridge;

import app.service.doc.DropCapSettings;

public class SettingsBean implements DropCapSettings {
    private int count;
    private int index;
    private String label;
    private float scale;

    @Override
    public String getLabel() {
        return this.label;
    }
    @Override
    public void setLabel(String a) {
        this.label = a;
    }
    @Override
    public int getIndex() {
        return this.index;
    }
    @Override
    public void setIndex(int a) {
        this.index = a;
    }
    @Override
    public int getCount() {
        return this.count;
    }
    @Override
    public void setCount(int a) {
        this.count = a;
    }
    @Override
    public float getScale() {
        return this.scale;
    }
    @Override
    public void setScale(float a) {
        this.scale = a;
    }
}
