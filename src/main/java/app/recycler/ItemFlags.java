/*
 * Mutable per-item record: position and three status flags.
 */
package app.recycler;

public final class ItemFlags {
    public int position;
    public boolean  invalidated;
    public boolean  removed;
    public boolean  ignored;
}
