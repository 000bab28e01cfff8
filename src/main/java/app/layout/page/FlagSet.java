/*
 * Names single-bit int masks, each a power of two, so they can be OR-ed together and tested with
 * AND. Also declares accessors for a node's kind, flags and count, and for its first, last, child,
 * sibling and root nodes.
 */
package app.layout.page;

public interface FlagSet {
   // Bit masks
   int FLAG_ONE = 1;
   int FLAG_TWO = 2;
   int FLAG_FOUR = 4;
   int FLAG_EIGHT = 8;
   int FLAG_SIXTEEN = 16;
   int FLAG_THIRTY_TWO = 32;
   int FLAG_SIXTY_FOUR = 64;
   int FLAG_ONE_TWENTY_EIGHT = 128;
   int FLAG_TWO_FIFTY_SIX = 256;
   int FLAG_FIVE_TWELVE = 512;
   int FLAG_ONE_K = 1024;
   int FLAG_TWO_K = 2048;
   int FLAG_SIXTY_FOUR_K = 65536;
   int FLAG_ONE_TWENTY_EIGHT_K = 131072;
   int FLAG_TWO_FIFTY_SIX_K = 262144;
   int FLAG_FIVE_TWELVE_K = 524288;
   int FLAG_ONE_M = 1048576;
   int FLAG_TWO_M = 2097152;
   int FLAG_FOUR_M = 4194304;

   int getKind();

   PageNode getFirstChild();

   PageNode getLastChild();

   int getFlags();

   int getCount();

   PageNode[] getChildren();

   PageNode[] getSiblings();

   PageNode[] getRoots();
}
