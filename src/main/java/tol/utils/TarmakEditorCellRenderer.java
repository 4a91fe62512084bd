/*
 * Renders each cell of the editor's zone table as a JLabel chosen by the editor's current mode.
 * Properties mode shows the first marker a cell carries, in a fixed priority order, and falls back
 * to its tile image; enemies mode shows a mob icon or a ground tile; any other mode draws block or
 * ground tiles according to the editor's draw mode. A value that is not a TarmakZoneCell fails the
 * cast, and the catch block then tries it as a MobType so it can be shown as its mob icon.
 */
package tol.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TarmakEditorCellRenderer extends DefaultTableCellRenderer {
	public static final long serialVersionUID = 123456L; 
	public EditorInterface edt = null;	
	
	JLabel emptyLabel = new JLabel();
	ImageIcon emptyIcon = null;
	/**
	 * The fallback icon is loaded and scaled to 40×40 once here and reused by every call that
	 * returns an empty cell.
	 */
	public TarmakEditorCellRenderer(EditorInterface edt) {
		this.edt=edt;
		emptyIcon = new ImageIcon("images/empty.gif");
		emptyIcon.setImage(emptyIcon.getImage().getScaledInstance(40, 40,
				0));
	}

	@SuppressWarnings("unused")
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		TarmakZoneCell cell = null;
		int mode = 0;
		if(edt!=null) {
			mode = edt.getMode();
		}		
		try {
			cell = (TarmakZoneCell) value;
			if (cell != null) {
				switch (mode) {
				// Order decides what shows when a cell has several properties: start beats
				// everything, and a cell with both an action id and a mob shows the action. Ground
				// cells show their ground id before the block id is considered, and only ids above
				// 0 count here.
				case Editor.PROPERTIES_MODE:
						if (cell.isStart) { return getLabel(table,"start.gif", isSelected,hasFocus, row, column); 	}
						if (cell.getMultiOptionType()>0) { return new JLabel("M:"+cell.getMultiOptionType()+":"+cell.getMultiOptionSubType(),JLabel.CENTER); 	}
						if (cell.getEntryID()>0) { return new JLabel("I:"+cell.getEntryID(),JLabel.CENTER); 	}
						if (cell.getNpcId()>0) { return new JLabel("NPC:"+cell.getNpcId(),JLabel.CENTER); 	}
						if (cell.getSelledId()>0) { return new JLabel("SEL:"+cell.getSelledId(),JLabel.CENTER); 	}					
						if (cell.isExit()) { return new JLabel("EXIT", JLabel.CENTER); 	}
						if (cell.getActionId()!=null && cell.getActionId().length()>0) { return new JLabel("A:"+cell.getActionId(), JLabel.CENTER); 	}	
						if (cell.getActionShowId()!=null && cell.getActionShowId().length()>0) { return new JLabel("A:"+cell.getActionShowId(), JLabel.CENTER); 	}
						if (cell.getActionChangeIdId()!=null && cell.getActionChangeIdId().length()>0) { return new JLabel("A:"+cell.getActionChangeIdId(), JLabel.CENTER); 	}	
						if (cell.getEnnemiDrop()!=null && cell.getEnnemiDrop().length()>0) { return new JLabel("DROP", JLabel.CENTER); 	}						
						if (cell.getEnnemiSpawnId()!=null && cell.getEnnemiSpawnId().length()>0) { return new JLabel("SPAWN", JLabel.CENTER); 	}
						// Direction codes 3, 4, 2 and 1 map to the labels R-R, R-L, R-U and R-D;
						// any other positive code falls through to the checks below.
						if (cell.getRollingCarpetDirection()>0 && mode == Editor.PROPERTIES_MODE) {
							if (cell.getRollingCarpetDirection()==3) { return new JLabel("R-R", JLabel.CENTER);	}
							if (cell.getRollingCarpetDirection()==4) { return new JLabel("R-L", JLabel.CENTER);	}
							if (cell.getRollingCarpetDirection()==2) { return new JLabel("R-U", JLabel.CENTER);	}
							if (cell.getRollingCarpetDirection()==1) { return new JLabel("R-D", JLabel.CENTER);	}
						}
						if (!cell.getMobId().equals("")) {
							return getLabel(MobTypeManager.getHandle().getMobIcon(cell.getMobId()),hasFocus, row, column);
						}
						if (cell.getObjectId()>0) { 
							return new JLabel("O:"+cell.getObjectId(), JLabel.CENTER);
						}
						if (cell.getType() == TarmakZoneCell.GROUND) {
							return getLabel(cell.getId(), cell.getType(),hasFocus, row, column);
						}
						if (cell.getBlockId() > 0 ) {
							return getLabel(cell.getBlockId(), cell.getType(),hasFocus, row, column);
						}	
					return new JLabel(emptyIcon);
				case Editor.ENNEMIS_MODE:
					if (!cell.getMobId().equals("")) {
						return getLabel(MobTypeManager.getHandle().getMobIcon(cell.getMobId()),hasFocus, row, column);
					}
					if (cell.getType() == TarmakZoneCell.GROUND) {
						return getLabel(cell.getId(), cell.getType(),hasFocus, row, column);
					}
					return emptyLabel;				
				default:	
					// Cells flagged isFromList are drawn by their own type regardless of draw
					// mode.
					if (cell.isFromList) {
						if (cell.getType() == TarmakZoneCell.GROUND) {
							return getLabel(cell.getId(), TarmakZoneCell.GROUND, hasFocus, row, column);	
						}
						else {
							return getLabel(cell.getBlockId(), TarmakZoneCell.BLOCK, hasFocus, row, column);
						}	
					}
					else {
						// Here an id of 0 counts, unlike in the properties checks: a block id
						// above −1 wins when blocks are drawn, and otherwise a ground id above −1
						// shows when ground is drawn.
						if (cell.getBlockId() > -1
								&& (edt.getDrawMode() == Editor.DRAW_BLOCK
										|| edt.getDrawMode() == Editor.DRAW_BOTH)) {
							return getLabel(cell.getBlockId(),TarmakZoneCell.BLOCK,
									hasFocus, row, column);
						} else if (cell.getId() > -1
								&& (edt.getDrawMode() == Editor.DRAW_GROUND || edt.getDrawMode() == Editor.DRAW_BOTH)) {
							return getLabel(cell.getId(),TarmakZoneCell.GROUND,
									hasFocus, row, column);
						}					
						return new JLabel(emptyIcon);
					}	
				}
			}
		}
		catch (Exception e) {
			// Reached when the cast to TarmakZoneCell fails; if value is not a MobType either, the
			// second exception is dropped and the empty icon below is returned.
			try {
				return getLabel(MobTypeManager.getHandle().getMobIcon(((MobType)value).getId()),hasFocus, row, column);
			}catch (Exception e1) {
				
			}
		}
		return new JLabel(emptyIcon);
	}

	/**
	 * The tile image comes from ZoneSprites by id and type, and the tooltip gives the id and the
	 * cell's row and column.
	 */
	private JLabel getLabel(int id,int type, boolean hasFocus, int row, int column) {
		JLabel lbl = new JLabel(ZoneSprites.getHandle().getEditorImage(id,type));
		lbl.setToolTipText("ID:"+id+":Row:"+row+":Column"+column);
		if (hasFocus) {
			lbl.setBorder(UIManager
					.getBorder("Table.focusCellHighlightBorder"));
		} else {
			lbl.setBorder(noFocusBorder);
		}
		return lbl;
	}

	private JLabel getLabel(JTable table, String name, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Loads and scales the image from the given path on every call; an editable cell with
		// focus gets yellow colours.
		ImageIcon image = new ImageIcon(name);
		image.setImage(image.getImage().getScaledInstance(40, 40,
				0));
		JLabel lbl = new JLabel(image);
		lbl.setPreferredSize(new Dimension(40, 40));
		if (isSelected) {
			lbl.setForeground(table.getSelectionForeground());
			lbl.setBackground(table.getSelectionBackground());
		} else {
			lbl.setForeground(table.getForeground());
			lbl.setBackground(table.getBackground());
		}

		setFont(table.getFont());

		if (hasFocus) {
			lbl.setBorder(UIManager
					.getBorder("Table.focusCellHighlightBorder"));
			if (table.isCellEditable(row, column)) {
				lbl.setForeground(Color.YELLOW);
				lbl.setBackground(Color.YELLOW);

			}
		} else {
			lbl.setBorder(noFocusBorder);
		}
		return lbl;
	}

	/**
	 * Scales the given icon in place rather than a copy, so the caller's ImageIcon object itself
	 * becomes 40×40.
	 */
	private JLabel getLabel(ImageIcon icon, boolean hasFocus, int row, int column) {
		ImageIcon image = icon;
		image.setImage(image.getImage().getScaledInstance(40, 40,
				0));
		JLabel lbl = new JLabel(image);
		lbl.setPreferredSize(new Dimension(40, 40));
		if (hasFocus) {
			lbl.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else {
			lbl.setBorder(noFocusBorder);
		}
		return lbl;
	}	
}
