/*
 * Serializable holder of the positional arguments and the options of a command-line node. Both
 * lists are final and have no setters, so callers change them through the lists returned by
 * getArgs and getOptions.
 */
package com.dormelio.agent.wfutil.model;

import com.dormelio.agent.wfutil.model.beans.CliOpt;
import com.dormelio.agent.wfutil.model.beans.CliPara;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 命令行解析节点的设计模型: 位置参数清单和选项清单, 按表格顺序(串行化后存于节点的 jaxbText)。
 */
public class UtilAct_CLI_Model implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<CliPara> args = new ArrayList<CliPara>();
	private final List<CliOpt> options = new ArrayList<CliOpt>();

	public UtilAct_CLI_Model() {
	}

	public List<CliPara> getArgs() {
		return args;
	}

	public List<CliOpt> getOptions() {
		return options;
	}
}
