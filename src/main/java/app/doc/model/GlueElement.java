package app.doc.model;

/**
 * An element that a text document keeps glued to the text around it (attachGlue, detachGlue).
 */
public interface GlueElement extends TextRun {
}
