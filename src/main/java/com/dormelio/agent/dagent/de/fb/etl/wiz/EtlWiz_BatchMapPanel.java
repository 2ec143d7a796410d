/*
 * Builds ETL column mappings in bulk between two connection aliases, shown as a modal dialog
 * through work(). The user picks a source and a destination alias and optional fuzzy name-matching
 * settings. The table-match button fills the shared EtlWiz_DataModel with table pairs. The
 * column-match button asks each pair to create column maps, passing this panel as the
 * I_FuzzyMatchPara. The create button validates any transfer expressions, deletes existing canvas
 * maps after confirmation, connects one EtlMapBean per column match in the graph model and closes
 * the dialog, so work() returns Ok instead of Exit. The constructor must run initComponents before
 * wfinit, and the exit and create handlers need work() to have set dlg.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

import com.dormelio.agent.dagent.de.fb.etl.EtlMapEdge;
import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlGraphModel;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTableCell;
import com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz.TransferBean;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * ETL批量匹配主界面
 */
public class EtlWiz_BatchMapPanel extends JPanel implements I_FuzzyMatchPara {

    /**
     * Graph model that supplies etlDataModel in the constructor and receives the deletions, new
     * edges and the single cellsChanged notification in createEtlMapsButtonActionPerformed.
     */
    final EtlGraphModel graphModel;
    final EtlDataModel etlDataModel;
    /**
     * Shared match state: the table table model, the edit panel and every handler below read and
     * write this one instance, which wfinit fills from etlDataModel.
     */
    EtlWiz_DataModel dataModel = new EtlWiz_DataModel();
    /**
     * Field initializers run in textual order, so dataModel already exists when this table model
     * is built from it.
     */
    final EtlWiz_TableMatchTableModel tableMapTableModel = new EtlWiz_TableMatchTableModel(dataModel);
    final EtlWiz_ColMatchTableModel colMapTableModel = new EtlWiz_ColMatchTableModel();
    /**
     * Master list of table matches; wfinit attaches the single-table edit panel and the
     * column-list listener to it.
     */
    final JTableWorkPanel tableMapPanel = new JTableWorkPanel(tableMapTableModel, false, true);
    /**
     * Receives this panel so the edit panel can call back into it.
     */
    final EtlWiz_TableMatchEditPanel tmEditPanel = new EtlWiz_TableMatchEditPanel(dataModel, this);
    /**
     * Value returned by work(); it stays Exit unless createEtlMapsButtonActionPerformed finishes
     * connecting every map.
     */
    Const.DialogButton dlgExitButton = Const.DialogButton.Exit;
    /**
     * Assigned only in work(); the exit and create handlers call setVisible on it, so they rely on
     * work() having run.
     */
    JDialog dlg;


    /** Creates new form EtlWiz_BatchMapPanel */
    public EtlWiz_BatchMapPanel(EtlGraphModel graphModel) {
        // Must come before wfinit, which adds panels to containers and fills combo boxes that
        // initComponents creates.
        initComponents();
        this.graphModel = graphModel;
        this.etlDataModel = graphModel.getEtlDataModel();
        wfinit();
    }

    /**
     * Stays null until the transfer settings form is used; list order matters because getExpress
     * returns the first matching entry.
     */
    List<TransferBean> colMapExpressions; // 列转换表达式

    /**
     * Walks colMapExpressions in order and returns the runtime expression of the first
     * TransferBean that matches this map and column pair. With entries A and B that both match,
     * only A's expression is used. It returns null when there is no list or nothing matches, and
     * the caller then leaves the map without a conversion.
     */
    private String getExpress(EtlMapBean mapBean, I_WfColumn scol, I_WfColumn tcol) {
        if (colMapExpressions == null) return null;

        for (TransferBean tb : colMapExpressions) {
            boolean b = tb.matches(mapBean, scol, tcol);
            if (!b) continue;
            return tb.getRuntimeExpress(mapBean);
        }
        return null;
    }

    /**
     * Text for transferDescPane: a null list gives "(无转换)". Otherwise it gives a "共N个转换:" header
     * followed by each expression indented four spaces on its own CRLF line, so an empty list
     * yields the header with N = 0 and nothing after it.
     */
    private String getTransMapDesc() {
        if (colMapExpressions == null) return "(无转换)";
        StringBuffer sb = new StringBuffer("共").append(colMapExpressions.size()).append("个转换:\r\n\r\n");
        for (TransferBean tbean : colMapExpressions) {
            sb.append("    ").append(tbean.getExpress()).append("\r\n");
        }
        return sb.toString();
    }

