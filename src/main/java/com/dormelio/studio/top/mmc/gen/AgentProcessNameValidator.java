/*
 * Checks that a typed agent process name is not already registered in the global local deploy
 * container. On a duplicate it shows an error dialog and returns false.
 */
package com.dormelio.studio.top.mmc.gen;

import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.tools.BstudioGlobal;

import javax.swing.JOptionPane;

/**
 * this uses global object BstudioGlobal.getApp().localDeployContainer
 */
class AgentProcessNameValidator implements I_Validatable {

	final BcaMmc_AgentDistForm form;

	AgentProcessNameValidator(BcaMmc_AgentDistForm form) {
		this.form = form;
	}

	public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
		boolean notExists = BstudioGlobal.getApp().localDeployContainer.getAgentProcess((String) obj) == null;
		if (!notExists) {
			// The retry prompt is left off on the final attempt, when times equals maxTryTimes.
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "代理进程<%s>已存在。%s", obj,
					maxTryTimes == times ? "" : "请重新输入进程名。");
		}
		return notExists;
	}
}
