package tol.utils;

/**
 * One queued text box of TextGenerator. An x or y of -1 centres the box on that axis, and a timer
 * of -1 keeps it until removeTalks.
 */
public class TarmakString {
	String text;
	int x;
	int y;
	int timer;
	int color;
	boolean border;
	boolean talk;
	InventoryObject iv;

	/**
	 * Measurement cache filled by TextGenerator; -1 means not measured yet.
	 */
	int maxWidth = -1;
	int totalHeight = -1;

	/**
	 * Counter(timer): the entry is removed after timer+1 rendered frames.
	 */
	Counter count;

	/**
	 * @param color a TextGenerator COLOR_ code
	 * @param talk draws the speech-bubble pointer
	 * @param iv the object whose icon is drawn in the box, or null
	 */
	public TarmakString(String text, int x, int y, int timer, int color, boolean border, boolean talk, InventoryObject iv) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.timer = timer;
		this.color = color;
		this.border = border;
		this.talk = talk;
		this.iv = iv;
		this.count = new Counter(timer);
	}

	/**
	 * A white, bordered speech box with its pointer and no icon. renderNpcTalk uses it for an NPC
	 * with a face: the pointer lifts the box above the speaker, which keeps the 44 pixel high face
	 * box on screen for speakers low on the screen.
	 */
	public TarmakString(String text, int x, int y, int timer) {
		this(text, x, y, timer, TextGenerator.COLOR_WHITE, true, true, null);
	}

	public String getText() {
		return text;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getTimer() {
		return timer;
	}

	public int getColor() {
		return color;
	}

	public boolean isTalk() {
		return talk;
	}

	public InventoryObject getIv() {
		return iv;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	public void setTotalHeight(int totalHeight) {
		this.totalHeight = totalHeight;
	}

	public Counter getCount() {
		return count;
	}
}
