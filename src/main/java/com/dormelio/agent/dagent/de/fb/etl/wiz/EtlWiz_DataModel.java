/*
 * Holds the wizard's tables grouped by alias and pairs destination tables with source tables by
 * name. init fills the alias groups from an ETL data model. matchTables then picks at most one
 * source table of one alias for each destination table of another, either by exact name or by
 * fuzzy distance or similarity, and stores the pairs in tableMatchs.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.pub.tools.Stringtool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EtlWiz_DataModel {
	
	/**
	 * Both levels are TreeMaps, so aliases and table names iterate in sorted order, and that order
	 * decides ties in matchTables.
	 */
	private final Map<String,Map<String,EtlTableBean>> aliases = new TreeMap<String,Map<String,EtlTableBean>>();	//别名的名称跟bean，按名称排序
	private String sourceAlias;
	private String destAlias;
	private final List<EtlWiz_TableMatchBean> tableMatchs = new  ArrayList<EtlWiz_TableMatchBean>(); 
	
	
	/**
	 * @return the aliases
	 */
	public Map<String,Map<String,EtlTableBean>> getAliases() {
		return aliases;
	}
	
	/**
	 * Creates and stores an empty map for an alias not seen before, so callers always get a map
	 * back.
	 */
	public Map<String,EtlTableBean> getAliasMap(String alias){
		Map<String,EtlTableBean> m=aliases.get(alias);
		if(m==null){
			m=new TreeMap<String,EtlTableBean>();
			aliases.put(alias, m);
		}
		return m;
	}
	
	/**
	 * @return the destAlias
	 */
	public String getDestAlias() {
		return destAlias;
	}
	/**
	 * @return the sourceAlias
	 */
	public String getSourceAlias() {
		return sourceAlias;
	}
	/**
	 * @return the tableMatchs
	 */
	public List<EtlWiz_TableMatchBean> getTableMatchs() {
		return tableMatchs;
	}

	/**
	 * Sums the column mapping counts over every table match, giving zero when there are none.
	 */
	public int getTotalColMatches() {
		int total=0;
		for(EtlWiz_TableMatchBean m:tableMatchs){
			total+=m.getColMaps().size();
		}
		return total;
	}
	
	

	void init(EtlDataModel etlDataModel) {

//		从 ETL 图model 生成 alias
		for( EtlTableBean t: etlDataModel.getEtlTableBeans().values() ){
			Map<String, EtlTableBean> aliasMap = getAliasMap(t.getAlias());
			assert(aliasMap!=null);
			// Tables are keyed by name within their alias, so a second table with the same name in
			// one alias replaces the first.
			aliasMap.put(t.getTableName(),t);
		}
		
		
	}
	

	/** matchMode 1 matches by string distance, 2 by similarity rate. */
	public void matchTables(
			String sourceAlias, String destAlias, 
			boolean userFuzzyMatch, 
			int matchMode, int maxDistance, float minSimilarRate, boolean ignoreCase
			) {
		
		this.sourceAlias = sourceAlias;
		this.destAlias = destAlias;

		// Earlier results are discarded on each call. Both aliases must already be filled by init,
		// because aliases.get returns null for an unknown alias.
		tableMatchs.clear();
		
		
		Map<String, EtlTableBean> destTables = aliases.get(destAlias);
		assert( destTables!=null );
		for ( EtlTableBean dt: destTables.values() ) {
			Map<String, EtlTableBean> sTables = aliases.get(sourceAlias);
			assert(sTables!=null);
			
			int lastDistance=Integer.MAX_VALUE;
			float lastSimilarRate=0f;
			EtlTableBean lastMatchSTable=null;
			for( EtlTableBean st: sTables.values() ){
				int distance = Stringtool.stringDistance(st.getTableName(), dt.getTableName(), ignoreCase);
				float similarRate = Stringtool.stringSimilarRate(st.getTableName(), dt.getTableName(), ignoreCase);
				
				if(userFuzzyMatch){
					switch (matchMode) {
					case 1:
						// The strict less-than keeps the first source table in sorted order on
						// ties: with distances 2, 1, 1 the second table wins.
						if(distance<=maxDistance && distance<lastDistance ){
							lastDistance=distance;
							lastSimilarRate=similarRate;
							lastMatchSTable=st;
						}
						break;

					case 2:
						// The rate must also beat the previous best, which starts at 0, so a rate
						// of exactly 0 never matches.
						if(similarRate>=minSimilarRate && similarRate>lastSimilarRate){
							lastDistance=distance;
							lastSimilarRate=similarRate;
							lastMatchSTable=st;
						}
						break;
						
					// Any other matchMode picks nothing, so fuzzy matching then yields no pairs.
					default:
						break;
					}
				}else{
					// Exact mode uses case-sensitive equals whatever ignoreCase says, and the
					// break ends the source loop at the first equal name.
					if(st.getTableName().equals(dt.getTableName())){
						lastDistance=distance;
						lastSimilarRate=similarRate;
						lastMatchSTable=st;
						break;
					}
				}
			}
			
			// A destination table with no qualifying source table gets no match bean.
			if(lastMatchSTable!=null){
				EtlWiz_TableMatchBean bean = new EtlWiz_TableMatchBean(this);
				bean.setStable(lastMatchSTable.getTableName());
				bean.setDtable(dt.getTableName());
				bean.setDistance(lastDistance);
				bean.setSimilarRate(lastSimilarRate);
				tableMatchs.add(bean);
			}
		}
		
	}
	



}
