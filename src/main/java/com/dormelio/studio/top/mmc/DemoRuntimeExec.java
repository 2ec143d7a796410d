/*
 * Runtime executer whose exec gets the Bwe application, calls getEm on it, and returns an empty
 * string.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.bwe.Bwe;
import com.dormelio.pub.pif.I_RuntimeExecuter;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class DemoRuntimeExec implements I_RuntimeExecuter {
	static final Log log = LogFactory.getLog();

	public Object exec() {
		Bwe app = Bwe.getApp();
		app.getEm();
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

}
