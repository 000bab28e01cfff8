package app.slide.model.view;

import app.imagecache.DocumentModel;
import app.view.layout.event.DropEvent;

/**
 * A view of a presentation's slides that follows changes of their objects (SlideSorterPanel is
 * one): told when a slide's objects change, and asked for the document it shows.
 */
public interface CustomBarActionListener {

    /** The objects of a slide changed; the event's source is the slide, its objects the changed ones. */
    void onSolidObjectChanged(DropEvent event);

    /** The presentation document the view shows. */
    DocumentModel getHostDocument();
}
