/*
 * Keeps a shared logger and one fixed list of the fully qualified names of nine persistent route
 * classes grouped under troutebId, and hands that list out.
 */
package com.dormelio.studio.templ;

import com.dormelio.templ.po.TRouteBean;
import com.dormelio.templ.po.TRouteBeanVar;
import com.dormelio.templ.po.TRouteCodeGenerator;
import com.dormelio.templ.po.TRouteConnection;
import com.dormelio.templ.po.TRouteDiaglamBuild;
import com.dormelio.templ.po.TRouteDiaglamReg;
import com.dormelio.templ.po.TRouteTbox;
import com.dormelio.templ.po.TRouteTboxVar;
import com.dormelio.templ.po.TRouteTextExporter;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class Trtool {
	static Log log = LogFactory.getLog();

	/** 所有包含在troutebId之下的子类清单 */
	private static final String[] troutebChildrenClasses = { TRouteDiaglamReg.class.getName(), TRouteDiaglamBuild.class.getName(),
			TRouteTbox.class.getName(), TRouteTboxVar.class.getName(), TRouteBean.class.getName(), TRouteBeanVar.class.getName(),
			TRouteCodeGenerator.class.getName(), TRouteTextExporter.class.getName(), TRouteConnection.class.getName() };

	/**
	 * @return troutebId及其子类的包名.类名清单
	 */
	public static String[] getTroutebChildrenClasses() {
		// The same array object comes back on each call, so a caller that writes into it changes
		// what every later caller sees.
		return troutebChildrenClasses;
	}
}
