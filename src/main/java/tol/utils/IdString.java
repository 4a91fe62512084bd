package tol.utils;

/**
 * One quest-log entry: the block id of the quest giver's face, the translated quest text and the
 * chapter (1 to 5) of the quest chain.
 */
public class IdString {
	int id;
	String string;
	int number;

	public IdString(int id, String string, int number) {
		this.id = id;
		this.string = string;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public String getString() {
		return string;
	}

	public int getNumber() {
		return number;
	}
}
