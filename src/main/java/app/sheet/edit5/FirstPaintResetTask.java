/*
 * Goes through every slide index except the one equal to the document's layer count. For each
 * child that ShapeObjectUtils supports and that is still flagged for first paint, it resets the
 * content size through the document's mediator and clears the flag. Groups are invalidated first
 * and their direct members are handled instead of the group itself.
 */
package app.sheet.edit5;

import app.imagecache.DocumentModel;
import app.shape.GroupShape2;
import app.slide.layout.SheetModel;
import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;

class FirstPaintResetTask implements Runnable {
    private final DocumentModel document;

    FirstPaintResetTask(DocumentModel document) {
        this.document = document;
    }

    @Override
    public void run() {
        int slideCount = document.getSlideCount();
        for (int i = 0; i < slideCount; i++) {
            if (i != document.getLayerCount()) {
                SheetModel slide = document.getSlide(i);
                int shapeCount = slide.getChildCount();
                for (int j = 0; j < shapeCount; j++) {
                    // Children are looked up by the loop index as their id.
                    ISolidObject shape = slide.findChildById(j);
                    if (shape.isGroup()) {
                        ((GroupShape2) shape).invalidateGroup();
                        ISolidObject[] children = ((GroupShape2) shape).getObjects();
                        int childCount = children.length;
                        for (int k = 0; k < childCount; k++) {
                            // Only direct members of the group are handled; nested groups aren't
                            // descended into.
                            if (ShapeObjectUtils.isSupportedObject(children[k]) && children[k].isFirstPaint()) {
                                children[k].resetContentSize(document.getMediator());
                                // Clearing the flag means a later run skips this object.
                                children[k].setFirstPaint(false);
                            }
                        }
                    } else if (ShapeObjectUtils.isSupportedObject(shape) && shape.isFirstPaint()) {
                        shape.resetContentSize(document.getMediator());
                        shape.setFirstPaint(false);
                    }
                }
            }
        }
    }
}