    /** Initializes the form components. */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Builds the whole widget tree: a control column on the west, a toolbar on the north and a
        // vertical split in the centre. The component fields are declared at the end of the class
        // and are all assigned here.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        sourceAliasBox = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        destAliasBox = new javax.swing.JComboBox();
        fuzzyCheck = new javax.swing.JCheckBox();
        matchTableMapButton = new javax.swing.JButton();
        matchAllCollMapButton = new javax.swing.JButton();
        matchParaPanel = new javax.swing.JPanel();
        ignoreCaseCheck = new javax.swing.JCheckBox();
        jLabel5 = new javax.swing.JLabel();
        matchByDistanceRadio = new javax.swing.JRadioButton();
        matchBySimilarRateRadio = new javax.swing.JRadioButton();
        cardPanel = new javax.swing.JPanel();
        paraBySimilarRatePanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        minSimilarRateField = new javax.swing.JTextField();
        paraByDistancePanel = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        maxDistanceField = new javax.swing.JTextField();
        transferSettingsButton = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        transferDescPane = new javax.swing.JTextPane();
        jPanel1 = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        createEtlMapsButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        jToolBar2 = new javax.swing.JToolBar();
        hsplit = new javax.swing.JSplitPane();
        colMapContainer = new javax.swing.JPanel();
        colMapContainer_titleField = new javax.swing.JTextField();
        tableMapContainer = new javax.swing.JPanel();
        tableMapContainer_titleField = new javax.swing.JTextField();

        setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setName("jPanel2"); // NOI18N

        jLabel1.setText("源连接:");
        jLabel1.setName("jLabel1"); // NOI18N

        sourceAliasBox.setName("sourceAliasBox"); // NOI18N

        jLabel2.setText("目标连接:");
        jLabel2.setName("jLabel2"); // NOI18N

        destAliasBox.setName("destAliasBox"); // NOI18N

