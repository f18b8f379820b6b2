/*
 * Parses a background declaration into a colour, an image path and a tile mode, then builds a
 * Drawable from them. The result is a ColorDrawable, a BitmapDrawable loaded through
 * CSSEngine.assetsContext(), or a LayerDrawable with the colour under the image. The background
 * modifiers fill in size, position and tile mode through the setters. apply collects each state's
 * CSSBackground from the style and, when there are other states besides the normal one, joins
 * their drawables in a StateListDrawable.
 */
package com.valrabex.cssengine.attribute;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;

import com.valrabex.cssengine.CSSEngine;
import com.valrabex.cssengine.CSSUtil;
import com.valrabex.cssengine.ICSSAttribute;
import com.valrabex.cssengine.style.CSSStyle;

import java.util.Map;

/**
 * "background: #rrggbb url(image.png)", "background-color", "background-image". Repeat,
 * position and size come from the background modifiers of the same block.
 */
public class CSSBackground implements ICSSAttribute
{
	public static final int PART_ALL = 0;
	public static final int PART_COLOR = 1;
	public static final int PART_IMAGE = 2;

	/**
	 * Sets which of PART_ALL, PART_COLOR or PART_IMAGE this instance parses; it is fixed at
	 * construction.
	 */
	private final int part;
	private Integer color;
	private String path;
	private String width;
	private String height;
	private String positionX;
	private String positionY;
	private Shader.TileMode tileMode;

	public CSSBackground()
	{
		this(PART_ALL);
	}

	public CSSBackground(int part)
	{
		this.part = part;
	}

	@Override
	public void setupValue(String value)
	{
		value = value.trim();
		if (part == PART_COLOR) {
			color = CSSUtil.parseColor(value);
		} else if (part == PART_IMAGE) {
			// The value "none" clears the path, so no bitmap is drawn.
			path = value.equals("none") ? null : CSSUtil.parseUrl(value);
		} else {
			// Example: for "#fff url(bg.png) repeat", this takes out bg.png and leaves "#fff
			// repeat"; the loop below then reads the colour and the tile mode.
			int urlStart = value.indexOf("url(");
			if (urlStart >= 0) {
				int end = value.indexOf(')', urlStart);
				path = CSSUtil.parseUrl(value.substring(urlStart, end + 1));
				value = (value.substring(0, urlStart) + value.substring(end + 1)).trim();
			}
			// Words that are neither a colour nor "repeat" are ignored; if there are several
			// colours, the last one wins.
			for (String word : value.split("\\s+")) {
				Integer wordColor = CSSUtil.parseColor(word);
				if (wordColor != null) {
					color = wordColor;
				} else if (word.equals("repeat")) {
					tileMode = Shader.TileMode.REPEAT;
				}
			}
		}
	}

	@Override
	public void apply(View view, CSSStyle style)
	{
		Map<String, ICSSAttribute> states = style.getStates(CSSBackground.class);
		// With only a normal-state background, the drawable is set directly, with no state list.
		if (states.size() == 1 && states.containsKey(null)) {
			view.setBackgroundDrawable(createDrawable(view.getContext()));
			return;
		}
		StateListDrawable drawable = new StateListDrawable();
		for (Map.Entry<String, ICSSAttribute> entry : states.entrySet()) {
			int[] stateSet = CSSStyle.stateSet(entry.getKey());
			// Keys that map to no known state set are left out.
			if (entry.getKey() != null && stateSet != null) {
				drawable.addState(stateSet, ((CSSBackground) entry.getValue()).createDrawable(view.getContext()));
			}
		}
		// The normal state matches every state, so it goes last.
		if (states.containsKey(null)) {
			drawable.addState(new int[0], ((CSSBackground) states.get(null)).createDrawable(view.getContext()));
		}
		view.setBackgroundDrawable(drawable);
	}

	public Drawable createDrawable(Context context)
	{
		Drawable image = null;
		if (path != null) {
			Bitmap bitmap = CSSEngine.assetsContext().getImage(context, path);
			if (bitmap != null) {
				// Only when both sizes are set by background-size is the bitmap rescaled, once per
				// drawable, with filtering.
				if (width != null && height != null) {
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(CSSUtil.parseLength(context, width)),
							Math.round(CSSUtil.parseLength(context, height)), true);
				}
				BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
				// A tile mode repeats the bitmap over the whole bounds, so the position applies
				// only when not tiling.
				if (tileMode != null) {
					bitmapDrawable.setTileModeXY(tileMode, tileMode);
				} else {
					bitmapDrawable.setGravity(gravity());
				}
				image = bitmapDrawable;
			}
		}
		// Without a colour, the result is the image alone, or null when there is no path or the
		// bitmap couldn't be loaded.
		if (color == null) {
			return image;
		}
		ColorDrawable colorDrawable = new ColorDrawable(color);
		// The colour is the lower layer, so it shows through the transparent parts of the image.
		return image == null ? colorDrawable : new LayerDrawable(new Drawable[] { colorDrawable, image });
	}

	private int gravity()
	{
		int gravity = 0;
		// Unset or unknown positions fall back to left and top; for example, "right" with "center"
		// gives RIGHT | CENTER_VERTICAL.
		gravity |= "right".equals(positionX) ? Gravity.RIGHT : "center".equals(positionX) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
		gravity |= "bottom".equals(positionY) ? Gravity.BOTTOM : "center".equals(positionY) ? Gravity.CENTER_VERTICAL : Gravity.TOP;
		return gravity;
	}

	public Integer getColor() { return color; }
	public void setColor(Integer color) { this.color = color; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getWidth() { return width; }
	public void setWidth(String width) { this.width = width; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getPositionX() { return positionX; }
	public void setPositionX(String positionX) { this.positionX = positionX; }
	public String getPositionY() { return positionY; }
	public void setPositionY(String positionY) { this.positionY = positionY; }
	public Shader.TileMode getTileMode() { return tileMode; }
	public void setTileMode(Shader.TileMode tileMode) { this.tileMode = tileMode; }
}
