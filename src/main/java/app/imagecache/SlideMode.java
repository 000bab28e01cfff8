/*
 * Keeps two float arrays taken from an owner model and writes every change back to it. Kind 0 uses
 * color stops and positions, kind 1 weights and angles. Any other nonzero kind starts with null
 * arrays but writes through the weights and angles setters. Each mutator changes the local array,
 * marks the owner suspended in most paths, and then passes the whole array to the owner's matching
 * setter.
 */
package app.imagecache;

public final class SlideMode {
    /**
     * Selects the owner getters and setters used for both arrays; it is fixed at construction.
     */
    int kind;
    float[] xValues;
    float[] yValues;
    private DocumentModel owner;

    public SlideMode(DocumentModel owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        if (kind == 0) {
            xValues = owner.getColorStops();
            yValues = owner.getPositions();
        } else if (kind == 1) {
            xValues = owner.getWeights();
            yValues = owner.getAngles();
        }
    }

    public void setOwner(DocumentModel owner) {
        this.owner = owner;
    }

    /**
     * Marks the owner suspended after a change to existing values.
     */
    private void modify() {
        owner.setSuspended(true);
    }

    public void setXValues(float[] xVal) {
        xValues = xVal;
        if (kind == 0) {
            owner.setColorStops(xVal);
        } else {
            owner.setWeights(xVal);
        }
    }

    public void setYValues(float[] yVal) {
        yValues = yVal;
        if (kind == 0) {
            owner.setPositions(yVal);
        } else {
            owner.setAngles(yVal);
        }
    }

    /**
     * Grows the array by one and copies the old values; for example [1, 2] plus 3 becomes [1, 2,
     * 3]. A null array becomes a one-element array, and only the growing branch calls modify.
     */
    public void appendX(float x) {
        if (getXValues() == null) {
            xValues = new float[1];
            xValues[0] = x;
        } else {
            float[] vs = new float[xValues.length + 1];
            System.arraycopy(xValues, 0, vs, 0, xValues.length);
            vs[xValues.length] = x;
            xValues = vs;
            modify();
        }

        if (kind == 0) {
            owner.setColorStops(xValues);
        } else {
            owner.setWeights(xValues);
        }
    }

    public void appendY(float y) {
        if (getYValues() == null) {
            yValues = new float[1];
            yValues[0] = y;
        } else {
            float[] vs = new float[yValues.length + 1];
            System.arraycopy(yValues, 0, vs, 0, yValues.length);
            vs[yValues.length] = y;
            yValues = vs;
            modify();
        }

        if (kind == 0) {
            owner.setPositions(yValues);
        } else {
            owner.setAngles(yValues);
        }

    }

    /**
     * Example: removing index 1 from [a, b, c] copies a, then c, giving [a, c]. Removing the only
     * element leaves null rather than an empty array. An out-of-range index leaves the values
     * unchanged, but modify and the owner setter still run.
     */
    public void removeXAt(int index) {
        if (getXValues() != null) {
            if (index >= 0 && index < xValues.length) {
                float[] newXs = new float[xValues.length - 1];
                System.arraycopy(xValues, 0, newXs, 0, index);
                // When the removed index is the last slot nothing follows it, so the tail copy is
                // skipped.
                if (index < newXs.length) {
                    System.arraycopy(xValues, index + 1, newXs, index, newXs.length - index);
                }
                xValues = newXs.length == 0 ? null : newXs;
            }
            modify();
        }
        if (kind == 0) {
            owner.setColorStops(xValues);
        } else {
            owner.setWeights(xValues);
        }

    }

    public void removeYAt(int index) {
        if (getYValues() != null) {
            if (index >= 0 && index < yValues.length) {
                float[] newYs = new float[yValues.length - 1];
                System.arraycopy(yValues, 0, newYs, 0, index);
                if (index < newYs.length) {
                    System.arraycopy(yValues, index + 1, newYs, index, newYs.length - index);
                }
                yValues = newYs.length == 0 ? null : newYs;
            }

            modify();
        }

        if (kind == 0) {
            owner.setPositions(yValues);
        } else {
            owner.setAngles(yValues);
        }
    }

    /**
     * Writes in place into the held array and passes that same reference to the owner. An
     * out-of-range index changes nothing, but modify still runs.
     */
    public void setXAt(int index, float x) {
        if (getXValues() != null) {
            if (index >= 0 && index < xValues.length) {
                xValues[index] = x;
            }
            modify();
        }

        if (kind == 0) {
            owner.setColorStops(xValues);
        } else {
            owner.setWeights(xValues);
        }

    }

    public void setYAt(int index, float y) {
        if (getYValues() != null) {
            if (index >= 0 && index < yValues.length) {
                yValues[index] = y;
            }
            modify();
        }
        if (kind == 0) {
            owner.setPositions(yValues);
        } else {
            owner.setAngles(yValues);
        }
    }

    /**
     * @return the value at the index, or -1 when there is none
     */
    public float getXAt(int index) {
        return (getXValues() == null ||
                index < 0 ||
                index >= xValues.length) ? -1f : xValues[index];
    }

    /**
     * @return the value at the index, or -1 when there is none
     */
    public float getYAt(int index) {
        return (getYValues() == null ||
                index < 0 ||
                index >= yValues.length) ? -1f : yValues[index];
    }

    public float[] getXValues() {
        return xValues;
    }

    public float[] getYValues() {
        return yValues;
    }

    public int getYCount() {
        return yValues == null ? 0 : yValues.length;
    }

    /**
     * A null array counts as zero values.
     */
    public int getXCount() {
        return xValues == null ? 0 : xValues.length;
    }

    /**
     * Multiplies the x values by h and the y values by w in place, without calling the owner's
     * setters; null arrays are skipped.
     */
    public void scale(float w, float h) {
        if (xValues != null) {
            for (int i = 0; i < xValues.length; i++) {
                xValues[i] *= h;
            }
        }
        if (yValues != null) {
            for (int i = 0; i < yValues.length; i++) {
                yValues[i] *= w;
            }
        }
    }
}
