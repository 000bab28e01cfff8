/*
 * Passes its application and parent to the base class and keeps no other state.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * HTML 分区集合：文档中的 HTML 分区（HTMLDivision）。
 */
public class HTMLDivisions extends OfficeBaseImpl {

    public HTMLDivisions(Object application, Object parent) {
        super(application, parent);
    }
}
