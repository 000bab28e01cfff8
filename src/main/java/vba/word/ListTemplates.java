/*
 * A list templates collection that holds no state beyond what its base class keeps.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * 列表模板集合：模板或文档中的列表模板（ListTemplate）。
 */
public class ListTemplates extends OfficeBaseImpl {

    public ListTemplates(Object application, Object parent) {
        super(application, parent);
    }
}
