/*
 * Supplies one colour swatch view for each entry in ThemeStyle.themes, keyed only by position,
 * since getItem returns null and getItemId returns 0 for every position. Each view's background is
 * a state list. It shows a theme's colorPrimary circle, or its colorPrimaryDark circle while
 * pressed, over a light or dark background circle chosen by the stored light_dark value. The
 * swatch at the stored theme_id position is marked as selected.
 */
package com.midevik.notepad.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.midevik.notepad.R;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.ThemeStyle;

public class ColorAdapter extends BaseAdapter {
	private static final String TAG = "b";
	private Context context;
	/**
	 * Both values are read once here, so a change to either preference only shows in a new
	 * adapter.
	 */
	private final int lightDark, themeId;
	
	public ColorAdapter(Context context) {
		super();
		this.context = context;
		this.lightDark = PDApplication.getInt("light_dark", 1);
		this.themeId = PDApplication.getInt("theme_id", 10);
	}

	@Override
	public int getCount() {
		return ThemeStyle.themes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every getView call builds all its drawables afresh, so no swatch shares a drawable with
		// another row.
		StateListDrawable stateDrawable = new StateListDrawable();
		// mutate gives each circle its own state, so setColor does not change other
		// drawables loaded from the same resource.
		GradientDrawable circleFirstLayer  = (GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_circle).mutate();
		GradientDrawable circlePressedFirstLayer  = (GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_circle_pressed).mutate();

		circleFirstLayer.setColor(ThemeStyle.themes.get(position).colorPrimary);
		circlePressedFirstLayer.setColor(ThemeStyle.themes.get(position).colorPrimaryDark);

		LayerDrawable normalDrawable;
		LayerDrawable pressedDrawable;

		// Only the value 1 selects the light background circle, and any other value selects the
		// dark one.
		if (1 == this.lightDark) {
			normalDrawable = new LayerDrawable(new GradientDrawable[]{
					(GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_circle_background),
					circleFirstLayer});
			pressedDrawable = new LayerDrawable(new GradientDrawable[]{
					(GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_circle_background),
					circlePressedFirstLayer});
		} else {
			normalDrawable = new LayerDrawable(new GradientDrawable[]{
					(GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_cirlce_background_dark),
					circleFirstLayer});
			pressedDrawable = new LayerDrawable(new GradientDrawable[]{
					(GradientDrawable) PDApplication.getDrawableCompat(R.drawable.shape_cirlce_background_dark),
					circlePressedFirstLayer});
		}

		// The pressed state must be added first, because a StateListDrawable uses the first entry
		// that matches and the empty set matches every state.
		stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		stateDrawable.addState(new int[]{}, normalDrawable);

		// A recycled view gets this position's colours and mark too.
		if (null == convertView) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_color, parent, false);
		}

	    	// Mark the currently selected color
		((ImageView) convertView.findViewById(R.id.color_selected)).setVisibility
		 (this.themeId == position ? View.VISIBLE : View.INVISIBLE);
		// This replaces whatever background a recycled view had.
		convertView.setBackground(stateDrawable);
		return convertView;
	}

}
