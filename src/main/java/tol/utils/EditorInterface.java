package tol.utils;

/**
 * What TarmakEditorCellRenderer asks the Editor: the mode (Editor.DRAW_MODE, PROPERTIES_MODE or
 * ENNEMIS_MODE) and, in draw mode, which layers to show (Editor.DRAW_BLOCK, DRAW_GROUND or
 * DRAW_BOTH).
 */
public interface EditorInterface {
	int getMode();

	int getDrawMode();
}
