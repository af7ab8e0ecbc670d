package cn.soltetro.utils;

/**
 * Told when a radio or album is added to or removed from the collection.
 */
public interface CollectionChangeListener {
	/**
	 * Called on the main thread after each add or remove, and once when load has opened the table.
	 */
	void onCollectionChanged();
}
