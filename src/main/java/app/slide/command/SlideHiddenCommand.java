package app.slide.command;

import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.view.layout.event.SlideEvent;
import sheet.edit.ActionList;

/**
 * Undo step for hiding slides from the show or showing them again. It is made while the slides
 * still hold their old hidden flags; undo puts those back, redo gives every slide the new flag.
 * After either the document is told (event 120) that the hidden state of its slides changed.
 */
public class SlideHiddenCommand extends ActionList {

    private PresentationSlide[] slides;
    private boolean[] oldHidden;
    private final boolean hidden;

    public SlideHiddenCommand(PresentationSlide slide, boolean hidden) {
        this(new PresentationSlide[] {slide}, hidden);
    }

    public SlideHiddenCommand(PresentationSlide[] slides, boolean hidden) {
        this.slides = slides == null ? new PresentationSlide[0] : slides.clone();
        this.hidden = hidden;
        oldHidden = new boolean[this.slides.length];
        for (int i = 0; i < this.slides.length; i++) {
            oldHidden[i] = this.slides[i].isHidden();
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = 0; i < slides.length; i++) {
            slides[i].setHidden(oldHidden[i]);
        }
        fireChanged();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (PresentationSlide slide : slides) {
            slide.setHidden(hidden);
        }
        fireChanged();
        return true;
    }

    private void fireChanged() {
        DocumentModel document = slides.length > 0 ? slides[0].getDocument() : null;
        if (document != null) {
            document.setActionSink(new SlideEvent(document, 120));
        }
    }

    @Override
    public void die() {
        super.die();
        slides = new PresentationSlide[0];
        oldHidden = new boolean[0];
    }
}
