/*
 * Edits a workflow node's timing restrictions in a modal dialog: a table of daily time windows, a
 * weekday selector and a table of date patterns, each switched on by its own checkbox. setEnv must
 * come first; it stores the node and calls initScreen, which fills the widgets from six node
 * properties. designNode then builds the dialog, blocks while it is shown, and calls
 * updatePropValues only when OK closed it. fetchData turns the current widget state into a
 * TimeWindowChecker, which serves both for saving and for the preview pane that lists successive
 * time points and whether each falls inside the configured windows.
 */
package com.dormelio.studio.agent.timer.nd;

import com.dormelio.agent.timer.TimeWindowChecker;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.util.TimeLenSelectPane;
import com.dormelio.pub.gui.util.WeekdaysSelectPane;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.TimeLenUnit;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXTable;

public class TimeWindowCheckPane extends javax.swing.JPanel
  implements I_NodeDesigner
{
  public static final Log log = LogFactory.getLog();
  /**
   * Error buffer passed to TimeLenUnit.parseTimeLenUnit when the preview interval is parsed.
   */
  StringBuffer errInfo = new StringBuffer();
  WfNodeRt wfNode;
  /**
   * Result of the dialog, read by designNode after the modal dialog returns; it starts as Cancel
   * and is changed only by the OK and Cancel handlers, so closing the dialog any other way leaves
   * the previous value.
   */
  Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;

  private JButton cancelButton;
  private JScrollPane datePatternSP;
  private JXTable datePatternTable;
  private JCheckBox datesPatternCheck;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JPanel jPanel2;
  private JScrollPane jScrollPane3;
  private JButton okButton;
  private JToggleButton previewButton;
  private JXDatePicker previewDatePicker;
  private JTextField previewInterval;
  private JButton previewIntervalButton;
  private JPanel previewPane;
  private JXTable previewTable;
  private JComboBox previewTimeCount;
  private JButton previewTryButton;
  private JCheckBox timeWindowCheck;
  private JXTable timeWindowTable;
  private JScrollPane timewinSP;
  private JCheckBox weekdaysCheck;
  private WeekdaysSelectPane weekdaysSelectPane;
  /**
   * Created in designNode; the preview toggle and the OK and Cancel handlers call into it, so they
   * rely on designNode having run.
   */
  WfShell_Dialog dlg;

  public TimeWindowCheckPane()
  {
    initComponents();

    Uitool.alternateRowHighlighter_onJXTable(timeWindowTable);

    Uitool.alternateRowHighlighter_onJXTable(previewTable);
    // Pixel widths for the three preview columns: index, time point and in-window flag.
    Uitool.setTableColumnWidths(previewTable, new int[] { 40, 170, 90 });
  }

  private void initComponents()
  {
    timeWindowCheck = new JCheckBox();
    timewinSP = new JScrollPane();
    timeWindowTable = new TimwinTable();
    weekdaysCheck = new JCheckBox();
    datesPatternCheck = new JCheckBox();
    okButton = new JButton();
    cancelButton = new JButton();

    previewPane = new JPanel();

    jPanel2 = new JPanel();
    jLabel1 = new JLabel();
    previewDatePicker = new JXDatePicker();
    jLabel3 = new JLabel();
    jLabel2 = new JLabel();
    previewTimeCount = new JComboBox();
    previewInterval = new JTextField();
    previewIntervalButton = new JButton();
    previewTryButton = new JButton();

    jScrollPane3 = new JScrollPane();
    previewTable = new JXTable();
    previewButton = new JToggleButton();

    weekdaysSelectPane = new WeekdaysSelectPane();
    datePatternSP = new JScrollPane();
    datePatternTable = new DatePatternTable();

    // Null layout, so every component below is placed with fixed setBounds coordinates.
    setLayout(null);

    timeWindowCheck.setText("时间窗口检查");
    timeWindowCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.timeWindowCheckActionPerformed(evt);
      }
    });
    add(timeWindowCheck);
    timeWindowCheck.setBounds(0, 20, 120, 20);

    // The table's popup menu is also put on its scroll pane, so right-clicking the empty part of
    // the viewport opens the same insert/delete menu.
    timewinSP.setComponentPopupMenu(((TimwinTable)this.timeWindowTable).timewinPop);

    timewinSP.setViewportView(timeWindowTable);

    add(timewinSP);
    timewinSP.setBounds(120, 20, 300, 120);

    weekdaysCheck.setText("星期日期检查");
    weekdaysCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.weekdaysCheckActionPerformed(evt);
      }
    });
    add(weekdaysCheck);
    weekdaysCheck.setBounds(0, 157, 120, 23);

    datesPatternCheck.setText("日期检查");
    datesPatternCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.datesPatternCheckActionPerformed(evt);
      }
    });
    add(datesPatternCheck);
    datesPatternCheck.setBounds(0, 230, 120, 20);

    okButton.setText("确定");
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.okButtonActionPerformed(evt);
      }
    });
    add(okButton);
    okButton.setBounds(130, 350, 70, 23);

    cancelButton.setText("取消");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.cancelButtonActionPerformed(evt);
      }
    });
    add(cancelButton);
    cancelButton.setBounds(230, 350, 70, 23);

    previewPane.setLayout(new BorderLayout());

    previewPane.setPreferredSize(new Dimension(360, 438));

    jPanel2.setLayout(null);

    jPanel2.setPreferredSize(new Dimension(227, 90));

    jLabel1.setText("预览开始时间");
    jPanel2.add(jLabel1);
    jLabel1.setBounds(0, 0, 72, 30);

    // Same pattern as the SimpleDateFormat used for preview rows, so the start time and the listed
    // times read alike.
    previewDatePicker.setFormats(new String[] { "EEE yyyy-MM-dd HH:mm:ss" });

    previewDatePicker.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        TimeWindowCheckPane.this.previewDatePickerActionPerformed(evt);
      }
    });
    jPanel2.add(previewDatePicker);
    previewDatePicker.setBounds(79, 0, 220, 26);

    jLabel3.setText("预览时间间隔");
    jPanel2.add(jLabel3);
    jLabel3.setBounds(0, 25, 72, 30);

    jLabel2.setText("预览时间个数");
    jPanel2.add(jLabel2);
    jLabel2.setBounds(0, 60, 72, 20);

    // Editable, so a count other than the presets can be typed; previewTryButtonActionPerformed
    // parses whatever the combo holds.
    previewTimeCount.setEditable(true);
    previewTimeCount.setModel(new DefaultComboBoxModel(new String[] { "5", "10", "20", "50", "100" }));

    previewTimeCount.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.previewTimeCountActionPerformed(evt);
      }
    });
    jPanel2.add(previewTimeCount);
    previewTimeCount.setBounds(80, 60, 140, 23);

    // Not typed into directly; the value changes only through the dialog opened by
    // previewIntervalButton and is parsed by TimeLenUnit.parseTimeLenUnit.
    previewInterval.setEditable(false);
    previewInterval.setText("30M");

    jPanel2.add(previewInterval);
    previewInterval.setBounds(80, 30, 170, 20);

    previewIntervalButton.setText("..");

    previewIntervalButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        TimeWindowCheckPane.this.previewIntervalButtonActionPerformed(evt);
      }
    });
    jPanel2.add(previewIntervalButton);
    previewIntervalButton.setBounds(250, 30, 50, 23);

    previewTryButton.setText("计算");
    previewTryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.previewTryButtonActionPerformed(evt);
      }
    });
    jPanel2.add(previewTryButton);
    previewTryButton.setBounds(227, 60, 70, 23);

    previewPane.add(jPanel2, "North");

    // Read-only model; declaring the third column Boolean makes JTable render the in-window flag
    // as a checkbox.
    previewTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "序号", "时间点", "是否在窗口内" }) {
      boolean[] canEdit = { false, false, false };
      Class[] types = { Integer.class, String.class, Boolean.class };

      public Class getColumnClass(int columnIndex) {
        return this.types[columnIndex];
      }

      public boolean isCellEditable(int rowIndex, int columnIndex) {
        return this.canEdit[columnIndex];
      }
    });
    jScrollPane3.setViewportView(previewTable);

    previewPane.add(jScrollPane3, "Center");

    add(previewPane);
    previewPane.setBounds(430, 20, 300, 350);

    previewButton.setText("预览");
    previewButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) {
        TimeWindowCheckPane.this.previewButtonActionPerformed(evt);
      }
    });
    add(previewButton);
    previewButton.setBounds(340, 350, 70, 23);

    weekdaysSelectPane.setBorder(BorderFactory.createEtchedBorder());
    weekdaysSelectPane.setEnabled(false);
    add(weekdaysSelectPane);
    weekdaysSelectPane.setBounds(120, 150, 300, 70);

    // As with the time-window table, the pattern table's popup menu is reused on its scroll pane.
    datePatternSP.setComponentPopupMenu(((DatePatternTable)this.datePatternTable).dataPatternPop);

    datePatternSP.setViewportView(datePatternTable);

    add(datePatternSP);
    datePatternSP.setBounds(120, 230, 300, 110);
  }

  /**
   * Recomputes the preview from the unsaved widget state through fetchData, so it reflects edits
   * before OK is pressed. Row i shows the start plus i intervals: with a count of 3 the rows are
   * start, start+interval and start+2·interval, each tested with isTimeInWindow before the
   * timestamp advances.
   */
  private void previewTryButtonActionPerformed(ActionEvent evt)
  {
    TimeWindowChecker c = fetchData();

    Timestamp ts = new Timestamp(previewDatePicker.getDateInMillis());
    TimeLenUnit tu = TimeLenUnit.parseTimeLenUnit(previewInterval.getText(), this.errInfo);

    // Numtool.parseInt is given 5 as the default for the editable combo's value.
    int count = Numtool.parseInt(previewTimeCount.getSelectedItem(), 5);

    DefaultTableModel model = Uitool.getDefaultTableModel_onPossible(this.previewTable);
    // Clears earlier results so each run lists only the current series.
    model.setRowCount(0);

    SimpleDateFormat f = new SimpleDateFormat("EEE yyyy-MM-dd HH:mm:ss");
    for (int i = 0; i < count; i++) {
      boolean b = c.isTimeInWindow(ts);
      Object[] row = { i, f.format(Long.valueOf(ts.getTime())), b };
      model.addRow(row);

      ts = Timetool.addTimeLenUnit(ts, tu);
    }
  }

  private void previewIntervalButtonActionPerformed(ActionEvent evt)
  {
    AbstractStudioApp app = AbstractStudioApp.getApp();
    TimeLenSelectPane p = new TimeLenSelectPane();
    p.init(previewInterval.getText());
    WfShell_Dialog d = new WfShell_Dialog(app, "请选择预览间隔", true);
    d.setBounds(app.getCenterBounds(620, 70));
    d.setContentPane(p);
    p.setContainer(d);
    // The dialog is modal, so setVisible blocks until it closes and only then is the chosen length
    // copied back into the field.
    d.setVisible(true);

    previewInterval.setText(p.getTimeLenString());
  }

  /**
   * Fires on picking a preset or committing typed text, rerunning the preview with the new count.
   */
  private void previewTimeCountActionPerformed(ActionEvent evt)
  {
    previewTryButtonActionPerformed(null);
  }

  /**
   * Only commits pending cell edits; changing the start date does not rerun the preview.
   */
  private void previewDatePickerActionPerformed(ActionEvent evt)
  {
    stopAllEditing();
  }

  private void datesPatternCheckActionPerformed(ActionEvent evt) {
    this.datePatternTable.setEnabled(this.datesPatternCheck.isSelected());

    // Turning the check off commits any open cell edit first, so a typed but unconfirmed value
    // reaches the model instead of staying in the editor of a disabled table.
    if (!this.datesPatternCheck.isSelected()) {
      stopAllEditing();
    }
  }

  private void timeWindowCheckActionPerformed(ActionEvent evt) {
    this.timeWindowTable.setEnabled(this.timeWindowCheck.isSelected());

    // Only this table's editor is stopped here, unlike stopAllEditing which handles both tables.
    if (!this.timeWindowCheck.isSelected()) {
      TableCellEditor ce = this.timeWindowTable.getCellEditor();
      if (ce != null)
        ce.stopCellEditing();
    }
  }

  /**
   * Uses dlg, so it is first reached through designNode, which calls it with the toggle forced off
   * to hide the preview pane.
   */
  private void previewButtonActionPerformed(ActionEvent evt) {
    stopAllEditing();

    previewPane.setVisible(previewButton.isSelected());
    dlg.setSize(previewButton.isSelected() ? 750 : 750, dlg.getHeight());

    if (previewButton.isSelected()) {
      previewTryButtonActionPerformed(null);
    }
    // updateComponentTreeUI reapplies the look and feel to the whole panel tree after the preview
    // pane is shown or hidden.
    SwingUtilities.updateComponentTreeUI(this);
    repaint();
  }

  private void cancelButtonActionPerformed(ActionEvent evt) {
    // Commits any open edit before closing; closing the dialog lets the blocked setVisible call in
    // designNode return.
    stopAllEditing();

    this.exitDialogButton = Const.DialogButton.Cancel;
    this.dlg.close();
  }

  private void okButtonActionPerformed(ActionEvent evt) {
    // Committing the edit matters here: updatePropValues reads the table models after the dialog
    // closes, and a value still inside a cell editor would not be in the model yet.
    stopAllEditing();

    this.exitDialogButton = Const.DialogButton.Ok;
    this.dlg.close();
  }

  private void weekdaysCheckActionPerformed(ActionEvent evt) {
    this.weekdaysSelectPane.setPanelEnabled(this.weekdaysCheck.isSelected());
  }

  /**
   * Needs setEnv first, which sets wfNode and fills the widgets. The dialog takes its bounds from
   * r and shows the node id in its title.
   */
  public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo)
  {
    AbstractStudioApp app = AbstractStudioApp.getApp();
    assert (this.wfNode != null);

    setFont(Wftool.getDefaultFont());

    String title = String.format("时间窗检测：节点<%s>", new Object[] { Integer.valueOf(this.wfNode.getNodeId()) });
    this.dlg = new WfShell_Dialog(app, title, true);
    this.dlg.setModal(true);
    this.dlg.setBounds(r);
    this.dlg.setContentPane(this);

    // Each session starts with the preview hidden.
    this.previewButton.setSelected(false);
    previewButtonActionPerformed(null);

    // Blocks until OK or Cancel closes the modal dialog.
    this.dlg.setVisible(true);

    if (this.exitDialogButton == Const.DialogButton.Ok) {
      updatePropValues();
    }
    return this.exitDialogButton;
  }

  /**
   * Each table or selector is enabled to match its checkbox as soon as that checkbox is restored.
   */
  void initScreen()
  {
    this.timeWindowCheck.setSelected(this.wfNode.properties.getPropValAsBoolean("dayTimeWinRestrict"));
    this.timeWindowTable.setEnabled(this.timeWindowCheck.isSelected());
    this.weekdaysCheck.setSelected(this.wfNode.properties.getPropValAsBoolean("weekdayWinRestrict"));
    this.weekdaysSelectPane.setPanelEnabled(this.weekdaysCheck.isSelected());
    this.datesPatternCheck.setSelected(this.wfNode.properties.getPropValAsBoolean("datePatternRestrict"));
    this.datePatternTable.setEnabled(this.datesPatternCheck.isSelected());

    String dayTimeWinString = this.wfNode.properties.getPropValAsString("dayTimeWinString");
    // Windows are stored as start-end pairs joined by ';'. For example
    // 08:00:00-12:00:00;13:00:00-17:00:00 gives two rows, each split at '-' into the start and end
    // columns; empty segments, such as the single one an empty string yields, add no row.
    String[] ss = dayTimeWinString.trim().split(";");
    DefaultTableModel tm = (DefaultTableModel)this.timeWindowTable.getModel();
    for (String s : ss) {
      if (s.length() == 0)
        continue;
      String[] win = s.split("-");
      tm.addRow(win);
    }

    String datePatternString = this.wfNode.properties.getPropValAsString("datePatternString");
    // Each non-empty ';'-separated segment becomes a one-column row in the pattern table.
    ss = datePatternString.trim().split(";");
    tm = (DefaultTableModel)this.datePatternTable.getModel();
    for (String s : ss) {
      if (s.length() != 0)
      {
        tm.addRow(new String[]{ s });
      }
    }

    String weekdayWinString = this.wfNode.properties.getPropValAsString("weekdayWinString");
    this.weekdaysSelectPane.wfinit(weekdayWinString);
  }

  void updatePropValues()
  {
    // Goes through fetchData so the saved strings use the same ';' and '-' layout that initScreen
    // parses.
    TimeWindowChecker c = fetchData();

    this.wfNode.properties.setProp("dayTimeWinRestrict", Boolean.valueOf(c.isDayTimeWinRestrict()));
    this.wfNode.properties.setProp("weekdayWinRestrict", Boolean.valueOf(c.isWeekdayWinRestrict()));
    this.wfNode.properties.setProp("datePatternRestrict", Boolean.valueOf(c.isDatePatternRestrict()));

    this.wfNode.properties.setProp("dayTimeWinString", c.getDayTimeWinString());
    this.wfNode.properties.setProp("weekdayWinString", c.getWeekdayWinString());
    this.wfNode.properties.setProp("datePatternString", c.getDatePatternString());
  }

  TimeWindowChecker fetchData()
  {
    TimeWindowChecker c = new TimeWindowChecker();
    c.setDayTimeWinRestrict(this.timeWindowCheck.isSelected());
    c.setWeekdayWinRestrict(this.weekdaysCheck.isSelected());
    c.setDatePatternRestrict(this.datesPatternCheck.isSelected());

    // Each row is appended as start-end followed by ';': rows 08:00:00/12:00:00 and
    // 13:00:00/17:00:00 give 08:00:00-12:00:00;13:00:00-17:00:00; before reduceLength is applied
    // with 1. Rows are written even when a restriction is unchecked, so the windows survive
    // toggling the check.
    StringBuffer sb = new StringBuffer();
    DefaultTableModel tm = (DefaultTableModel)this.timeWindowTable.getModel();
    for (int i = 0; i < tm.getRowCount(); i++) {
      sb.append(tm.getValueAt(i, 0)).append('-').append(tm.getValueAt(i, 1)).append(';');
    }
    Stringtool.reduceLength(sb, 1);
    c.setDayTimeWinString(sb.toString());
    c.setWeekdayWinString(this.weekdaysSelectPane.getSelectString());

    // The same buffer is reset and reused for the date patterns, one pattern per row followed by
    // ';'.
    sb.setLength(0);
    tm = (DefaultTableModel)this.datePatternTable.getModel();
    for (int i = 0; i < tm.getRowCount(); i++) {
      sb.append(tm.getValueAt(i, 0)).append(';');
    }
    Stringtool.reduceLength(sb, 1);
    c.setDatePatternString(sb.toString());

    return c;
  }

  public void onDestroy()
  {
  }

  /**
   * Only clears errInfo; it reports success in every case.
   */
  public boolean onInit(StringBuffer errInfo)
  {
    assert (this.wfNode != null);

    errInfo.setLength(0);

    return true;
  }

  /**
   * Stores the node and loads its properties into the widgets; designNode relies on this having
   * run.
   */
  public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps)
  {
    this.wfNode = wfNode;

    assert (wfNode != null);

    initScreen();
  }

  /**
   * stopCellEditing commits the value in an active editor to the model; both tables are checked
   * since either may be editing.
   */
  private void stopAllEditing()
  {
    TableCellEditor ce = this.datePatternTable.getCellEditor();
    if (ce != null) {
      ce.stopCellEditing();
    }
    ce = this.timeWindowTable.getCellEditor();
    if (ce != null)
      ce.stopCellEditing();
  }
}
