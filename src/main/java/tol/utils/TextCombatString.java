/*
 * Plain holder for one combat text: its string, a vertical offset yDepl, a type code and a crit
 * flag, all set by the constructor and each read or replaced through its getter and setter.
 */
package tol.utils;

public class TextCombatString {
	public boolean isCrit() {
		return crit;
	}

	public void setCrit(boolean crit) {
		this.crit = crit;
	}

	int yDepl;
	String text;
	int type;
	boolean crit;

	public TextCombatString(String text, int yDepl, int type, boolean crit) {
		this.text = text;
		this.yDepl = yDepl;
		this.type = type;
		this.crit = crit;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getYDepl() {
		return yDepl;
	}

	public void setYDepl(int depl) {
		yDepl = depl;
	}
}
