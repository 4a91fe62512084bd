package tol.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the components of a container from top to bottom at their preferred sizes, with gaps.
 * align places the column in the container's height: TOP, CENTER or BOTTOM; each component keeps
 * its preferred height and gets its preferred width, left-aligned after hgap.
 */
public class VerticalFlowLayout implements LayoutManager {

	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int BOTTOM = 2;

	int align;
	int hgap;
	int vgap;

	public VerticalFlowLayout() {
		this(TOP, 5, 5);
	}

	public VerticalFlowLayout(int align, int hgap, int vgap) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	// the components are read from the container at each layout, none is kept here
	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0;
		int height = vgap;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				width = Math.max(width, d.width);
				height += d.height + vgap;
			}
		}
		return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int y = insets.top + vgap;
		int free = parent.getHeight() - preferredLayoutSize(parent).height;
		if (free > 0 && align == CENTER) {
			y += free / 2;
		} else if (free > 0 && align == BOTTOM) {
			y += free;
		}
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				c.setBounds(insets.left + hgap, y, d.width, d.height);
				y += d.height + vgap;
			}
		}
	}
}
