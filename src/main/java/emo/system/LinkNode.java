/*
 * Singly linked node holding a value, a next link and a count.
 */
package emo.system;

class LinkNode {
    Object value;
    LinkNode next;
    int count;
}
