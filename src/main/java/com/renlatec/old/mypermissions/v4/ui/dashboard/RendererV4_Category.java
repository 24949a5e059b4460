/*
 * Renders one dashboard category row: icon, label, optional separator and an animated app count.
 * setItem detaches the previous CategoryData by clearing its listener and closing its cursor, then
 * registers the row on the new item, so data and state changes re-render it.
 */
package com.renlatec.old.mypermissions.v4.ui.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.ui.recycler.GenericRecylerAdapter;
import com.renlatec.old.mypermissions.v4.customViews.RunningNumbers;

public class RendererV4_Category extends GenericRecylerAdapter.ItemRenderer<CategoryData> implements IDataModelListener
{
	public ImageView categoryIcon;
	public TextView categoryLabel;
	private TextView appsCount;
	public View separator;
	private RunningNumbers runningNumbers;
	/**
	 * Becomes true only in extractViews; render returns early until the views exist.
	 */
	private boolean init;
	boolean showSeparator = true;

	protected RendererV4_Category()
	{
		super(R.layout.v4_renderer__dashboard_category);
	}

	public void hideSeparator()
	{
		showSeparator = false;
	}

	@Override
	protected void extractViews(View _view)
	{
		categoryIcon = (ImageView) _view.findViewById(R.id.CategoryIcon);
		categoryLabel = (TextView) _view.findViewById(R.id.CategoryLabel);
		appsCount = (TextView) _view.findViewById(R.id.AppsCount);
		separator = _view.findViewById(R.id.Separator);
		runningNumbers = new RunningNumbers(getUI_Handler())
		{
			@Override
			protected void render(int _value)
			{
				// Values below 1000 show whole. Larger values show in thousands with one decimal,
				// dropped when it is zero: 1234 shows 1.2K and 2000 shows 2K.
				if (_value < 1000)
				{
					appsCount.setText("" + _value);
					return;
				}
				float num = (float) _value / 1000F;
				String text = "%.1fK";
				if ((Math.floor((num * 10F)) % 10) == 0)
					text = "%.0fK";
				appsCount.setText(String.format(text, num));
			}
		};
		init = true;
	}

	@Override
	public void setItem(CategoryData _item)
	{
		CategoryData oldItem = getItem();
		if (oldItem != null)
		{
			oldItem.setDataModelListener(null);
			oldItem.getCursorDataModel().close();
		}
		super.setItem(_item);
		_item.setDataModelListener(this);
	}

	@Override
	protected void render(CategoryData _item)
	{
		if (!init)
			return;
		categoryIcon.setImageResource(_item.getCategoryType().iconId);
		categoryLabel.setText(_item.getCategoryType().categoryLabel);
		separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
		int color;
		// Categories with at least one app use V4_Red_Basic; empty ones use V4_Red.
		if (_item.getAppsCount() > 0)
			color = getColor(R.color.V4_Red_Basic);
		else
			color = getColor(R.color.V4_Red);
		categoryIcon.setColorFilter(color);
		appsCount.setTextColor(color);
		runningNumbers.setTargetCount(_item.getAppsCount());
		runningNumbers.run();
	}

	@Override
	public void onDataChanged()
	{
		render();
	}

	@Override
	public void onItemStateChanged(int _state)
	{
		render();
	}
}
