/*
 * Keeps one scrap heap per item view type, created on first request by obtainScrapHeap and
 * returned again for later requests of that type.
 */
package app.recycler;

import android.util.SparseArray;

public final class ScrapStore {
    public int usageCount = 0;
    /**
     * Scrap heaps keyed by item view type.
     */
    public final SparseArray<ScrapHeap> scrapHeaps = new SparseArray<>();

    public final ScrapHeap obtainScrapHeap(int itemViewType) {
        ScrapHeap scrapHeap = scrapHeaps.get(itemViewType);
        if (scrapHeap == null) {
            scrapHeap = new ScrapHeap();
            scrapHeaps.put(itemViewType, scrapHeap);
        }
        return scrapHeap;
    }
}
