/*
 * Builds the Swing panel drawn for a table vertex: a read-only title bar above a table that lists
 * the bean's columns.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class EtlTableRendererPanel extends JPanel {

	/**
	 * Field initializers run before the constructor body, so the model and its work panel exist
	 * when wfinit fills them.
	 */
	final EtlTableRendererModel model=new EtlTableRendererModel();
	JTableWorkPanel tableWorkPanel=new JTableWorkPanel(model, false, false);
	private final String alias;
	private final EtlTableBean tableBean;


	public EtlTableRendererPanel(String alias, EtlTableBean tableBean) {
		super();
		this.alias=alias;
		this.tableBean = tableBean;
		// initComponents must run first because wfinit writes to titleField, which only
		// initComponents creates.
		initComponents();
		
		wfinit();
	}

	private void initComponents() {
		
		titleField = new javax.swing.JTextField();
		
		setBorder(javax.swing.BorderFactory.createEtchedBorder());
		setLayout(new java.awt.BorderLayout());

		titleField.setBackground(new java.awt.Color(204, 255, 255));
		titleField.setEditable(false);
		titleField.setText("title");
		add(titleField, java.awt.BorderLayout.NORTH);
		
	}

	/** Fills the title and adds one table row per column of the bean. */
	private void wfinit() {
		
		// With alias src, a name dbo.orders and type TABLE, the title reads "src : dbo.orders
		// (TABLE)".
		this.titleField.setText(
				String.format("%s : %s (%s)", alias, tableBean.getSchemaPrefixedTableName(),
						tableBean.getDbObjType()
					)
				);
		this.add(this.tableWorkPanel, BorderLayout.CENTER);
		
		for(I_WfColumn col: tableBean.getColumns().values()){
			model.addDataRow(col);
		}
		
		// A light gray title marks a bean whose metadata is not flagged as online.
		if(!tableBean.isOnlineMetaFlag()){
			titleField.setBackground(Color.LIGHT_GRAY);
		}
	}
	
	
	JTextField titleField;
}
