/*
 * Contract for file-backed Studio settings: reload reads the file, loadConfig applies what was
 * read, the save methods set values and writeFile writes the file back, the order
 * chooseCompareTool uses.
 */
package com.dormelio.templ.pub;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Studio 配置(文件保存)的通用接口.
 */
public interface I_StudioConfig {

	/** 从配置文件重新读入. */
	public void reload() throws ConfigurationException;

	/** 把已读入的配置应用到内存中的配置对象. */
	public boolean loadConfig();

	public String getExternalEditor();

	public String getExternalCompareTool();

	public void saveExternalEditor(String editor);

	public void saveExternalCompareTool(String tool);

	/** 写回配置文件. */
	public boolean writeFile();
}
