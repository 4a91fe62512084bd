package tol.utils;

import java.util.ArrayList;

import sdljava.SDLException;

/**
 * <p>
 * Description: multi choice menu, SDL
 * </p>
 */
public interface MultiChoiceInterface
{

	/**
	 * Takes a raw ArrayList of names; implementations draw through SDL and may throw SDLException.
	 */
	public String multichoice(ArrayList nameList) throws SDLException;

}
