/*
 * File-chooser filter that always shows directories and shows a file when its lower-cased name
 * ends in a dot plus any listed extension, also lower-cased. For example, the extension "jpg"
 * accepts "PHOTO.JPG".
 */
package com.dormelio.agent.weixin.design.webmenu;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名(不分大小写)过滤的文件选择过滤器; 目录总是显示。
 */
public class GenericFileFilter extends FileFilter {

	final String[] exts;
	final String description;

	public GenericFileFilter(String[] exts, String description) {
		// A null extension array becomes empty, so only directories pass.
		this.exts = exts == null ? new String[0] : exts;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : exts) {
			if (name.endsWith("." + ext.toLowerCase()))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
