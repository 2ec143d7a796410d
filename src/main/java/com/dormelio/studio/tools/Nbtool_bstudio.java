/*
 * Static helpers that write the title and status bar of the running studio app's main frame.
 */
package com.dormelio.studio.tools;

import com.dormelio.studio.app.BStudioApp;

import java.util.Formatter;

/**
 * NbtoolBstudio --         studio中的加工函数/写作函数，等等。
 */
public class Nbtool_bstudio
{
    public static void updateMainTitle()
    {
        BStudioApp app = BStudioApp.getApp();
        String title;
        // A missing client API shows a placeholder instead of throwing, so the title can be set
        // before either connection exists.
        title = String.format("BCA studio:(%s)(%s)",
                app.getWfBaseClientApi() == null ? "bcabase unready" : app.getWfBaseClientApi().getUrl(),
                app.getBweClientApi() == null ? "bwe unready" : app.getBweClientApi().getUrl());
        app.getMainFrame().setTitle(title);
    }

    public static void writeStatusBar(String content)
    {
        BStudioApp.getApp().getMainFrame().setStatus(content);
    }

    public static void writeStatusBarFmt(String fmt, Object... args)
    {
        // Uses java.util.Formatter with the default locale; a format string that does not match
        // args throws IllegalFormatException.
        BStudioApp.getApp().getMainFrame().setStatus(new Formatter().format(fmt, args).toString());
    }
}
