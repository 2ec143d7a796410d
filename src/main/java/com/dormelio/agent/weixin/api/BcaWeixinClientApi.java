/*
 * Client wrapper for the remote weixin interface. It is configured either from
 * ClientApiConfig.Weixin or from an explicit host, port and RMI name.
 */
package com.dormelio.agent.weixin.api;

import com.dormelio.api.local.AbstractClientApi;
import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WeixinRemote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微信代理的客户端接口.
 */
public class BcaWeixinClientApi extends AbstractClientApi<I_WeixinRemote> {

	public BcaWeixinClientApi() {
		super(ClientApiConfig.Weixin, I_WeixinRemote.class);
	}

	public BcaWeixinClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_WeixinRemote.class);
	}

	/** 企业号 enpCode 的消息模板(每个模板为 id、标题、内容等键值) */
	public List<Map<String, String>> getMsgTemplateList(String enpCode, Ret ret) {
		// Never returns null: a null result or any exception yields an empty list. An exception is
		// passed to onFailure together with ret.
		try {
			List<Map<String, String>> l = take(remote().getMsgTemplateList(enpCode), ret);
			return l == null ? new ArrayList<Map<String, String>>() : l;
		} catch (Exception ex) {
			onFailure(ret, "getMsgTemplateList", ex);
			return new ArrayList<Map<String, String>>();
		}
	}
}
