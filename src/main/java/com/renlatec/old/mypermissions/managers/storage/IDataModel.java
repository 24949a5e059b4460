/*
 * Abstract indexed list model that tracks selected items, fixed-position static items and
 * listeners. Subclasses supply getCount, getItemByIndex and close. Each selection method resolves
 * an index through getItemByIndex and stores the item itself, so selection follows item equality
 * rather than position. Selection changes go through _select, which notifies listeners with the
 * index, and subclasses call dispatchDataChangedEvent after reloading.
 */
package com.renlatec.old.mypermissions.managers.storage;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class IDataModel<ItemType> {
	private final Class<ItemType> itemsType;
	private IDataModelListener[] listeners;
	private ArrayList<ItemType> selected;
	protected HashSet<StaticItem<ItemType>> staticItems;


	protected IDataModel(Class<ItemType> itemsType) {
		this.listeners = new IDataModelListener[0];
		this.selected = new ArrayList<ItemType>();
		this.staticItems = new HashSet<StaticItem<ItemType>>();
		this.itemsType = itemsType;
	}

	public final void addListener(IDataModelListener listener) {
		listeners = Tools.append(listeners, listener);
	}

	public final void removeListener(IDataModelListener listener) {
		listeners = Tools.removeElement(listeners, listener);
	}


	/**
	 * Returning early for an already-selected item keeps duplicates out of the list and fires no
	 * event.
	 */
	public final void select(int i) {
		ItemType currentItem = getItemByIndex(i);
		if (this.isSelected(currentItem))
			return;
	
		_select(true, i, currentItem);
	}

	private void _select(boolean add, final int i, ItemType currentItem) {
		// A null item from getItemByIndex changes nothing and notifies nobody.
		if (currentItem == null)
			return;
	
		// Adding does not check for duplicates, because select and toggleSelection check first;
		// remove drops only one equal element.
		if (add)
			selected.add(currentItem);
		else
			selected.remove(currentItem);
	
		dispatchEvent(new Processor<IDataModelListener>() {
			public void process(IDataModelListener listener) {
				listener.onItemStateChanged(i);
			}
		});
	}

	protected final void dispatchEvent(Processor<IDataModelListener> processor) {
		for (IDataModelListener listener : listeners) {
			processor.process(listener);
		}
	}

	public void toggleSelection(int i) {
		ItemType currentItem = getItemByIndex(i);
		// The local flag shadows the field, so an already-selected item is removed and any other
		// item is added.
		boolean selected = this.isSelected(currentItem);
		_select(!selected, i, currentItem);
	}

	public final void unselect(int i) {
		ItemType currentItem = getItemByIndex(i);
		_select(false, i, currentItem);
	}

	public final ItemType[] getSelectedItems() {
		return Tools.toArray(selected, itemsType);
	}

	public final boolean isSelected(int i) {
		ItemType item = getItemByIndex(i);
		return isSelected(item);
	}

	public final boolean isSelected(ItemType item) {
		return this.selected.contains(item);
	}

	public final int getSelectedCount() {
		return selected.size();
	}

	//Will unselect all items !!!
	public void clearSelection() {
		// getCount is re-read on each pass, and unselect notifies for every index with a non-null
		// item, whether it was selected or not.
		for (int i = 0; i < getCount(); i++)
		{
			unselect(i);
		}
	}

	protected final void dispatchDataChangedEvent() {
		dispatchEvent(new Processor<IDataModelListener>() {
			public void process(IDataModelListener listener) {
				listener.onDataChanged();
			}
		});
	}

	public void selectAll() {
		// Only items not yet selected are added and announced.
		for (int i = 0 ; i < getCount() ; i++) {
			select(i);
		}
	}

	public final boolean isSelectionMode() {
		return this.selected.size() > 0;
	}

	public int getStaticItemCount() {
		return staticItems.size();
	}
	
	public void addStaticItem(ItemType item, int position)
	{
		// Equality uses position only, so adding at an occupied position keeps the existing entry.
		staticItems.add(new StaticItem<ItemType>(item, position));
	}
	
	public void removeStaticItem(int position)
	{
		// A probe with a null item still finds the entry because equals and hashCode ignore the
		// item.
		StaticItem<ItemType> item = new StaticItem<ItemType>(null, position);
		staticItems.remove(item);
	}
	
	public abstract void close();
	public abstract ItemType getItemByIndex(int index);
	public abstract int getCount();
	
	protected static class StaticItem<ItemType>
	{
		ItemType item;
		int position;
		
		public StaticItem(ItemType item, int position) {
			this.item = item;
			this.position = position;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == null)
				return false;
			
			if (!o.getClass().equals(this.getClass()))
				return false;
			
			return ((StaticItem<ItemType>)o).position == this.position;
		}
		
		@Override
		public int hashCode() {
			return position;
		}
	}
}
