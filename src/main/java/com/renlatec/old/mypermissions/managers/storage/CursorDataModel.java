package com.renlatec.old.mypermissions.managers.storage;

import android.database.Cursor;
import android.os.Handler;

import java.util.HashSet;

/**
 * Cursor-backed model. The cursor is queried on backgroundHandler and swapped on uiHandler. Static
 * items are interleaved at fixed positions among the rows.
 */
public abstract class CursorDataModel<ItemType> extends IDataModel<ItemType> {

	private final QueryBuilder queryBuilder;
	private Cursor cursor;
	private Handler uiHandler;
	private Handler backgroundHandler;
	private boolean closed;

	private Runnable getCursorAction = new Runnable() {
		@Override
		public void run() {
			// The query runs on the background thread. The swap and the change event are posted so
			// the cursor field is only replaced on the UI thread.
			final Cursor _cursor = getCursor(queryBuilder);
			
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The old cursor is closed before the closed check, so it is released even if
					// close() ran during the query.
					if (cursor!=null && !cursor.isClosed())
						cursor.close();
					
					if (closed) {
						if (_cursor != null)
							_cursor.close();
						return;
					}
					
					cursor = _cursor;
					dispatchDataChangedEvent();
				}
			});
		}
	};
	
	
	protected CursorDataModel(Class<ItemType> itemType, Handler uiHandler, Handler backgroundHandler, QueryBuilder queryBuilder) {
		super(itemType);
		this.queryBuilder = queryBuilder;
		this.uiHandler = uiHandler;
		this.backgroundHandler = backgroundHandler;
		this.staticItems = new HashSet<IDataModel.StaticItem<ItemType>>();
	}
	
	/**
	 * perform data refresh
	 */
	public final void refresh() {
		backgroundHandler.post(getCursorAction);
	}

	/**
	 * perform refresh synchronically (not to UI thread)
	 */
	public void refreshSync() {
		if (cursor!=null && !cursor.isClosed())
			cursor.close();
		
		if (closed)
			return;
		
		cursor = getCursor(queryBuilder);
	}

	
	/**
	 * Actions to perform when the list need to refresh its data
	 * @return DB result cursor
	 */
	protected abstract Cursor getCursor(QueryBuilder queryBuilder);
	
	/**
	 * converts the cursor data to ItemType object. set cursor position for every row before calling this method
	 * @param cursor DB cursor to convert from
	 * @return item according to the current cursor position
	 */
	protected abstract ItemType convert(Cursor cursor);
	
	@Override
	public final ItemType getItemByIndex(int index) {
		// Needs a loaded cursor. Shift counts the in-range static items before index. Example: 5
		// rows with a static item at 2; index 2 returns the static item, and index 3 reads row 2.
		int shift = 0;
		
		if (staticItems.size() > 0) {
			int cursorItems = cursor.getCount();
			for (StaticItem<ItemType> item : staticItems) {
				
				//this means the static item is not in the range, and therefore can't affect the index of the actual items
				if (item.position >= cursorItems)
					continue;
				
				if (item.position == index)
					return item.item;
				else if (index > item.position)
					shift++;
			}
		}
		
		cursor.moveToPosition(index - shift);
		return convert(cursor);
	}

	@Override
	public int getCount() {
		if (cursor == null)
			return 0;
		
		int count = cursor.getCount();

		for (StaticItem<ItemType> item : staticItems) {
			// Static items at a position past the last row are not counted, so they are never
			// shown.
			if (item.position < cursor.getCount())
				count++;
		}
		
		return count;
	}

	@Override
	public void close() {
		this.closed = true;
		if (this.cursor != null)
			this.cursor.close();
	}

}
