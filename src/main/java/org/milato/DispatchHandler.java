package org.milato;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the elements that a parser opens and closes and tells the handler added for the path of
 * each. A handler that answers true has its
 * element detached from the tree when the element ends. The steps of a path are the element names,
 * or, where a path attribute is set (UOF's "locID"), that attribute's value on the elements that
 * have it. A path added with a slash at its end stands for the same path without it.
 */
public class DispatchHandler implements ElementPath {

    private final List<Element> stack = new ArrayList<Element>();
    private final List<String> paths = new ArrayList<String>();
    private final List<Boolean> prune = new ArrayList<Boolean>();
    private final Map<String, ElementHandler> handlers = new HashMap<String, ElementHandler>();
    private String pathAttribute;

    public void addHandler(String path, ElementHandler handler) {
        handlers.put(normalize(path), handler);
    }

    public void removeHandler(String path) {
        handlers.remove(normalize(path));
    }

    /** Has the paths made of the values of that attribute (null: of the element names). */
    public void setPathAttribute(String name) {
        this.pathAttribute = name;
    }

    private static String normalize(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private String stepOf(Element element) {
        String step = pathAttribute == null ? null : element.attributeValue(pathAttribute);
        return step != null ? step : element.getName();
    }

    /** Forgets the handlers and the open elements. */
    public void resetHandlers() {
        handlers.clear();
        stack.clear();
        paths.clear();
        prune.clear();
    }

    @Override
    public int size() {
        return stack.size();
    }

    @Override
    public Element getElement(int depth) {
        return depth >= 0 && depth < stack.size() ? stack.get(depth) : null;
    }

    @Override
    public Element getCurrent() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @Override
    public String getPath() {
        return paths.isEmpty() ? "/" : paths.get(paths.size() - 1);
    }

    /** Called by the parser when the element has started (its attributes are set). */
    public void onStart(Element element) {
        String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
        String path = parent + "/" + stepOf(element);
        stack.add(element);
        paths.add(path);
        ElementHandler handler = handlers.get(path);
        prune.add(handler != null && handler.onStart(this));
    }

    /** Called by the parser when the element has ended (its content is complete). */
    public void onEnd(Element element) {
        if (stack.isEmpty()) {
            return;
        }
        String path = paths.get(paths.size() - 1);
        ElementHandler handler = handlers.get(path);
        boolean detach = prune.get(prune.size() - 1);
        if (handler != null && handler.onEnd(this)) {
            detach = true;
        }
        Element current = stack.remove(stack.size() - 1);
        paths.remove(paths.size() - 1);
        prune.remove(prune.size() - 1);
        if (detach) {
            current.detach();
        }
    }
}
