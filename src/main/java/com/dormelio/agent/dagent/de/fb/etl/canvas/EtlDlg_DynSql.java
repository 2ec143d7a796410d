/*
 * A modal dialog where the user edits the SQL of a named query element, fetches its result columns
 * from the server and turns them into a Meta_Table. The optional ibatis step rewrites the select
 * list so every column has a quoted output name, and records each output's source table and column
 * in outfXueTongMap. The grab step runs the SQL through MetaClientApi, loads metadata for those
 * source tables, and copies source column comments into the column labels. OK then builds the
 * table with createTableMeta and hides the dialog, and the caller reads the result from
 * getGrabbedMeta. Labels from source columns appear only if the ibatis step ran before the grab,
 * because only that step fills the lineage map.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

/**
 * 动态sql解析窗口
 *
 */
public class EtlDlg_DynSql extends JDialog {

	final Log log = LogFactory.getLog();
	/**
	 * Data connection alias. Each server and local metadata call made by this dialog passes it.
	 */
	final String cnAlias;
	/**
	 * The query being edited. Its SQL fills the pane on open, the grab writes its query columns,
	 * and OK writes its name and SQL.
	 */
	final Meta_NamedQryElement qe;                       
                       
	/**
	 * This is null until 获取结构 is first pressed. It is replaced before the server call and set back
	 * to null when the grab fails, so createTableMeta then asks for a new grab.
	 */
	List<QueryColumn> qryColumns;
	
	/**
	 * Only setIbatisWizEnable changes the ibatis button's visibility; setting this field alone
	 * does not hide or show it.
	 */
	boolean ibatisWizEnable=false;
	
	 /** 别名->表名的映射MAP  */
	final Map<String,String> aliasTableMap = new HashMap<String, String>();

	/** 输出字段名-->血统信息 的映射MAP,  <FieldName>-><ScriptName(tablename),FieldName> */
	final Map<String, String[]> outfXueTongMap = new HashMap<String, String[]>();
	/**
	 * Cache of source table metadata, keyed by the table name recorded in the lineage map. Each
	 * grab drops entries no longer referenced and fetches only the missing ones.
	 */
	final Map<String, Meta_Table> tableDetails =new HashMap<String, Meta_Table>();


	/**
	 * 构造方法
	 */
	public EtlDlg_DynSql(String cnAlias_,Meta_NamedQryElement qryElem) {
		// The dialog is modal and owned by the main frame when one exists, so setVisible(true)
		// blocks the caller until OK or cancel hides it.
		super(AbstractApp.getMainFrameOnPossible(), true);
		// The widgets must exist before wfinit writes the query's SQL into sqlPane.
		initComponents();
		cnAlias = cnAlias_;
		qe = qryElem;

		wfinit();
	}

	/**
	 * Creates the widgets, wires each button to its handler, and arranges everything with
	 * GroupLayout.
	 */
	private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        sqlPane = new JTextPane();
        jLabel2 = new JLabel();
        jScrollPane2 = new JScrollPane();
        colDescPane = new JTextPane();
        grabResultButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();
        jLabel3 = new JLabel();
        qryNameField = new JTextField();
        modiSqlByIBatisButton = new JButton();
        recommendQryNameButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("SQL查询结构获取");

        jLabel1.setText("SQL语句:");

        // Placeholder text only; wfinit replaces it with the query's SQL as soon as the
        // constructor finishes.
        sqlPane.setText("select 1 cola from dual");
        jScrollPane1.setViewportView(sqlPane);

        jLabel2.setText("列结构:");

        jScrollPane2.setViewportView(colDescPane);

