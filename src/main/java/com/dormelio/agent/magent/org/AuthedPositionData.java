/*
 * Follows the same pattern as AuthedOrgData, but with two lists, role ids and user ids, that share
 * one relation. Both lists are separate copies built by OrgJson.getList, so editing them never
 * touches the parsed map. toJsonStr writes all three keys so the constructor can read them back.
 */
package com.dormelio.agent.magent.org;

import com.dormelio.pub.wfconst.Const;

import java.util.List;
import java.util.Map;

/**
 * 授权的执行者: 角色编号与用户编号列表及其关系(与/或). 以 JSON 存于节点属性, 如
 * {"relation": "or", "positionList": ["P01"], "userList": ["u001"]}.
 */
public class AuthedPositionData {

	private Const.AndOrRelation relation = Const.AndOrRelation.and;
	private final List<String> positionList;
	private final List<String> userList;

	/** 由属性的 JSON 文本建立; 空或无效的文本得到空列表与 and 关系 */
	public AuthedPositionData(String json) {
		Map<String, Object> m = OrgJson.parse(json);
		positionList = OrgJson.getList(m, "positionList");
		userList = OrgJson.getList(m, "userList");
		// Reuses the department parser, so a missing or unknown relation also becomes and.
		relation = AuthedOrgData.parseRelation(m.get("relation"));
	}

	public List<String> getPositionList() {
		return positionList;
	}

	public List<String> getUserList() {
		return userList;
	}

	public Const.AndOrRelation getRelation() {
		return relation;
	}

	/**
	 * Null is stored as and, keeping toJsonStr free of null.
	 */
	public void setRelation(Const.AndOrRelation relation) {
		this.relation = relation == null ? Const.AndOrRelation.and : relation;
	}

	/**
	 * Each remove drops only the first matching id and reports whether one was found.
	 */
	public boolean removeAuthedPosition(String posId) {
		return positionList.remove(posId);
	}

	public boolean removeAuthedUser(String userId) {
		return userList.remove(userId);
	}

	public String toJsonStr() {
		return String.format("{\"relation\": %s, \"positionList\": %s, \"userList\": %s}", OrgJson.quote(relation.toString()),
				OrgJson.array(positionList), OrgJson.array(userList));
	}

	@Override
	public String toString() {
		return toJsonStr();
	}
}
