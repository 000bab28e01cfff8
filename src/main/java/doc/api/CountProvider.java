/*
 * Declares one method, getCount, through which implementations report a count as an int.
 */
package doc.api;

public interface CountProvider
{
    int getCount();
}
