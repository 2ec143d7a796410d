package com.dormelio.studio.agent.timer.nd;

import javax.swing.table.DefaultTableModel;

/**
 * Time-window rows: start and end time of day, both "HH:mm:ss" strings.
 */
public class TimeWinTableModel extends DefaultTableModel
{
  public TimeWinTableModel()
  {
    super(new Object[0][], new String[] { "开始时间", "结束时间" });
  }

  public Class<?> getColumnClass(int columnIndex)
  {
    return String.class;
  }
}
