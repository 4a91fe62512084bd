package tol.utils;

/**
 * A text drawn on every frame of a cinematic with TextGenerator.drawText, so color is a
 * TextGenerator COLOR_ code and align an ALIGN_ code.
 */
public class CinematicText {
	String text;
	int x;
	int y;
	int color = TextGenerator.COLOR_WHITE;
	int align = TextGenerator.ALIGN_LEFT;

	/**
	 * drawText can only use its colour codes, so r, g and b are not kept: the text is white and
	 * left-aligned.
	 */
	public CinematicText(String text, int x, int y, int r, int g, int b) {
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public CinematicText(String text, int x, int y, int color, int align) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.color = color;
		this.align = align;
	}

	public String getText() {
		return text;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getColor() {
		return color;
	}

	public int getAlign() {
		return align;
	}
}
