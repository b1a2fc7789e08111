package com.sonyericsson.walkmate.font;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is responsible for Rendering String Fonts.
 * 
 * 
 */
public class FontRenderer {

	private static final Font SYSTEM_FONT_SMALL = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	private static final Font SYSTEM_FONT_MEDIUM = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private static final Font SYSTEM_FONT_LARGE = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public static final int FONT_SMALL = 0;

	public static final int FONT_MEDIUM = 1;

	public static final int FONT_LARGE = 2;

	/**
	 * Get the height of a text whose lines are separated by the
	 * two-character sequence backslash and n.
	 */
	public static final int getTextHeight(final int font, final String text) {
		int y = 0;
		int i = 0;
		int add = 0;

		switch (font) {
		case FONT_SMALL:
			// Line step is 1.5 times the font height, truncated: 15 px gives 22.
			add = (int) (SYSTEM_FONT_SMALL.getHeight() * 1.5);
			break;
		case FONT_MEDIUM:
			add = (int) (SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
			break;
		case FONT_LARGE:
			add = (int) (SYSTEM_FONT_LARGE.getHeight() * 1.5);
			break;
		default:
			add = (int) (SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
			break;
		}
		// Lines are split on the two characters backslash and n, not a newline. With a 20 px font,
		// step 30: "a\\nb" gives 60, "a\\n" gives 30, "" gives 0.
		while (i < text.length()) {
			final int n = text.indexOf("\\n", i);
			if (n == -1) {
				y += add;
				break;
			}
			// Skip both separator characters.
			i = n + 2;
			y += add;
		}
		return y;
	}

	/**
	 * Draw a text whose lines are separated by the two-character sequence
	 * backslash and n, one line below the other.
	 */
	public static final void drawTextMultiple(Graphics g, final int x, int y,
			final int anchor, final int font, final int color, final String text) {
		int i = 0;
		int add = 0;

		switch (font) {
		case FONT_SMALL:
			add = (int) (SYSTEM_FONT_SMALL.getHeight() * 1.5);
			break;
		case FONT_MEDIUM:
			add = (int) (SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
			break;
		case FONT_LARGE:
			add = (int) (SYSTEM_FONT_LARGE.getHeight() * 1.5);
			break;
		default:
			add = (int) (SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
			break;
		}
		// y is the baseline of the first line; each next line sits one step lower. Empty text
		// draws nothing.
		while (i < text.length()) {
			final int n = text.indexOf("\\n", i);
			if (n == -1) {
				drawText(g, x, y, anchor, font, color, text.substring(i));
				break;
			}
			drawText(g, x, y, anchor, font, color, text.substring(i, n));
			i = n + 2;
			y += add;
		}
	}

	/**
	 * Get the width of a text with the font.
	 * 
	 * @param font
	 *            , FONT_SMALL, FONT_MEDIUM or FONT_LARGE.
	 * @param text
	 *            , The text that you want to render.
	 */
	public static final int getTextWidth(Graphics g, final int font, final String text) {
		int width = 0;
		Font systemFont = null;
		switch (font) {
		case FONT_SMALL:
			systemFont = SYSTEM_FONT_SMALL;
			break;
		case FONT_MEDIUM:
			systemFont = SYSTEM_FONT_MEDIUM;
			break;
		case FONT_LARGE:
			systemFont = SYSTEM_FONT_LARGE;
			break;
		default:
			systemFont = SYSTEM_FONT_MEDIUM;
			break;
		}

		// Leaves the given font set on g.
		g.setFont(systemFont);
		width = g.getFont().stringWidth(text);
		return width;
	}

	/**
	 * Draw a text with a specific font.
	 * 
	 * @param g
	 *            , The Graphics object.
	 * @param x
	 *            , The rendering region x.
	 * @param y
	 *            , The rendering region y.
	 * @param anchor
	 *            , The horizontal anchor, combined with Graphics.BASELINE.
	 * @param font
	 *            , FONT_SMALL, FONT_MEDIUM or FONT_LARGE.
	 * @param color
	 *            , The color that text should be drawn with.
	 * @param text
	 *            , The text that you want to render.
	 */
	public static final int drawText(Graphics g, final int x, final int y,
			final int anchor, final int font, final int color,
			final String text) {
		int width = 0;

		final int clip_x = g.getClipX();
		final int clip_y = g.getClipY();
		final int clip_width = g.getClipWidth();
		final int clip_height = g.getClipHeight();
		final int pcolor = g.getColor();

		Font systemFont = null;
		int offset = 0;
		// The negative offset raises the baseline. An unknown code draws medium text with offset
		// 0, 3 px lower than FONT_MEDIUM.
		switch (font) {
		case FONT_SMALL:
			systemFont = SYSTEM_FONT_SMALL;
			offset = -3;
			break;
		case FONT_MEDIUM:
			systemFont = SYSTEM_FONT_MEDIUM;
			offset = -3;
			break;
		case FONT_LARGE:
			systemFont = SYSTEM_FONT_LARGE;
			offset = -5;
			break;
		default:
			systemFont = SYSTEM_FONT_MEDIUM;
			break;
		}

		g.setColor(color);
		g.setFont(systemFont);
		width = g.getFont().stringWidth(text);
		// anchor should give only the horizontal part, since BASELINE is always added.
		g.drawString(text, x, y + offset, Graphics.BASELINE | anchor);
		// Color and clip are restored; the font is not.
		g.setColor(pcolor);
		g.setClip(clip_x, clip_y, clip_width, clip_height);

		return width;
	}
}
