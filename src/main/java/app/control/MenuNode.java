/*
 * Plain linked node holding an id, menu data, value and flag.
 */
package app.control;

import emo.ebeans.data.MenuData;

class MenuNode {

    int id;
    MenuData data;
    Object value;
    int flag;
    MenuNode next;
}