        fuzzyCheck.setText("名称模糊匹配");
        fuzzyCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fuzzyCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        fuzzyCheck.setName("fuzzyCheck"); // NOI18N
        // Shows or hides the fuzzy parameter panel to match the checkbox; wfinit runs the same
        // handler once to set the initial state.
        fuzzyCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fuzzyCheckActionPerformed(evt);
            }
        });

        matchTableMapButton.setText("匹配表映射");
        matchTableMapButton.setName("matchTableMapButton"); // NOI18N
        matchTableMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchTableMapButtonActionPerformed(evt);
            }
        });

        matchAllCollMapButton.setText("匹配全部列映射");
        matchAllCollMapButton.setName("matchAllCollMapButton"); // NOI18N
        matchAllCollMapButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchAllCollMapButtonActionPerformed(evt);
            }
        });

        matchParaPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("匹配参数"));
        matchParaPanel.setName("matchParaPanel"); // NOI18N

        // ResourceBundle.getString throws MissingResourceException for an absent key, so a missing
        // Bundle entry fails the construction of this panel.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/agent/dagent/de/fb/etl/wiz/Bundle"); // NOI18N
        ignoreCaseCheck.setText(bundle.getString("EtlWiz_BatchMapPanel.ignoreCaseCheck.text_1")); // NOI18N
        ignoreCaseCheck.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ignoreCaseCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
        ignoreCaseCheck.setName("ignoreCaseCheck"); // NOI18N

        jLabel5.setText("匹配模式:");
        jLabel5.setName("jLabel5"); // NOI18N

        buttonGroup1.add(matchByDistanceRadio);
        matchByDistanceRadio.setText("距离匹配");
        matchByDistanceRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        matchByDistanceRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        matchByDistanceRadio.setName("matchByDistanceRadio"); // NOI18N
        matchByDistanceRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchByDistanceRadioActionPerformed(evt);
            }
        });

        buttonGroup1.add(matchBySimilarRateRadio);
        // Similar-rate mode is the default, so getFuzzyMode returns 2 until the distance radio is
        // chosen.
        matchBySimilarRateRadio.setSelected(true);
        matchBySimilarRateRadio.setText("相似率匹配");
        matchBySimilarRateRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        matchBySimilarRateRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        matchBySimilarRateRadio.setName("matchBySimilarRateRadio"); // NOI18N
        matchBySimilarRateRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                matchBySimilarRateRadioActionPerformed(evt);
            }
        });

        cardPanel.setName("cardPanel"); // NOI18N
        // The card names added below ("paraBySimilar", "paraByDistance") must equal the strings
        // that refreshCardPanel passes to show.
        cardPanel.setLayout(new java.awt.CardLayout());

        paraBySimilarRatePanel.setName("paraBySimilarRatePanel"); // NOI18N

        jLabel4.setText("最小相似率:");
        jLabel4.setName("jLabel4"); // NOI18N

        // This initial text equals the 0.6F that getMinSimilarRate passes to Numtool.parseFloat.
        minSimilarRateField.setText("0.60");
        minSimilarRateField.setName("minSimilarRateField"); // NOI18N

        GroupLayout paraBySimilarRatePanelLayout = new GroupLayout(paraBySimilarRatePanel);
        paraBySimilarRatePanel.setLayout(paraBySimilarRatePanelLayout);
        paraBySimilarRatePanelLayout.setHorizontalGroup(
            paraBySimilarRatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paraBySimilarRatePanelLayout.createSequentialGroup()
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(minSimilarRateField, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE))
        );
        paraBySimilarRatePanelLayout.setVerticalGroup(
            paraBySimilarRatePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paraBySimilarRatePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel4)
                .addComponent(minSimilarRateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Card shown by refreshCardPanel whenever the distance radio is not selected.
        cardPanel.add(paraBySimilarRatePanel, "paraBySimilar");

        paraByDistancePanel.setName("paraByDistancePanel"); // NOI18N

        jLabel3.setText("最大距离:");
        jLabel3.setName("jLabel3"); // NOI18N

        maxDistanceField.setText(bundle.getString("EtlWiz_BatchMapPanel.maxDistanceField.text")); // NOI18N
        maxDistanceField.setName("maxDistanceField"); // NOI18N

        GroupLayout paraByDistancePanelLayout = new GroupLayout(paraByDistancePanel);
        paraByDistancePanel.setLayout(paraByDistancePanelLayout);
        paraByDistancePanelLayout.setHorizontalGroup(
            paraByDistancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paraByDistancePanelLayout.createSequentialGroup()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(maxDistanceField, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
        );
        paraByDistancePanelLayout.setVerticalGroup(
            paraByDistancePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paraByDistancePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel3)
                .addComponent(maxDistanceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Card shown by refreshCardPanel when the distance radio is selected.
        cardPanel.add(paraByDistancePanel, "paraByDistance");

        GroupLayout matchParaPanelLayout = new GroupLayout(matchParaPanel);
        matchParaPanel.setLayout(matchParaPanelLayout);
        matchParaPanelLayout.setHorizontalGroup(
            matchParaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(matchParaPanelLayout.createSequentialGroup()
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(matchParaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(matchBySimilarRateRadio)
                    .addComponent(matchByDistanceRadio))
                .addContainerGap())
            .addComponent(cardPanel, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
            .addGroup(matchParaPanelLayout.createSequentialGroup()
                .addComponent(ignoreCaseCheck)
                .addContainerGap())
        );
        matchParaPanelLayout.setVerticalGroup(
            matchParaPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, matchParaPanelLayout.createSequentialGroup()
                .addGroup(matchParaPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(matchByDistanceRadio))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(matchBySimilarRateRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cardPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ignoreCaseCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        transferSettingsButton.setText(bundle.getString("EtlWiz_BatchMapPanel.transferSettingsButton.text")); // NOI18N
        transferSettingsButton.setFocusable(false);
        transferSettingsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        transferSettingsButton.setName("transferSettingsButton"); // NOI18N
        transferSettingsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        transferSettingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                transferSettingsButtonActionPerformed(evt);
            }
        });

        jLabel6.setText("类型转换:");
        jLabel6.setName("jLabel6"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        transferDescPane.setText("(无转换向导)");
        transferDescPane.setName("transferDescPane"); // NOI18N
        jScrollPane1.setViewportView(transferDescPane);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 181, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 70, Short.MAX_VALUE)
                        .addComponent(transferSettingsButton))
                    .addComponent(matchParaPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(destAliasBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(sourceAliasBox, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(fuzzyCheck, GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(matchAllCollMapButton, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(matchTableMapButton, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 136, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sourceAliasBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(destAliasBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fuzzyCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(matchParaPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(transferSettingsButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 33, Short.MAX_VALUE)
                .addComponent(matchTableMapButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(matchAllCollMapButton)
                .addGap(41, 41, 41))
        );

        // The west column holds every matching control, so the split in the centre takes the
        // remaining width.
        add(jPanel2, java.awt.BorderLayout.WEST);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout());

        jToolBar1.setName("jToolBar1"); // NOI18N

        createEtlMapsButton.setText("创建ETL映射");
        createEtlMapsButton.setName("createEtlMapsButton"); // NOI18N
        createEtlMapsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createEtlMapsButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(createEtlMapsButton);

        exitButton.setText("退出");
        exitButton.setName("exitButton"); // NOI18N
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(exitButton);

        jPanel1.add(jToolBar1, java.awt.BorderLayout.CENTER);

        jToolBar2.setRollover(true);
        jToolBar2.setName("jToolBar2"); // NOI18N
        jPanel1.add(jToolBar2, java.awt.BorderLayout.EAST);

        add(jPanel1, java.awt.BorderLayout.NORTH);

        hsplit.setBorder(null);
        // With VERTICAL_SPLIT, a divider at 200 pixels gives the table list the top 200 pixels and
        // the column list the rest.
        hsplit.setDividerLocation(200);
        hsplit.setDividerSize(3);
        hsplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        hsplit.setName("hsplit"); // NOI18N

        colMapContainer.setName("colMapContainer"); // NOI18N
        colMapContainer.setLayout(new java.awt.BorderLayout());

        colMapContainer_titleField.setEditable(false);
        colMapContainer_titleField.setText("列匹配清单");
        colMapContainer_titleField.setName("colMapContainer_titleField"); // NOI18N
        colMapContainer.add(colMapContainer_titleField, java.awt.BorderLayout.PAGE_START);

        hsplit.setBottomComponent(colMapContainer);

        tableMapContainer.setName("tableMapContainer"); // NOI18N
        tableMapContainer.setLayout(new java.awt.BorderLayout());

        tableMapContainer_titleField.setEditable(false);
        tableMapContainer_titleField.setText("表匹配清单");
        tableMapContainer_titleField.setName("tableMapContainer_titleField"); // NOI18N
        tableMapContainer.add(tableMapContainer_titleField, java.awt.BorderLayout.PAGE_START);

        // On a vertical split the left component is the top one, so the table match list sits
        // above the column match list.
        hsplit.setLeftComponent(tableMapContainer);

        add(hsplit, java.awt.BorderLayout.CENTER);
    }

    /**
     * The event is never read, which lets wfinit call this with null.
     */
    private void fuzzyCheckActionPerformed(ActionEvent evt) {
        matchParaPanel.setVisible(fuzzyCheck.isSelected());
    }

    /**
     * Refuses to match a connection with itself, then rebuilds the table pairs, reloads the list,
     * detaches the edit panel from any row of the old list and puts both aliases in the list
     * title.
     */
    private void matchTableMapButtonActionPerformed(ActionEvent evt) {
        String salias = (String)sourceAliasBox.getSelectedItem();
        String dalias = (String)destAliasBox.getSelectedItem();
        // Right after wfinit both combos hold the same aliases in the same order with the first
        // one selected, so a first click without changing either box stops here.
        if ( Toolfunc.isObjectEquals(salias, dalias, true)) {
            Wftool.messageDialog(false, "源连接和目标连接不能是同一个连接");
            return;
        }
        // All fuzzy parameters are passed even when the fuzzy box is off; the enable flag goes
        // along so dataModel can decide whether they apply.
        dataModel.matchTables(salias, dalias, fuzzyCheck.isSelected(), getFuzzyMode(), getMaxDistance(), getMinSimilarRate(), isFuzzyIgnoreCase());
        tableMapTableModel.loadAllDatas();
        // The previous match list has been replaced, so the edit panel is rebound to row -1 with
        // no bean.
        tmEditPanel.rebind(-1, null);
        // The title uses the aliases stored in dataModel rather than the combo selections.
        tableMapContainer_titleField.setText(String.format("表匹配清单(%s->%s)", dataModel.getSourceAlias(), dataModel.getDestAlias()));
    }

    /**
     * Adds up the counts returned by each table match's createColMaps and reports the total; with
     * no table matches the loop does nothing and the dialog shows 0.
     */
    private void matchAllCollMapButtonActionPerformed(ActionEvent evt) {
        int totalMatchedCols = 0;
        for (EtlWiz_TableMatchBean tm : dataModel.getTableMatchs()) {
            // Passing this panel lets createColMaps read the current fuzzy settings from the
            // getters below at the moment of the click.
            totalMatchedCols += tm.createColMaps(this);
        }
        Wftool.messageDialogFmt(true, "合计匹配的列数：%d", totalMatchedCols);
        
        // Redisplays the selected row so the column list reflects the maps just created.
        tableMapPanel.showSelectedBean();
    }

    /**
     * Both radios belong to buttonGroup1, so either click only needs to swap the parameter card.
     */
    private void matchByDistanceRadioActionPerformed(ActionEvent evt) {
        refreshCardPanel();
    }

    private void matchBySimilarRateRadioActionPerformed(ActionEvent evt) {
        refreshCardPanel();
    }

    /**
     * Runs the steps in order: validate expressions, require matches, clear the canvas after
     * confirmation, then create and connect maps. Any early return leaves dlgExitButton unchanged
     * and the dialog open.
     */
    private void createEtlMapsButtonActionPerformed(ActionEvent evt) {

        // 列转换表达式验证
        if ( this.colMapExpressions != null ) {
            for (TransferBean tbean : colMapExpressions) {
                // checkRuntime is called before getExressTemplate is read, and a null template
                // stops the whole creation before the canvas is touched.
                tbean.checkRuntime();
                // An expression that does not compile would give every matched map an empty one.
                if (tbean.getExressTemplate() == null) {
                    Wftool.messageDialogFmt(false, "转换表达式<%s>有语法错误，映射未创建。", tbean.getExpress());
                    return;
                }
            }
        }

        // At least one table pair and at least one column match are needed, so pairs with no
        // column maps alone are rejected.
        if ( dataModel.getTableMatchs().isEmpty() || dataModel.getTotalColMatches() == 0 ) {
            Wftool.messageDialog(true, "尚未建立匹配。");
            return;
        }

        ProgressbarWindow bar = new ProgressbarWindow("创建匹配....", null);
        // Existing maps are deleted only after confirmation; declining returns before any map is
        // removed.
        if ( !etlDataModel.getEtlMapBeans().isEmpty() ) {
            boolean b = Wftool.confirmDialog("注意", "批量创建假设ETL画板为空。现在画板中有映射，将全部被删除，确认吗?");
            if ( !b ) return;
            bar.setVisible(true);
            bar.setAlwaysOnTop(true);
            bar.setText("删除当前映射");
            bar.setMaximum( etlDataModel.getEtlMapBeans().size() );
            bar.setValue(0);
            // The loop goes over an array copy of the map's values, so it is not iterating the
            // live values view while maps are deleted from the model.
            for (Object o : etlDataModel.getEtlMapBeans().values().toArray()) {
                bar.incValue();
                EtlMapBean m = (EtlMapBean)o;
                graphModel.deleteEtlMapLine(m);
            }
            
        } else {
            // With nothing to delete, the bar is shown using runFuzzyProgress instead of a
            // deletion count.
            bar.setVisible(true);
            bar.runFuzzyProgress(30, 1, true);
        }

        bar.setVisible(true);
        bar.setAlwaysOnTop(true);
        // The bar is reset to count one step per table pair during creation.
        bar.setMaximum(dataModel.getTableMatchs().size());
        bar.setMinimum(0);
        bar.setValue(0);
        bar.setText("创建映射....");

        // The finally block closes the progress bar even if creation throws. In that case the
        // exception skips both the Ok assignment and the closing of the dialog.
        try {
            List<EtlMapEdge> insertedMaps = new ArrayList<EtlMapEdge>();

            for (EtlWiz_TableMatchBean tm : dataModel.getTableMatchs()) {
                bar.incValue();
                // Table beans are looked up by the stored aliases and table names. The asserts run
                // only with assertions enabled; otherwise a missing bean fails at getTableId.
                EtlTableBean stbean = etlDataModel.getEtlTableBean(dataModel.getSourceAlias(), tm.getStable());
                EtlTableBean dtbean = etlDataModel.getEtlTableBean(dataModel.getDestAlias(), tm.getDtable());
                assert stbean != null;
                assert dtbean != null;

                EtlTableCell scell = graphModel.getEtlTableCell(stbean.getTableId());
                EtlTableCell dcell = graphModel.getEtlTableCell(dtbean.getTableId());
                assert scell != null;
                assert dcell != null;
                // Marks the two canvas cells as the source and the target of the map.
                scell.setSourceFlag(true);
                dcell.setTargetFlag(true);

                for (EtlWiz_ColMapBean cm : tm.getColMaps()) {
                    // One map bean per column match, created from the two table ids and the column
                    // keys of the match.
                    EtlMapBean mapBean = etlDataModel.createMapBean(stbean.getTableId(), cm.getScol(), dtbean.getTableId(), cm.getDcol());

                    // Column metadata is fetched with the same key used to create the map bean,
                    // then copied into the bean for the source and the destination ports.
                    I_WfColumn scol = (I_WfColumn)stbean.getColumns().get(cm.getScol());
                    Detools.initMapWithSourceColMeta(mapBean, scol, EtlConst.EtlPortType.ColPort);

                    I_WfColumn tcol = (I_WfColumn)dtbean.getColumns().get(cm.getDcol());
                    Detools.initMapWithDestColMeta(mapBean, tcol, EtlConst.EtlPortType.ColPort);

                    // Only a non-empty expression is stored as the "convertExpress" property; null
                    // or "" leaves the map without a conversion.
                    String express = getExpress(mapBean, scol, tcol);
                    if ( express != null && !express.isEmpty() ) {
                        mapBean.getProperties().setProp("convertExpress", express);
                    }

                    EtlMapEdge edge = graphModel.connectEtlMap(mapBean);
                    // connectEtlMap can return null, and only real edges are collected for the
                    // single cellsChanged call made after all tables are processed.
                    if (edge != null) insertedMaps.add(edge);
                }
            }
            graphModel.cellsChanged(insertedMaps.toArray());
            // Reached only when every map was connected without an exception, so work() then
            // returns Ok.
            dlgExitButton = Const.DialogButton.Ok;
        } finally {
            bar.close();
        }

        // Hiding the modal dialog lets the blocking setVisible call in work() return.
        dlg.setVisible(false);
    }

    /**
     * Closes without touching dlgExitButton, so work() returns whatever value the field holds.
     */
    private void exitButtonActionPerformed(ActionEvent evt) {
        dlg.setVisible(false);
    }

    /**
     * Opens the transfer settings form, replaces the whole expression list with the form's result
     * and refreshes the summary text from it.
     */
    private void transferSettingsButtonActionPerformed(ActionEvent evt) {
        EtlWiz_TransferSettingForm f = new EtlWiz_TransferSettingForm();
        f.work();

        this.colMapExpressions = f.getMaps();

        this.transferDescPane.setText( getTransMapDesc() );

    }

    /**
     * Public hook that redisplays the currently selected table match row.
     */
    public void fireRowFocus() {
        tableMapPanel.showSelectedBean();
    }

    // 1 = 距离匹配, 2 = 相似率匹配
    public int getFuzzyMode() {
        // The two radios share one ButtonGroup, so anything other than the distance radio means
        // similar-rate mode.
        return matchByDistanceRadio.isSelected() ? 1 : 2;
    }

    public int getMaxDistance() {
        // Reads the field text on every call, so an edit applies to the next table or column match
        // without a listener.
        return Numtool.parseInt( maxDistanceField.getText(), 10 );
    }

    public float getMinSimilarRate() {
        // Also read on every call; the 0.6F passed alongside the text equals the field's initial
        // "0.60".
        return Numtool.parseFloat( minSimilarRateField.getText(), 0.6F );
    }

    public boolean isFuzzyEnabled() {
        // Public together with the other getters so code given this panel as an I_FuzzyMatchPara
        // can read the current settings.
        return this.fuzzyCheck.isSelected();
    }

    public boolean isFuzzyIgnoreCase() {
        return this.ignoreCaseCheck.isSelected();
    }

    void refreshCardPanel() {
        // Picks the card by radio state, so it stays correct whether it is called from either
        // radio or from wfinit.
        if (matchByDistanceRadio.isSelected()) {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "paraByDistance");
        } else {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "paraBySimilar");
        }
    }

    /**
     * Wires the panels, loads aliases and applies the initial visibility; it runs once from the
     * constructor, after initComponents.
     */
    private void wfinit() {
        // 单表的编辑界面:
        tmEditPanel.setTableDataHandler(tableMapTableModel);

        // 表匹配清单界面包含单表编辑界面:
        tableMapPanel.addRowEditPanel("tableMap", tmEditPanel, BorderLayout.EAST);
        // The table list goes into the top half of the split, below its title field.
        tableMapContainer.add(tableMapPanel, BorderLayout.CENTER);

        // 列匹配清单界面
        JTableWorkPanel colMapPanel = new JTableWorkPanel(colMapTableModel, false, true);
        // The column list goes into the bottom half, under its own title.
        colMapContainer.add(colMapPanel, BorderLayout.CENTER);

        // 表匹配界面是主界面，在选择时触发列匹配界面的刷新
        tableMapPanel.addRowEditPanel("colMap", colMapTableModel.getTableMapRowListener());

        // 数据模型初始化
        dataModel.init(this.etlDataModel);
        // 填充组合框
        for (String alias : dataModel.getAliases().keySet()) {
            // A default JComboBox selects the first item added, so both boxes start on the same
            // alias.
            sourceAliasBox.addItem(alias);
            destAliasBox.addItem(alias);
        }

        // The fuzzy box starts unchecked, so this call hides the parameter panel until the user
        // enables fuzzy matching.
        fuzzyCheckActionPerformed(null);

        // Shows the similar-rate card that matches the default radio.
        refreshCardPanel();
    }

    // 模态对话框入口
    public Const.DialogButton work() {
        // Checked only when assertions are enabled; the constructor has already read etlDataModel
        // from the graph model.
        assert(etlDataModel != null);

        BStudioApp app = BstudioGlobal.getApp();

        // Each call creates a new modal dialog around this same panel; setVisible blocks until the
        // exit or create handler hides it, after which the dialog is disposed and the stored exit
        // button is returned.
        dlg = new JDialog(app.getMainFrame(), "ETL批量匹配向导", true);
        // Sized 900 by 500 using the bounds returned by getCenterBounds.
        dlg.setBounds(app.getCenterBounds(900, 500));
        dlg.setContentPane(this);

        dlg.setVisible(true);
        dlg.dispose();
        return dlgExitButton;
    }


    /**
     * These component fields are assigned in initComponents, which the constructor calls before
     * anything else reads them.
     */
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel cardPanel;
    private javax.swing.JPanel colMapContainer;
    private javax.swing.JTextField colMapContainer_titleField;
    private javax.swing.JButton createEtlMapsButton;
    private javax.swing.JComboBox destAliasBox;
    private javax.swing.JButton exitButton;
    private javax.swing.JCheckBox fuzzyCheck;
    private javax.swing.JSplitPane hsplit;
    private javax.swing.JCheckBox ignoreCaseCheck;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JToolBar jToolBar2;
    private javax.swing.JButton matchAllCollMapButton;
    private javax.swing.JRadioButton matchByDistanceRadio;
    private javax.swing.JRadioButton matchBySimilarRateRadio;
    private javax.swing.JPanel matchParaPanel;
    private javax.swing.JButton matchTableMapButton;
    private javax.swing.JTextField maxDistanceField;
    private javax.swing.JTextField minSimilarRateField;
    private javax.swing.JPanel paraByDistancePanel;
    private javax.swing.JPanel paraBySimilarRatePanel;
    private javax.swing.JComboBox sourceAliasBox;
    private javax.swing.JPanel tableMapContainer;
    private javax.swing.JTextField tableMapContainer_titleField;
    private javax.swing.JTextPane transferDescPane;
    private javax.swing.JButton transferSettingsButton;

}
