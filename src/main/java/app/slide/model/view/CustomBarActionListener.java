package app.slide.model.view;

import app.imagecache.DocumentModel;
import app.view.layout.event.DropEvent;

/**
 * A view of a presentation's slides that follows changes of their objects and drags of its own
 * items (SlideSorterPanel is one): told when a slide's objects change and when a drag starts and
 * ends, and asked for the document it shows.
 */
public interface CustomBarActionListener {

    /** The objects of a slide changed; the event's source is the slide, its objects the changed ones. */
    void onSolidObjectChanged(DropEvent event);

    /** The presentation document the view shows. */
    DocumentModel getHostDocument();

    void onDragStart();

    void onDragEnd();
}
