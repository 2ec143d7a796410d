/*
 * Holds one pairing of a source table with a destination table, plus its score fields and the
 * column pairs built for it. The table names are looked up in the data model's source and
 * destination alias maps. createColMaps reads the match settings from an I_FuzzyMatchPara,
 * compares every destination column name with every source column name, and records one
 * EtlWiz_ColMapBean for each destination column that finds a partner. stable and dtable must be
 * set before createColMaps is called, since its lookups use them.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

public class EtlWiz_TableMatchBean {
	static final Log log = LogFactory.getLog();

	final EtlWiz_DataModel dataModel;

	public EtlWiz_TableMatchBean( EtlWiz_DataModel dataModel ) {
		this.dataModel = dataModel;
	}

	/**
	 * Table names used as keys into the alias maps; distance and similarRate are set from outside
	 * and are not derived in this class.
	 */
	private String stable;
	private String dtable;
	private int distance;
	private float similarRate;
	private List<EtlWiz_ColMapBean> colMaps = new ArrayList();

	/**
	 * Rebuilds colMaps and returns how many destination columns found a source column, or 0 if any
	 * exception is thrown; the asserts only check the lookups when assertions are enabled.
	 */
	public int createColMaps( I_FuzzyMatchPara fuzzyMatchPara ) {
		try {
			EtlTableBean st = dataModel.getAliasMap( dataModel.getSourceAlias() ).get( stable );
			EtlTableBean dt = dataModel.getAliasMap( dataModel.getDestAlias() ).get( dtable );
			assert( st != null );
			assert( dt != null );

			// Clearing first makes a repeated call replace the pairs rather than append to them.
			colMaps.clear();
			boolean useFuzzyMatch = fuzzyMatchPara.isFuzzyEnabled();
			int matchMode = fuzzyMatchPara.getFuzzyMode();
			int maxDistance = fuzzyMatchPara.getMaxDistance();
			float minSimilarRate = fuzzyMatchPara.getMinSimilarRate();
			boolean ignoreCase = fuzzyMatchPara.isFuzzyIgnoreCase();

			// for each destination column, pick the best matching source column
			for( String dc : dt.getColumns().keySet() ) {
				// Best candidate so far for this destination column; starting the rate at 0 means
				// a rate must be above 0 to be taken in mode 2.
				int lastDistance = Integer.MAX_VALUE;
				float lastSimilarRate = 0;
				String lastMatchSCol = null;

				for( String sc : st.getColumns().keySet() ) {
					int distance = Stringtool.stringDistance( sc, dc, ignoreCase );
					float similarRate = Stringtool.stringSimilarRate( sc, dc, ignoreCase );

					if( useFuzzyMatch ) {
						// Any mode other than 1 or 2 matches nothing, so the destination column
						// gets no pair.
						switch( matchMode ) {
							case 1: // match by string distance
								// The strict less-than keeps the earlier source column on a tie:
								// if two columns both score distance 1 with maxDistance 2, the one
								// iterated first stays.
								if( distance <= maxDistance && distance < lastDistance ) {
									lastDistance = distance;
									lastSimilarRate = similarRate;
									lastMatchSCol = sc;
								}
								break;

							case 2: // match by similar rate
								if( similarRate >= minSimilarRate && similarRate > lastSimilarRate ) {
									lastDistance = distance;
									lastSimilarRate = similarRate;
									lastMatchSCol = sc;
								}
								break;
						}

					}
					else if( sc.equals( dc ) ) {
						lastDistance = distance;
						lastSimilarRate = similarRate;
						lastMatchSCol = sc;
						break;
					}
				}

				if( lastMatchSCol != null ) {
					EtlWiz_ColMapBean bean = new EtlWiz_ColMapBean();
					bean.setScol( lastMatchSCol );
					bean.setDcol( dc );
					bean.setDistance( lastDistance );
					bean.setSimilarRate( lastSimilarRate );
					colMaps.add( bean );
				}

			}
		}
		catch( Exception ex ) {
			log.error( Toolfunc.getCallLocation( ex.getStackTrace() ) + ":" + ex.getMessage(), ex );
			return 0;
		}

		return colMaps.size();
	}

	/**
	 * @return the colMaps
	 */
	public List<EtlWiz_ColMapBean> getColMaps() {
		return colMaps;
	}

	/**
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}

	/**
	 * @return the dtable
	 */
	public String getDtable() {
		return dtable;
	}

	/**
	 * @return the similarRate
	 */
	public float getSimilarRate() {
		return similarRate;
	}

	/**
	 * @return the stable
	 */
	public String getStable() {
		return stable;
	}

	/**
	 * @param colMaps the colMaps to set
	 */
	public void setColMaps( List<EtlWiz_ColMapBean> colMaps ) {
		this.colMaps = colMaps;
	}

	/**
	 * @param distance the distance to set
	 */
	public void setDistance( int distance ) {
		this.distance = distance;
	}

	/**
	 * @param dtable the dtable to set
	 */
	public void setDtable( String dtable ) {
		this.dtable = dtable;
	}

	/**
	 * @param similarRate the similarRate to set
	 */
	public void setSimilarRate( float similarRate ) {
		this.similarRate = similarRate;
	}

	/**
	 * @param stable the stable to set
	 */
	public void setStable( String stable ) {
		this.stable = stable;
	}
}
