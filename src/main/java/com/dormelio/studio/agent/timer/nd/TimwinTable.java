/*
 * A JXTable of daily time windows, one row per start/end pair, with a right-click menu for adding
 * and deleting rows. Before the menu shows, onTimewinPopOpen checks the clicked point: a hit
 * selects that row and makes the first item insert at it, a miss makes it append a new row and
 * disables delete. Every cell is edited through the one DefaultWfCellEditor wrapping a
 * TimeSelectPane.
 */
package com.dormelio.studio.agent.timer.nd;

import com.dormelio.bstudio.propsheet.DefaultWfCellEditor;
import com.dormelio.pub.gui.TimeSelectPane;
import com.dormelio.pub.tools.Uitool;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class TimwinTable extends JXTable
{
  private final TimeWinTableModel model = new TimeWinTableModel();

  /**
   * Set by onTimewinPopOpen and read by the insert handler; true when the popup opened on no row.
   */
  boolean newRowOnPop = false;

  final TimeSelectPane timeSelectPane = new TimeSelectPane();
  final DefaultWfCellEditor cellEditor = new DefaultWfCellEditor(new TimeSelectPane());
  protected JMenuItem mi_DeleteTimewin;
  protected JMenuItem mi_InsertTimewin;
  protected JPopupMenu timewinPop;

  public TimwinTable()
  {
    initComponents();

    setModel(this.model);
  }

  private void initComponents()
  {
    this.timewinPop = new JPopupMenu()
    {
      // Runs before the menu appears so the item labels and enabled states match the clicked
      // position.
      public void show(Component invoker, int x, int y)
      {
        TimwinTable.this.onTimewinPopOpen(x, y);
        super.show(invoker, x, y);
      }
    };
    this.mi_InsertTimewin = new JMenuItem();
    this.mi_DeleteTimewin = new JMenuItem();

    this.mi_InsertTimewin.setText("插入");
    this.mi_InsertTimewin.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimwinTable.this.mi_InsertTimewinActionPerformed(evt);
      }
    });
    this.timewinPop.add(this.mi_InsertTimewin);

    this.mi_DeleteTimewin.setText("删除");
    this.mi_DeleteTimewin.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimwinTable.this.mi_DeleteTimewinActionPerformed(evt);
      }
    });
    this.timewinPop.add(this.mi_DeleteTimewin);

    setCellEditor(this.cellEditor);
    setComponentPopupMenu(this.timewinPop);
  }

  private void mi_DeleteTimewinActionPerformed(ActionEvent evt)
  {
    // remove from the highest index down so earlier indices stay valid
    TreeSet<Integer> rows = new TreeSet<>();
    // Selected view rows are mapped to model indices, so sorting or filtering does not remove the
    // wrong rows; the TreeSet also drops duplicates.
    for (int i : getSelectedRows()) {
      rows.add(Integer.valueOf(convertRowIndexToModel(i)));
    }

    while (!rows.isEmpty()) {
      Integer row = rows.last();
      rows.remove(row);
      this.model.removeRow(row.intValue());
    }
  }

  private void mi_InsertTimewinActionPerformed(ActionEvent evt)
  {
    if (this.newRowOnPop) {
      // New rows start at 00:00:00 to 00:00:00; the last model index is mapped to a view index
      // before editing, since sorting can place the row elsewhere.
      this.model.addRow(new String[] { "00:00:00", "00:00:00" });
      int row = convertRowIndexToView(this.model.getRowCount() - 1);
      editCellAt(row, 0);
      Uitool.selectJTableRow(this, row);
    } else {
      // onTimewinPopOpen selected the clicked row, so a row is selected here. The new row takes
      // that row's model index and shifts the old row down.
      int row = getSelectedRow();
      assert (row >= 0);
      row = convertRowIndexToModel(row);
      this.model.insertRow(row, new String[] { "00:00:00", "00:00:00" });
      row = convertRowIndexToView(row);
      Uitool.selectJTableRow(this, row);
      editCellAt(row, 0);
    }
  }

  void onTimewinPopOpen(int x, int y) {
    Point p = new Point(x, y);
    int row = rowAtPoint(p);

    this.newRowOnPop = (row < 0);
    if (!this.newRowOnPop) {
      Uitool.selectJTableRow(this, row);
    }
    this.mi_InsertTimewin.setText(this.newRowOnPop ? "新建" : "插入");
    // Delete is offered only when a row was hit and the table is enabled.
    this.mi_DeleteTimewin.setEnabled((!this.newRowOnPop) && (super.isEnabled()));
  }

  public TableCellEditor getCellEditor(int row, int column)
  {
    // Every cell shares one editor, whatever the row and column.
    return this.cellEditor;
  }

  public boolean editCellAt(int row, int column)
  {
    boolean retValue = super.editCellAt(row, column);
    return retValue;
  }

  public void setEnabled(boolean enabled) {
    // Keeps both menu items in step with the table, which TimeWindowCheckPane enables from its
    // checkbox; onTimewinPopOpen can still disable delete when the menu opens.
    super.setEnabled(enabled);

    this.mi_InsertTimewin.setEnabled(enabled);
    this.mi_DeleteTimewin.setEnabled(enabled);
  }

  public TableModel getModel()
  {
    // While the superclass constructor runs, this class's field initializers have not yet run, so
    // model is still null and the inherited model is returned.
    return this.model == null ? super.getModel() : this.model;
  }
}