        grabResultButton.setText("获取结构");
        grabResultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                grabResultButtonActionPerformed(evt);
            }
        });

        okButton.setText("确定");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jLabel3.setText("查询名称:");

        modiSqlByIBatisButton.setText("按ibatis优化SQL");
        modiSqlByIBatisButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                modiSqlByIBatisButtonActionPerformed(evt);
            }
        });

        recommendQryNameButton.setText("推荐实体名称");
        recommendQryNameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                recommendQryNameButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels sit in a left column and the inputs in a right one. The stretchable 307-to-max
        // gap pushes OK and cancel to the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane2)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(307, 418, Short.MAX_VALUE)
                                .addComponent(okButton)
                                .addGap(24, 24, 24)
                                .addComponent(cancelButton))))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(modiSqlByIBatisButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(grabResultButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(recommendQryNameButton)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jScrollPane1)
                            .addComponent(qryNameField))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(qryNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(okButton)
                        .addComponent(cancelButton))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(modiSqlByIBatisButton)
                        .addComponent(grabResultButton)
                        .addComponent(recommendQryNameButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes set above, including the fixed 174 and 248 pixel
        // heights of the two panes.
        pack();
    }                      

	/**
	 * Any exception thrown by the grab, whether from the server call or from the metadata lookups,
	 * is logged with its call location and shown to the user.
	 */
	private void grabResultButtonActionPerformed(ActionEvent evt) {                                         
		try {
			grabResultButtonActionPerformed_a(evt);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) +":"+ex.getMessage(),ex);
			qryColumns = null;
			Wftool.messageDialog(false, "获取结构失败:"+ex.getMessage());
		}
    }    
	
	/**
	 * Stays null until OK succeeds, so a caller that gets null after the modal dialog returns
	 * knows no structure was accepted.
	 */
	Meta_Table grabbedMeta = null;
	
    private void okButtonActionPerformed(ActionEvent evt) {                                         
        // A blank name field leaves the query's name unchanged. A non-empty one is written to the
        // query even if building the table then fails.
        String qname = qryNameField.getText().trim();
        if (!qname.isEmpty()) qe.setName(qname);
        
        grabbedMeta = createTableMeta();
        // The dialog stays open when createTableMeta returns null, for example when no structure
        // has been grabbed yet.
        if (grabbedMeta!=null) setVisible(false);
    }                           

    private void cancelButtonActionPerformed(ActionEvent evt) {                                         
        // Cancel only hides the dialog. It writes nothing to the query or to grabbedMeta.
        setVisible(false);
    }                                           

    final   Map<String,String[]> outFieldXueTong_map = new HashMap<String, String[]>();
    
	// Variables declaration
    private JButton cancelButton;
    private JTextPane colDescPane;
    private JButton grabResultButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JButton modiSqlByIBatisButton;
    private JButton okButton;
    private JTextField qryNameField;
    private JButton recommendQryNameButton;
    private JTextPane sqlPane;
    // End of variables declaration                   

     
     

	private void modiSqlByIBatisButtonActionPerformed(ActionEvent evt) {                                                      
        try {
        	// Clearing first means the lineage map holds only the columns of the SQL being
        	// rewritten now.
        	outfXueTongMap.clear();
        	modiSqlByIBatisButtonActionPerformed_a(evt);
	                      
	        
			//Debug
			for (Map.Entry<String,String[]> e : outfXueTongMap.entrySet()) {
				log.debug("  字段血统:%s=(%s,%s)", e.getKey(),e.getValue()[0],e.getValue()[1]);
			}
			
		} catch (Exception ex) {
			// Unlike a failed grab, a failed rewrite is only logged and no dialog is shown.
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) +":"+ex.getMessage(),ex);
		} 
    }         
    
	private void recommendQryNameButtonActionPerformed(ActionEvent evt) {
		// As a side effect this also rebuilds aliasTableMap and sqlFromOrig from the current SQL.
		String wizQryName = recommendQryName();
		qryNameField.setText(wizQryName);	
    }
	
	/**
	 * 初始化处理
	 */
	private void wfinit() {
		sqlPane.setText(qe.getTsql());
	}
	
    
    /**
     * Needs a successful grab; otherwise it shows a prompt and returns null. The columns come from
     * the last grab, while the SQL stored in the query is the pane's text at OK time.
     */
    public Meta_Table createTableMeta() {
    	Meta_Table t = new Meta_Table(qe);
    	 
    	AbstractStudioApp app = AbstractStudioApp.getApp();
    	if (qryColumns==null) {
    		Wftool.messageDialog(false, "结构尚未抓取。请点击《获取结构》按钮");
    		return null;
    	}
		
		// The label joins the comments of the cached source tables. With comments A and B it
		// becomes "查询:A_B", in HashMap order rather than SQL order.
		StringBuilder qryLabel = new StringBuilder("查询:");
		for (Meta_Table stable : tableDetails.values()) {
			qryLabel.append(stable.getTableComment()).append('_');
		}
		// Removes the trailing '_'. With no cached tables nothing was appended, so the label stays
		// "查询:".
		if (!tableDetails.isEmpty()) Stringtool.reduceLength(qryLabel, 1);
		
		t.setTableComment(qryLabel.toString());
    	
    	for (QueryColumn c : qryColumns) {
    		// Maps the column's database type, precision and scale to a Java type for this
    		// connection.
    		DaJdbcFieldAttrReg attr = app.getLocalMetaDataContainer().getJavaTypeByFieldTypeByAlias(cnAlias, c.getTypeName(), c.getPrecision(), c.getScale());
    		I_WfColumn col = new Meta_DbColumn(c.getType(), c.getTypeName(), c.getName(), c.getPrecision(), c.getScale(), false, true, false, false, null , attr.getJavaVarType() );
    						
    		// The label was filled from the source column comment during the grab, so it becomes
    		// this column's comment.
    		col.setColComment(c.getLabel());
    		t.addColumn(col);
    	}
    	
    	qe.setTsql(sqlPane.getText());
        return t;
    }
    
    public Meta_Table getGrabbedMeta() {
		return grabbedMeta;
	}

	/**
     * 是否以数字为开始
     */
    private boolean isStartWithDigit(String varName) {
    	// The empty check keeps charAt from throwing on a name that fixVarName reduced to nothing.
    	if (varName.isEmpty()) return false;
    	
    	return Character.isDigit(varName.charAt(0));
    }
    
    /**
     * 整理变量名, 转变为java规范
     */
    private String fixVarName(String varName) {
    	// Keeps only letters (any script), digits and '_'. For example "max_a-b." becomes
    	// "max_ab".
    	StringBuilder sb = new StringBuilder();
    	for (char c : varName.toCharArray()) {
    		//小写 大写 数字 下划线
    		if (Character.isDigit(c) || Character.isLetter(c) || c=='_') {
    			sb.append(c);
    		}
    	}
    	return sb.toString();
    }
    
    
    public boolean isIbatisWizEnable() {
		return ibatisWizEnable;
	}

	public void setIbatisWizEnable(boolean ibatisWizEnable) {
		this.ibatisWizEnable = ibatisWizEnable;
		// Hiding the button is the only way the ibatis rewrite is turned off for the user.
		modiSqlByIBatisButton.setVisible(ibatisWizEnable);
	}

	
	/**
	 * Lowercased, trimmed FROM clause saved by recommendQryName. splitXueTongInfo reads it for
	 * expressions without an alias prefix, and it starts empty.
	 */
	String sqlFromOrig="";
	
	private int indexOfWord(String s, String word, int from) {
		// The word becomes part of a regex and is not escaped. Because of the \b boundaries,
		// "from" does not match inside "fromdate".
		Matcher m = Pattern.compile("\\b" + word + "\\b").matcher(s);
		return m.find(from) ? m.start() : -1;
	}
	
	/**
	 * Splits at commas that are outside any parentheses, without trimming the parts. Only
	 * parentheses are tracked. For example "a, sum(b,c) s" gives ["a", " sum(b,c) s"], and empty
	 * text gives [""].
	 */
	private String[] splitOutsideParens(String text) {
		List<String> parts = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') depth++;
			else if (c == ')') depth--;
			else if (c == ',' && depth == 0) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(text.substring(start));
		return parts.toArray(new String[0]);
	}
	
	/**
	 * 根据当前sql抽取自己的查询名称
	 */
	private String recommendQryName() {
		// Lowercasing the SQL makes the alias keys and table names lowercase, which is why
		// splitXueTongInfo lowercases an alias before looking it up.
		aliasTableMap.clear();
		String sql = sqlPane.getText();
		sql=sql.toLowerCase();
		
		int idx1 = indexOfWord(sql, "from", 0);
		// Without a whole-word "from" there is no name, and the alias map and sqlFromOrig keep
		// their cleared or previous state.
		if (idx1==-1) return "";
		// The FROM clause ends at the first "where", else "group", "having" or "order", found as
		// whole words after "from". Example: "select a from t1 x, t2 y where ..." gives "t1 x, t2 y", the
		// name "qry_t1_t2" and aliases {x→t1, y→t2}.
		int idx2 = indexOfWord(sql, "where", idx1+4);
		if (idx2==-1) idx2=indexOfWord(sql, "group", idx1+4);
		if (idx2==-1) idx2=indexOfWord(sql, "having", idx1+4);
		if (idx2==-1) idx2=indexOfWord(sql, "order", idx1+4);
		
		if (idx2==-1) sqlFromOrig=sql.substring(idx1+4);
		else sqlFromOrig=sql.substring(idx1+4, idx2);
		
		sqlFromOrig = sqlFromOrig.trim();
		
		StringBuilder sb = new StringBuilder("qry_");
		// Each FROM item is expected as "table" or "table alias" with one space. Everything after
		// the first space becomes the alias key. An item without an alias adds no map entry, but
		// its table name still joins the query name.
		for (String s : sqlFromOrig.split(",")) {
			s=s.trim();
			 
			int spaceidx = s.indexOf(" ");
			sb.append(spaceidx==-1 ?  s : s.substring(0, spaceidx) ).append('_');
			
			if (spaceidx!=-1) {
				aliasTableMap.put(s.substring(spaceidx+1), s.substring(0, spaceidx));
			}
		}
		// Drops the final '_'. At least one piece is always appended, so there is always one '_'
		// to remove.
		Stringtool.reduceLength(sb, 1);
		
		return sb.toString();
	}
	/**
	 * 分解查询列表达式, 将输出字段名及其血统(表名,字段名)记入 outfXueTongMap
	 * @param origExpr
	 * @param outFieldName  如果为"" 生成新的名字
	 * @return     0=原表达式,  1=outname(输出字段名)
	 */
	private String[] splitXueTongInfo(String origExpr, String outFieldName) {
		// Quotes are stripped, so an output name written as "Amt" is recorded as Amt.
		outFieldName = outFieldName.replace("\"", "");
		
		// Only the first dot and the first pair of parentheses are examined.
		int dot = origExpr.indexOf(".");
		int kuohao_left = origExpr.indexOf("(");
		int kuohao_right = origExpr.indexOf(")");

		// 如果表达式中存在成对的括号, 取括号内的部分
		String exprInKuoHao = (kuohao_left==-1 || kuohao_right<=kuohao_left) ? origExpr : origExpr.substring(kuohao_left+1, kuohao_right);
		
		// With an empty output name, a new name is derived from the text after the first dot. For
		// a function call, the lowercased function name is prefixed: "sum(o.amt)" gives "sum_"
		// plus the derived name.
		String expr = dot==-1 ? origExpr : origExpr.substring(dot+1);
		if (outFieldName.isEmpty()) {
			outFieldName = Stringtool.getRecommendName(expr, Stringtool.RecommendNameType.VarName);
			if (kuohao_left!=-1){
				outFieldName = origExpr.substring(0, kuohao_left).toLowerCase() + '_' + outFieldName;
			}
			if (!outFieldName.isEmpty()) outFieldName=fixVarName(outFieldName);
			if (isStartWithDigit(outFieldName)) outFieldName="col"+outFieldName;
		}
		
		// 看看有没有前缀
		String aliasDot="";
		if (dot!=-1) {
			if (kuohao_left==-1){
				aliasDot=origExpr.substring(0, dot+1);
			} else {
				aliasDot=origExpr.substring(kuohao_left+1, dot+1);
			}
		}
		int dot2 = exprInKuoHao.indexOf(".");
		if (dot2!=-1){
			String alias2 = exprInKuoHao.substring(0, dot2);
			
			// Example: with FROM "orders o", "sum(o.amt)" yields an inner text of "o.amt", alias
			// "o" and table "orders", and records {orders, amt}. An alias missing from the map is
			// used as the table name itself.
			String tn = aliasTableMap.get(alias2.toLowerCase());
			if (tn==null) tn=alias2;
			
			String origFieldName = exprInKuoHao.substring(dot2+1);
			outfXueTongMap.put(outFieldName, new String[]{tn, origFieldName});
			
		} else {
			// An unprefixed column is attributed to the first FROM item. With "orders o, cust c",
			// "amt" is recorded as {orders, amt}.
			int spaceIdx = sqlFromOrig.indexOf(" ");
			outfXueTongMap.put(outFieldName, new String[]{   spaceIdx==-1 ? sqlFromOrig : sqlFromOrig.substring(0, spaceIdx),   exprInKuoHao});
		}
		
		return new String[]{origExpr,outFieldName};
	}
    
	private void modiSqlByIBatisButtonActionPerformed_a(ActionEvent evt) throws Exception {                                                      
        
        String sql = sqlPane.getText();
      //开始收缩
		String colsText = Stringtool.findSubStr_ncase(sql, 0, "select ", " from");
		String ss[] = splitOutsideParens(colsText);
		
		StringBuffer sb = new StringBuffer();
		
		
		outFieldXueTong_map.clear();
		
		// Must run before the loop because splitXueTongInfo reads the aliasTableMap and
		// sqlFromOrig that this call builds.
		String wizQryName = recommendQryName();
		
		for (String s: ss) {
		
			s=s.trim();
			String s_lowerCase = s.toLowerCase();
			
			// Checked on the lowercased copy, so " AS " also matches. The item is kept as written
			// and only its lineage is recorded.
			if (s_lowerCase.contains(" as ")) {
				// 另外一种名称
				int asIdx = s_lowerCase.indexOf(" as ");
				splitXueTongInfo(s.substring(0,asIdx).trim(), s.substring(asIdx+4).trim());
						
				sb.append(s).append(", ");
				continue;
			}
			// Without "as", the first space separates the expression from the name. The expression
			// therefore must contain no space.
			if (s.contains(" ")) {  	
				// 另外一种名称
				int space = s.indexOf(" ");
				splitXueTongInfo(s.substring(0,space), s.substring(space+1).trim());
						
				sb.append(s).append(", ");
				continue;
			
			}
			
			//无名称
			String[] expr_outF = splitXueTongInfo(s,"");
			// Only items without a name are changed, gaining an appended quoted alias, e.g.
			// `o.amt` becomes `o.amt as "name"`.
			sb.append(expr_outF[0]).append(" as \"").append(expr_outF[1]).append("\", ");
		}
		
		// Removes the trailing ", " left after the last item.
		Stringtool.reduceLength(sb, 2);
		
		// String.replace swaps every occurrence of the old select-list text, not only the first.
		String sqlnew=sql.replace(colsText, sb.toString());
		
		// The pane changes only on confirmation, but the lineage map is filled either way.
		boolean b = Wftool.confirmDialog("sql替换确认", "sql替换为:\n"+sqlnew+"\n\n确认吗?");
		if (b) {
			sqlPane.setText(sqlnew);
			// A name the user already typed is kept.
			if (qryNameField.getText().trim().isEmpty()) qryNameField.setText(wizQryName);
			Wftool.messageDialog(b, "sql已替换。 请重新获取表结构。");
		}
	}                                                     

	/**
	 * 抓取结果列
	 */
	private void grabResultButtonActionPerformed_a(ActionEvent evt) throws Exception {
		
		String sql = sqlPane.getText();
		// A '*' or ';' anywhere in the text triggers the warning, even inside a literal. The user
		// may still continue.
		if (sql.contains("*") || sql.contains(";")) {
			boolean b =Wftool.confirmDialog("sql语法提示", "ETL执行时，会按照字段顺序id进行取数。请不要使用*等符号，否则在源表结构变化后可能导致ETL异常"
					+"\nSQL语句结尾不要加分号"
					+"\n\n继续吗?");
			if (!b) return;
		}
		Ret r = new Ret();
		AbstractStudioApp app = AbstractStudioApp.getApp();
		MetaClientApi meta = app.getMetaClientApi();
		qryColumns = new ArrayList<QueryColumn>();
		qryColumns.clear();
		
		// On failure qryColumns goes back to null, so OK keeps asking for a new grab.
		meta.getSqlSampleData(cnAlias, sql, 0, qryColumns, r);
		if (!r.isRetSuccess()) {
			qryColumns = null;
			Wftool.messageRet(r, "SQL执行错误", "ok", "getSqlSampleData err");
			return ;
		}
		
		// The source tables are the distinct table names in the lineage map. The map is empty if
		// the ibatis step never ran.
		Set<String> origTables = new HashSet<String>();
		for (String[] ss : outfXueTongMap.values()) {
			origTables.add(ss[0]);
		}	
		
		// Drops cached tables no longer referenced, so the comment label built by createTableMeta
		// reflects only the current SQL.
		tableDetails.keySet().retainAll(origTables);
		app.checkLocalMetaContainerReady();
		LocalMetaDataContainer m = app.getLocalMetaDataContainer();
		for (String t : origTables) {
			if (tableDetails.containsKey(t)) continue;
			
			Meta_Table mtable = m.getTableDetailInfoFromDataConnect(cnAlias, "", "", t, true);
			// A table the connection cannot describe is left out, and its columns keep their
			// server labels.
			if (mtable!=null) tableDetails.put(t, mtable);
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (QueryColumn c : qryColumns ) {
			
			c.checkScale();
			//遍历 表和字段
			String[] ss = outfXueTongMap.get(c.getName());
			if (ss!=null) {
				Meta_Table mt = tableDetails.get(ss[0]);
				if (mt!=null) {
					I_WfColumn origCol = mt.getColumn(ss[1]);
					if (origCol!=null) c.setLabel(origCol.getColComment());
				}
			}
			
			
			
			// One line per column in the form name:type:precision.scale--label, e.g.
			// "amt:NUMBER:10.2--Amount".
			sb.append(c.getName()).append(':').append(c.getTypeName()).append(':').append(c.getPrecision()).append('.').append(c.getScale()).append("--")
			.append(c.getLabel()).append('\n');
		}
		colDescPane.setText(sb.toString());
		// The query receives the columns on every successful grab, even if the dialog is later
		// cancelled.
		qe.setQryColumns(qryColumns);
	}
	
	public void setQryName(String tableName) {
		// Lets the caller preset the name field before showing the dialog. OK writes it to the
		// query only if it is not blank.
		qryNameField.setText(tableName);		
	}

}
