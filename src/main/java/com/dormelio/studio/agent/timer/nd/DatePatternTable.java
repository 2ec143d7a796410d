package com.dormelio.studio.agent.timer.nd;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableModel;

import com.dormelio.pub.tools.Uitool;

import org.jdesktop.swingx.JXTable;

/**
 * One-column table of date patterns ("yyyy-MM-dd", each part may be '*', e.g. "*-12-25"), with a
 * popup menu to insert, append or delete rows.
 */
public class DatePatternTable extends JXTable
{
  private final DefaultTableModel model = new DefaultTableModel(new Object[0][], new String[] { "日期模式(年-月-日, *为任意)" })
  {
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }
  };

  /** True when the popup was opened over no row, so insert appends. */
  boolean newRowOnPop = false;

  protected JPopupMenu dataPatternPop;
  protected JMenuItem mi_InsertPattern;
  protected JMenuItem mi_DeletePattern;

  public DatePatternTable()
  {
    setModel(this.model);
    this.dataPatternPop = new JPopupMenu()
    {
      public void show(Component invoker, int x, int y)
      {
        DatePatternTable.this.onPopOpen(invoker, x, y);
        super.show(invoker, x, y);
      }
    };
    this.mi_InsertPattern = new JMenuItem("插入");
    this.mi_InsertPattern.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        DatePatternTable.this.mi_InsertPatternActionPerformed(evt);
      }
    });
    this.dataPatternPop.add(this.mi_InsertPattern);
    this.mi_DeletePattern = new JMenuItem("删除");
    this.mi_DeletePattern.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        DatePatternTable.this.mi_DeletePatternActionPerformed(evt);
      }
    });
    this.dataPatternPop.add(this.mi_DeletePattern);
    setComponentPopupMenu(this.dataPatternPop);
  }

  void onPopOpen(Component invoker, int x, int y)
  {
    // The popup may be opened from the scroll pane around the table; the point is mapped first.
    Point p = javax.swing.SwingUtilities.convertPoint(invoker, x, y, this);
    int row = rowAtPoint(p);
    this.newRowOnPop = (row < 0);
    if (!this.newRowOnPop) {
      Uitool.selectJTableRow(this, row);
    }
    this.mi_InsertPattern.setText(this.newRowOnPop ? "新建" : "插入");
    this.mi_InsertPattern.setEnabled(isEnabled());
    this.mi_DeletePattern.setEnabled(!this.newRowOnPop && isEnabled());
  }

  private void mi_InsertPatternActionPerformed(ActionEvent evt)
  {
    // A new pattern starts as today's date.
    String[] row = { new SimpleDateFormat("yyyy-MM-dd").format(new Date()) };
    int idx = getSelectedRow();
    if (this.newRowOnPop || idx < 0) {
      this.model.addRow(row);
      idx = this.model.getRowCount() - 1;
    } else {
      idx = convertRowIndexToModel(idx);
      this.model.insertRow(idx, row);
    }
    idx = convertRowIndexToView(idx);
    Uitool.selectJTableRow(this, idx);
    editCellAt(idx, 0);
  }

  private void mi_DeletePatternActionPerformed(ActionEvent evt)
  {
    if (getCellEditor() != null) {
      getCellEditor().cancelCellEditing();
    }
    java.util.TreeSet<Integer> rows = new java.util.TreeSet<>();
    for (int i : getSelectedRows()) {
      rows.add(convertRowIndexToModel(i));
    }
    // remove from the highest index down so earlier indices stay valid
    for (Integer row : rows.descendingSet()) {
      this.model.removeRow(row.intValue());
    }
  }
}
