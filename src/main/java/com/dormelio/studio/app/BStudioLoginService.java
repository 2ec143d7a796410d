/*
 * Logs a user in by checking the name and password through the application's workflow base client,
 * and records the name as the login user when the check succeeds. It can also ask the remote side
 * whether that check is enabled.
 */
package com.dormelio.studio.app;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfBaseAPI;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.jdesktop.swingx.auth.LoginService;

public class BStudioLoginService extends LoginService {

    final AbstractStudioApp app;

    public BStudioLoginService(AbstractStudioApp app) {
	this.app = app;
    }

    @Override
    public boolean authenticate(String name, char[] password, String server) throws Exception {
	// Only the name and password reach the remote check, and the char array is turned into a
	// String first.
	Ret ret = app.getWfBaseClientApi().checkBcaAuth(name,
		new String(password));
	if (ret.isRetSuccess()) {
	    app.setLoginUserId(name);
	}
	return ret.isRetSuccess();
    }

    public boolean isBcaAuthCheckEnable() {
	I_WfBaseAPI rm = (I_WfBaseAPI) app.getWfBaseClientApi().getWfRemote();
	// If asking the remote side fails, the error is only logged and the check is treated as
	// enabled.
	boolean authEnabled = true;
	try {
	    authEnabled = rm.isBcaAuthCheckEnable();
	} catch (Exception ex) {
	    Log log = LogFactory.getLog();
	    log.error("isBcaAuthCheckEnable: " + ex.toString());
	}
	return authEnabled;
    }
}
