package app.office.api;

import app.bridge.OfficialField;
import tools.word.model.Host;

/**
 * The official-document fields of a text document: listed, added over a range, tested, deleted or
 * removed by name, with the styles of their names and values.
 */
public interface OfficialFieldCollection {

    void delete(String var);

    void removeField(String var);

    OfficialField[] getFields();

    OfficialField add(Host range, String var);

    boolean exists(String var);

    void setFieldStyle(String var);

    String getFieldStyle();

    void setValueStyle(String var);

    String getValueStyle();
}
