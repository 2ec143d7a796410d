/*
 * Hosts the studio application inside an applet: init fixes the tool's start directory, prints a
 * runtime environment report to standard output, builds the application with no arguments and
 * places its main frame in the applet's content pane. start, stop and destroy add nothing to the
 * JApplet defaults. The report comes from getRuntimeEnvInfo, which writes one line per system
 * property through getSysPropString and then appends the processor count and the default time
 * zone.
 */
package com.dormelio.studio.app;

import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Toolfunc;

import java.util.TimeZone;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class BStudioApplet extends JApplet {

    private BStudioApp app;

    @Override
    public void init() {
	// 设置设计工具的正确默认路径
	Systool.initStartDir(true);
	String s = getRuntimeEnvInfo();
	// The report is printed before the application is built, so it appears even when building the
	// application fails.
	System.out.println(s);

	// inst
	app = new BStudioApp(new String[0]);
	// The application is given an empty argument array, and its main frame becomes this applet's
	// content.
	JFrame f = app.getMainFrame();
	// add.
	getContentPane().add(f);

    }

    @Override
    public void start() {
	super.start();
    }

    @Override
    public void stop() {
	super.stop();
    }

    @Override
    public void destroy() {
	super.destroy();
    }

    private void printClassLocate(Class c) {
	String s = Toolfunc.locateClassFile(c.getName());
	System.out.println("c:" + c.getName() + " l:" + s);
    }

    /**
     * A property that the running JVM does not define still gets a line, with its value printed as
     * null.
     */
    public String getRuntimeEnvInfo() {
	StringBuilder props = new StringBuilder();
	props.append("\nRuntime environment:\n");
	props.append(this.getSysPropString("java.version"));
	props.append(this.getSysPropString("java.home"));
	props.append(this.getSysPropString("java.vm.name"));

	props.append(this.getSysPropString("os.name"));
	props.append(this.getSysPropString("user.name"));
	props.append(this.getSysPropString("user.home"));
	props.append(this.getSysPropString("user.dir"));

	props.append(this.getSysPropString("java.vendor"));
	props.append(this.getSysPropString("java.vendor.url"));
	props.append(this.getSysPropString("java.vm.specification.version"));
	props.append(this.getSysPropString("java.vm.specification.vendor"));
	props.append(this.getSysPropString("java.vm.specification.name"));
	props.append(this.getSysPropString("java.vm.version"));
	props.append(this.getSysPropString("java.vm.vendor"));

	props.append(this.getSysPropString("java.specification.version"));
	props.append(this.getSysPropString("java.specification.vendor"));
	props.append(this.getSysPropString("java.specification.name"));
	props.append(this.getSysPropString("java.class.version"));

	props.append(this.getSysPropString("java.class.path"));
	props.append(this.getSysPropString("java.library.path"));
	props.append(this.getSysPropString("java.io.tmpdir"));
	props.append(this.getSysPropString("java.compiler"));
	props.append(this.getSysPropString("java.ext.dirs"));

	props.append(this.getSysPropString("os.arch"));
	props.append(this.getSysPropString("os.version"));
	props.append(this.getSysPropString("file.separator"));
	props.append(this.getSysPropString("path.separator"));
	props.append(this.getSysPropString("line.separator"));

	Runtime runtime = Runtime.getRuntime();
	// Garbage collection is only requested here, and the JVM may ignore the request.
	runtime.gc();
	props.append(String.format("\navailableProcessors: %d\n",
		runtime.availableProcessors()));

	// %s prints the TimeZone object's toString, which carries more than the bare zone ID.
	props.append(String.format("\nDefault TimeZone: %s\n",
		TimeZone.getDefault()));

	props.append("\n");
	return props.toString();
    }

    /**
     * For a property set to v this yields "name = v\r\n", so these lines end in CRLF while the
     * surrounding headers use a bare LF.
     */
    private String getSysPropString(String prop) {
	return String.format("%s = %s\r\n", prop,
		System.getProperty(prop));
    }
}
