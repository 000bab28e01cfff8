/*
 * A list template object that holds no state beyond what its base class keeps.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * 列表模板：列表的编号格式，由 ListFormat 应用到段落。
 */
public class ListTemplate extends OfficeBaseImpl {

    public ListTemplate(Object application, Object parent) {
        super(application, parent);
    }
}
