package app.slide.view;

import app.chart.style.ColorPalette;
import app.imagecache.DocumentModel;
import app.imagecache.FrameSettings;
import app.imagecache.ObjectStyle;
import app.view.layout.ApplyScope;
import emo.interfaces.graphics.ISolidObject;
import java.io.File;

/**
 * Hears what is done on a presentation panel (shapes moved, selected or hovered, designs, colour
 * schemes and header/footer settings applied), for the macro events of the presentation. A panel
 * has at most one; SlideEditorPanel.hasEventListener tells whether one is set.
 */
public interface PresentationEventListener {

    /** Shapes moved by the keyboard. */
    void objectsMoved(DocumentModel model, ISolidObject[] objects);

    /** Slides are about to be inserted at the position. */
    void notifyBefore(DocumentModel model, int position);

    /** A design template from the file was applied. */
    void importTemplate(SlideEditorPanel panel, File file, int index, ApplyScope scope);

    /** A slide design of the list was applied. */
    void onApply(SlideEditorPanel panel, int index, ApplyScope scope);

    /** A colour scheme was applied. */
    void notifyColorScheme(SlideEditorPanel panel, ColorPalette scheme, ApplyScope scope);

    /** Header and footer settings were applied. */
    void fireEvent(SlideEditorPanel panel, ObjectStyle property, ApplyScope scope);

    /**
     * A change of the slide transition was applied to the slides: the property flag and value set
     * (0 and 0 when the task pane's settings were applied), and the task pane's settings with the
     * scope they went to (null when a single property was set).
     */
    void onTransitionChanged(SlideEditorPanel panel, int flag, int value, FrameSettings settings);

    /** The slide selection changed. */
    void notifySelection(DocumentModel model);

    /** The pointer rests on a shape. */
    void onHover(DocumentModel model, ISolidObject object);

    /** A shape was selected by the mouse. */
    void onSelect(DocumentModel model, ISolidObject object);

    /** The label the listener gives the slide at the index, or null for none. */
    String getLabelAt(int index);
}
