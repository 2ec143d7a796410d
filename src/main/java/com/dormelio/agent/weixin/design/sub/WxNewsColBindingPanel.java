/*
 * Shows a fixed two-column table that binds four named fields (Title, Description, PicUrl, Url) to
 * target names. Column 0 holds the field key and column 1 holds the bound target. The UI cannot
 * edit either column directly, so a binding changes only in three ways: a String dropped onto a
 * row, the Delete key clearing the selected rows, or setValueByKey. Callers read the bindings back
 * by key with getValueByKey.
 */
package com.dormelio.agent.weixin.design.sub;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JPanel;

/**
 * 图文列绑定列表面板
 */
public class WxNewsColBindingPanel extends JPanel{
	public static final Log	log	= LogFactory.getLog();
	DropTarget dropTarget;
	final Ret ret = new Ret();
	
	/** Creates new form WxNewsColBindingPanel */
	public WxNewsColBindingPanel() {
		// initComponents must come first, because wfinit attaches the drop target to the jtable it
		// creates.
		initComponents();
		wfinit();
		
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
                jScrollPane1 = new javax.swing.JScrollPane();
                jtable = new javax.swing.JTable();

                setLayout(new java.awt.BorderLayout());

                // These four rows are fixed; their column-0 keys are what setValueByKey and
                // getValueByKey match against.
                jtable.setModel(new javax.swing.table.DefaultTableModel(
                        new Object [][] {
                                {"Title", null},
                                {"Description", null},
                                {"PicUrl", null},
                                {"Url", null}
                        },
                        new String [] {
                                "微信变量", "绑定到目标"
                        }
                ) {
                        Class[] types = new Class [] {
				java.lang.String.class, java.lang.String.class
                        };
                        // Both columns are read-only to the user, so bindings change only through
                        // drop, Delete or setValueByKey.
                        boolean[] canEdit = new boolean [] {
				false, false
                        };

                        public Class getColumnClass(int columnIndex) {
                                return types [columnIndex];
                        }

                        public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit [columnIndex];
                        }
                });
				jtable.addKeyListener(new java.awt.event.KeyAdapter() {
					public void keyPressed(java.awt.event.KeyEvent evt) {
						jtableKeyPressed(evt);
					}
				});
				jScrollPane1.setViewportView(jtable);

                add(jScrollPane1, java.awt.BorderLayout.CENTER);

        }// </editor-fold>//GEN-END:initComponents

	private void jtableKeyPressed(java.awt.event.KeyEvent evt) {
		switch (evt.getKeyCode()) {
			case java.awt.event.KeyEvent.VK_DELETE:

				int[] rows = jtable.getSelectedRows();
				for (int r : rows) {
					// The cell is cleared to an empty string, not null, so getValueByKey then
					// returns "".
					jtable.setValueAt("", r, 1);
				}
				break;
			default:
				break;
		}
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jtable;
	// End of variables declaration//GEN-END:variables

	private void wfinit() {
		dropListener = new WxVar_dropListener();
		// Registers the listener so drops onto the table reach WxVar_dropListener.drop.
		dropTarget= new DropTarget(jtable, dropListener);
	}

	WxVar_dropListener dropListener;
	class WxVar_dropListener implements DropTargetListener {

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void drop(DropTargetDropEvent dtde) {
			try {
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = tr.getTransferDataFlavors();
				for (int i = 0; i < flavors.length; i++) {
					// Only a serialized-object flavor is taken, and the first such flavor decides
					// the drop; other flavors are skipped.
					if (flavors[i].isMimeTypeEqual("application/x-java-serialized-object")) {
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						Object o = tr.getTransferData(flavors[i]);
						if (o instanceof String) {
							String bindTarget = (String) o;
							// rowAtPoint gives -1 when the drop lands below the last row, so the
							// range check skips the write in that case.
							int row = jtable.rowAtPoint(dtde.getLocation());
							if (row >= 0 && row < jtable.getRowCount()) {
								jtable.setValueAt(bindTarget, row, 1);
							}
						}
						// The drop is reported complete once the flavor is accepted, even if the
						// payload was not a String or hit no row.
						dtde.dropComplete(true);
						return;
					}
				}

				// No serialized-object flavor was offered, so the drop is rejected.
				dtde.dropComplete(false);

			} catch (Exception e) {
				// Any failure while reading the transfer data is logged, and the drop is reported
				// as failed.
				log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
				dtde.dropComplete(false);
			}
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
	}
	
	/**
	 * 修改col1到coll的信息 以key==col0的filter.
	 * @param key
	 * @param val
	 */
	public void setValueByKey(String key, String val) {
		for (int row = 0; row < jtable.getRowCount(); row++) {
			String col0 = (String) jtable.getValueAt(row, 0);
			// Every row is scanned; because the keys are distinct, at most one row is updated, and
			// an unknown key changes nothing.
			if (col0.equals(key)) {
				jtable.setValueAt(val, row, 1);
			}
		}
	}
	
	/**
	 * 获取col1的值
	 * @param key
	 * @return
	 */
	public String getValueByKey(String key) {
		for (int row = 0; row < jtable.getRowCount(); row++) {
			String col0 = (String) jtable.getValueAt(row, 0);
			if (col0.equals(key)) {
				// A row whose binding was never set still holds null, so null can come back here.
				return (String)jtable.getValueAt(row, 1);
			}
		}
		// Returned only when no row has the given key.
		return "";
	}


}
