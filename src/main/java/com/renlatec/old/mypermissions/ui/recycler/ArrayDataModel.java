package com.renlatec.old.mypermissions.ui.recycler;

import com.renlatec.old.mypermissions.managers.storage.IDataModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List model over a fixed array of items.
 */
public class ArrayDataModel<ItemType> extends IDataModel<ItemType> {

	private final ArrayList<ItemType> items;

	public ArrayDataModel(Class<ItemType> itemsType, ItemType[] items) {
		this(itemsType, Arrays.asList(items));
	}

	public ArrayDataModel(Class<ItemType> itemsType, List<ItemType> items) {
		super(itemsType);
		this.items = new ArrayList<ItemType>(items);
	}

	public final int indexOf(ItemType item) {
		return items.indexOf(item);
	}

	/**
	 * Selects the given item, if the model holds it.
	 */
	public final void select(ItemType item) {
		int index = indexOf(item);
		if (index != -1) {
			select(index);
		}
	}

	@Override
	public void close() {
	}

	@Override
	public ItemType getItemByIndex(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
