package com.dormelio.api.remote;

import java.rmi.RemoteException;

/**
 * 微信代理的远程接口.
 */
public interface I_WeixinRemote extends I_WfRemote {

	/** 企业号 enpCode 的消息模板, retObject: List&lt;Map&lt;String,String&gt;&gt; */
	public SRDU getMsgTemplateList(String enpCode) throws RemoteException;
}
