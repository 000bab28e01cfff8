package app.script.slide;

import app.api.shape.ShapeSequence;

/**
 * The animations of a slide as the macro object model lists them (ChangeListener2's animations):
 * the current one, one by type, their count, and the selection of one.
 */
public interface BinderManager {

    ShapeSequence getAnimation();

    ShapeSequence getAnimationAt(int type);

    int getAnimationCount();

    void selectAnimation(int param);
}
