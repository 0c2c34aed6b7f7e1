package app.recycler;

/**
 * The heap of scrapped views that ScrapStore keeps for one view type.
 */
public final class ScrapHeap {
}
