package com.dormelio.studio.top.flow.dbg;

import com.dormelio.pub.tools.Timetool;

import java.sql.Timestamp;

/**
 * 进行实例跟踪历史查询的条件值BEAN
 */
public class InstTrailPlayBack_HisCriteriaBean {

	/** 是否启用时间条件 */
	public boolean timeConditionEnable = true;
	/** 起始时间 */
	public Timestamp starttime = new Timestamp(Timetool.getStartTimeToday().getTime() - 604800000L );
	/** 结束时间 */
	public Timestamp endtime = new Timestamp(Timetool.getStartTimeToday().getTime() + 86400000L );

}
