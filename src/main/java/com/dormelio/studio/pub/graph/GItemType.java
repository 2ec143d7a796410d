/*
 * Constants naming the kinds of graph item, the value each element reports through
 * I_GRoot.getGItemType.
 */
package com.dormelio.studio.pub.graph;

public enum GItemType {
NodeCell,
	DocCell,
	LabelCell,
	Weld,
	Inflexion
        , LineSegment
        , WfConnectionRt
        , TBoxCell
        , TBeanCell
        , TTextGenCell
        , TExporterCell
        , TrLink
,EtlTable,EtlTransfer,EtlVar,EtlMapLine
	,Unknown;
}
