package app.api.control;

import java.util.Vector;

/**
 * The macros of a document: read by name, listed and counted, removed by name, and inserted by
 * code.
 */
public interface MacroAccess {

    Object getMacro(String name);

    Vector getMacros();

    int getMacroCount();

    void removeMacro(String name);

    Object insertMacro(int code);
}
