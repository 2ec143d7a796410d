/*
 * Serializable registration record for one instance's run trail: instance, flow name, times,
 * input-argument text and where the trail is kept. It is a mutable bean whose identity rests on
 * instTrailSerial alone.
 */
package com.dormelio.kernel.itrail.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 实例运行轨迹登记(轨迹在引擎内存或轨迹文件中)
 */
public class LogFtrailReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int instTrailSerial;
	private int instId;
	private String flowName;
	private Timestamp startTime;
	private Timestamp endTime;
	private String inargsInfo;
	private int bserial;
	private String dirName;
	private String fileName;

	public LogFtrailReg() {
	}

	public LogFtrailReg(int instTrailSerial, int instId, String flowName, Timestamp startTime, Timestamp endTime, String inargsInfo, int bserial, String dirName, String fileName) {
		this.instTrailSerial = instTrailSerial;
		this.instId = instId;
		this.flowName = flowName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.inargsInfo = inargsInfo;
		this.bserial = bserial;
		this.dirName = dirName;
		this.fileName = fileName;
	}

	public int getInstTrailSerial() {
		return instTrailSerial;
	}

	public void setInstTrailSerial(int instTrailSerial) {
		this.instTrailSerial = instTrailSerial;
	}

	public int getInstId() {
		return instId;
	}

	public void setInstId(int instId) {
		this.instId = instId;
	}

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getInargsInfo() {
		return inargsInfo;
	}

	public void setInargsInfo(String inargsInfo) {
		this.inargsInfo = inargsInfo;
	}

	public int getBserial() {
		return bserial;
	}

	public void setBserial(int bserial) {
		this.bserial = bserial;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LogFtrailReg))
			return false;
		LogFtrailReg x = (LogFtrailReg) o;
		// Only the trail serial is compared, so two records with the same serial are equal even
		// when every other field differs.
		return instTrailSerial == x.instTrailSerial;
	}

	@Override
	public int hashCode() {
		// Hashes the same single field as equals, so records in hashed collections stay
		// consistent; changing the serial while a record is stored breaks lookup.
		return Objects.hash(instTrailSerial);
	}

	@Override
	public String toString() {
		// For example, serial 5, flow "f", instance 12 gives "5(f, 12)".
		return instTrailSerial + "(" + flowName + ", " + instId + ")";
	}
}
