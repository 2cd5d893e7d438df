// Stand-in for the scrambled library list platform.core.ItemList:
// one growable list (add, addAll, for-each, isEmpty), optionally sized up front.
package platform.core;

import java.util.ArrayList;
import java.util.Collection;

public class ItemList<T> extends ArrayList<T> {
	public ItemList() { }

	public ItemList(int capacity) { super(capacity); }

	public ItemList(Collection<? extends T> items) { super(items); }
}
