/*
 * Edits a text-file data model through a binder that links the separator, header flag, sample file
 * name and script fields to the model's properties. A load hook resets the sample grid and refills
 * the column list, and a save hook writes the column list back. The read button loads at most 200
 * lines of the sample file. It splits each non-blank line on the unescaped separator, shows the
 * result in a grid with numbered columns, and saves the form. The analyse button saves the form
 * first, asks the model to derive columns from that grid, and reloads the column list. Both
 * buttons do nothing until rebind has been called once.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_TextFileDataModel;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * 文本文件格式定义面板：列分隔符、首行是否列名、样本文件(读取后按分隔符拆成样本表并可分析出列)、
 * 读属性脚本、代码辅助，以及列清单。
 */
public class MF_TextFormatPanel extends JPanel {
    static final Log log = LogFactory.getLog();

    private static final long serialVersionUID = 1L;

    /** 读样本时最多读入的行数 */
    static final int SAMPLE_MAX_LINES = 200;

    /**
     * Column list shown in the work panel; filled from the model on load or after analysis, and
     * written back to it on save.
     */
    final MF_FileCol_JTM jtm = new MF_FileCol_JTM();
    final MF_FileCol_EditPanel detailPanel = new MF_FileCol_EditPanel();
    /**
     * Stays null until the first rebind, which is why both button handlers check it first.
     */
    CompObjBinder<Meta_TextFileDataModel> binder;

    final JTextField fieldEdgeSymbolField = new JTextField(6);
    final JCheckBox colNamesOnFirstLineBox = new JCheckBox("首行为列名");
    final JTextField sampleFileField = new JTextField(30);
    final JButton chooseFileButton = new JButton("...");
    final JButton readSampleFileButton = new JButton("读取");
    final JButton analSamplesToColumnsButton = new JButton("分析生成列...");
    final JXTable sampleJTable = new JXTable();
    final JTextArea filterConditionPane = new JTextArea();
    final JTextArea formatCheckScriptPane = new JTextArea();
    final JTextArea recordCheckScriptPane = new JTextArea();
    final JTextArea importsTextPane = new JTextArea();
    final JTextArea auxCodePane = new JTextArea();
    final JPanel columnsContainer = new JPanel(new BorderLayout());

    public MF_TextFormatPanel() {
        initComponents();
        // The row editor gets the column table model as its data handler.
        detailPanel.setTableDataHandler(jtm);
        JTableWorkPanel p = new JTableWorkPanel(jtm, true, true);
        p.addRowEditPanel("detailPanel", detailPanel, BorderLayout.EAST);
        columnsContainer.add(p, BorderLayout.CENTER);
        // A file dropped on the field can set the sample path as well as the chooser can.
        Uitool.setFileDropTarget(sampleFileField);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fieldEdgeSymbolField.setToolTipText("列分隔符号，可写 \\t 表示制表符");
        north.add(new JLabel("列分隔符:"));
        north.add(fieldEdgeSymbolField);
        north.add(colNamesOnFirstLineBox);
        // 样本文件一行, 免得按钮挤出可见区
        JPanel sampleRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        sampleRow.add(new JLabel("样本文件:"));
        sampleRow.add(sampleFileField);
        sampleRow.add(chooseFileButton);
        sampleRow.add(readSampleFileButton);
        sampleRow.add(analSamplesToColumnsButton);
        // Two grid rows of equal height: the separator line above the sample-file line.
        JPanel rows = new JPanel(new GridLayout(2, 1));
        rows.add(north);
        rows.add(sampleRow);
        add(rows, BorderLayout.NORTH);

        sampleJTable.setHorizontalScrollEnabled(true);
        sampleJTable.setEditable(false);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("样本数据", new JScrollPane(sampleJTable));
        JPanel readPanel = new JPanel(new GridLayout(3, 1, 2, 2));
        readPanel.add(titled("读过滤条件", filterConditionPane));
        readPanel.add(titled("文件检验脚本", formatCheckScriptPane));
        readPanel.add(titled("记录检验脚本", recordCheckScriptPane));
        tabs.addTab("读属性", readPanel);
        JPanel codePanel = new JPanel(new GridLayout(2, 1, 2, 2));
        codePanel.add(titled("imports", importsTextPane));
        codePanel.add(titled("辅助代码", auxCodePane));
        tabs.addTab("代码辅助", codePanel);

        columnsContainer.setBorder(BorderFactory.createTitledBorder("列"));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabs, columnsContainer);
        // Gives 40 percent of any extra height to the tabs and the rest to the column list.
        split.setResizeWeight(0.4);
        add(split, BorderLayout.CENTER);

        chooseFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens in the working directory, and only an approved choice replaces
                // the field text.
                JFileChooser fc = new JFileChooser(".");
                if (fc.showOpenDialog(MF_TextFormatPanel.this) == JFileChooser.APPROVE_OPTION) {
                    sampleFileField.setText(fc.getSelectedFile().getPath());
                }
            }
        });
        readSampleFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                readSampleFileButtonActionPerformed();
            }
        });
        analSamplesToColumnsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                analSamplesToColumnsButtonActionPerformed();
            }
        });
    }

    private static JComponent titled(String title, JTextArea area) {
        JScrollPane sp = new JScrollPane(area);
        sp.setBorder(BorderFactory.createTitledBorder(title));
        return sp;
    }

    /**
     * 第一次调用时建立绑定器，以后只换绑定对象并装入界面。
     */
    public void rebind(Meta_TextFileDataModel textDataModel) {
        if (binder == null) {
            binder = new CompObjBinder<Meta_TextFileDataModel>(textDataModel);
            binder.bind("fieldEdgeSymbol", fieldEdgeSymbolField);
            binder.bind("colNamesOnFirstLine", colNamesOnFirstLineBox);
            binder.bind("sampleFileName", sampleFileField);
            binder.bind("filterCondition", filterConditionPane);
            binder.bind("formatCheckScript", formatCheckScriptPane);
            binder.bind("recordCheckScript", recordCheckScriptPane);
            binder.bind("imports", importsTextPane);
            binder.bind("auxCode", auxCodePane);
            binder.setDataBinderAux(new I_DataBinderAux<Meta_TextFileDataModel>() {
                public boolean isSavable() {
                    return true;
                }

                public void loaderAux(Meta_TextFileDataModel v) {
                    // Every load starts with an empty sample grid, so samples read for a
                    // previously bound model are never shown or analysed for the new one.
                    sampleJTable.setModel(new DefaultTableModel());
                    jtm.initDataModel(v);
                }

                // 列清单写回模型
                public void saverAux(Meta_TextFileDataModel v) {
                    // The row editor's pending edits are pushed into the column list first;
                    // otherwise saveDataModel would write the column as it was before those edits.
                    detailPanel.updateBean(); // the column open in the row editor, as edited
                    jtm.saveDataModel(v);
                }
            });
            binder.loadAll();
        } else {
            binder.rebind(textDataModel, true);
        }
    }

    /** 把 \t、\s 等转义写法还原成实际字符 */
    static String unescapeSymbol(String s) {
        // An empty or missing separator falls back to a comma.
        if (s == null || s.length() == 0) {
            return ",";
        }
        // The replacements run in this order on the literal two-character forms. For example, "\t"
        // becomes a tab, "\s" a space and "\|" a plain bar; any other text passes through
        // unchanged.
        return s.replace("\\t", "\t").replace("\\s", " ").replace("\\|", "|");
    }

    private void readSampleFileButtonActionPerformed() {
        if (binder == null) {
            return;
        }
        File f = new File(sampleFileField.getText().trim());
        if (!f.isFile()) {
            Wftool.messageDialogFmt(false, "样本文件<%s>不存在。", f.getPath());
            return;
        }
        List<String> lines;
        // Strict UTF-8 decoding throws a CharacterCodingException subclass on malformed bytes.
        // Only that case triggers a second read as GBK; any other failure is shown at once.
        try {
            lines = readLines(f, StandardCharsets.UTF_8);
        } catch (CharacterCodingException ex) {
            try {
                lines = readLines(f, Charset.forName("GBK"));
            } catch (Exception ex2) {
                Wftool.messageDialogFmt(false, "读取样本文件失败：%s", ex2.toString());
                return;
            }
        } catch (Exception ex) {
            Wftool.messageDialogFmt(false, "读取样本文件失败：%s", ex.toString());
            return;
        }
        String sep = unescapeSymbol(fieldEdgeSymbolField.getText());
        List<String[]> rows = new ArrayList<String[]>();
        int cols = 0;
        for (String line : lines) {
            // Blank and whitespace-only lines are dropped, so they neither create rows nor affect
            // the column count.
            if (line.trim().length() == 0) {
                continue;
            }
            // Pattern.quote makes a separator such as "|" or "." match literally. The limit of -1
            // keeps trailing empty fields, so "a,b," yields three cells rather than two.
            String[] cells = line.split(Pattern.quote(sep), -1);
            // The grid is as wide as the longest split line.
            cols = Math.max(cols, cells.length);
            rows.add(cells);
        }
        String[] heads = new String[cols];
        for (int i = 0; i < cols; i++) {
            // The headings are just positions 1 through cols, whatever the header flag is set to.
            heads[i] = Integer.toString(i + 1);
        }
        DefaultTableModel tm = new DefaultTableModel(heads, 0);
        for (String[] r : rows) {
            Object[] row = new Object[cols];
            // Shorter rows are padded with nulls. With lines of 3 and 2 cells, the second row's
            // third cell stays null.
            System.arraycopy(r, 0, row, 0, r.length);
            tm.addRow(row);
        }
        sampleJTable.setModel(tm);
        // Saving after reading writes the separator and file name that produced the grid back into
        // the model.
        binder.saveAll();
    }

    private static List<String> readLines(File f, Charset cs) throws Exception {
        List<String> all = Files.readAllLines(f.toPath(), cs);
        return all.size() > SAMPLE_MAX_LINES ? new ArrayList<String>(all.subList(0, SAMPLE_MAX_LINES)) : all;
    }

    private void analSamplesToColumnsButtonActionPerformed() {
        if (binder == null) {
            return;
        }
        // Saved first so that the model analyses the grid with the separator and header flag
        // currently on screen.
        binder.saveAll();
        Meta_TextFileDataModel model = binder.getBindedObj();
        // Analyses whatever the grid holds; before any read, that is the empty model set when the
        // data was loaded.
        Ret ret = model.analMetaFromSampleText(sampleJTable.getModel());
        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt(false, "分析结构失败：%s", ret.toString());
            return;
        }
        // Only after a successful analysis is the column list rebuilt from the model.
        jtm.initDataModel(model);
    }
}
