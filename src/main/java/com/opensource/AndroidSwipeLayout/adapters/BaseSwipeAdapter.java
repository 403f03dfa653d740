package com.opensource.AndroidSwipeLayout.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.opensource.AndroidSwipeLayout.SimpleSwipeListener;
import com.opensource.AndroidSwipeLayout.SwipeLayout;
import com.opensource.AndroidSwipeLayout.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows hold a SwipeLayout. Subclasses make a row in generateView and fill it
 * in fillValues; a recycled row comes back closed, since it now shows another item.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	private Attributes.Mode mode = Attributes.Mode.Multiple;

	/**
	 * Holds every SwipeLayout this adapter created, so Single mode can close the others; entries
	 * are never removed.
	 */
	private final List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();

	/** The id of the SwipeLayout in the row at position. */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	public void setMode(Attributes.Mode mode) {
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) {
				layouts.add(swipeLayout);
				// Added only when the row is created, so a recycled row keeps exactly one such
				// listener.
				swipeLayout.addSwipeListener(new SingleModeListener());
			}
		} else {
			// The id is looked up for the new position, since a recycled view may now show another
			// kind of row.
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
			if (swipeLayout != null) {
				swipeLayout.close();
			}
		}
		fillValues(position, v);
		return v;
	}

	/** In Single mode, a row that starts to open closes the others. */
	private class SingleModeListener extends SimpleSwipeListener {
		@Override
		public void onStartOpen(SwipeLayout layout) {
			// The mode is read when the event fires, so setMode also applies to rows already
			// created.
			if (mode == Attributes.Mode.Single) {
				for (SwipeLayout other : layouts) {
					if (other != layout) {
						// The other rows are closing, not opening, so their listeners don't
						// trigger this loop again.
						other.close();
					}
				}
			}
		}
	}
}
