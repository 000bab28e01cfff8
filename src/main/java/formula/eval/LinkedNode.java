/*
 * A node of a doubly linked chain: one value plus links both ways.
 */
package formula.eval;

class LinkedNode {
    Object value;
    LinkedNode prev;
    LinkedNode next;
}
