// Stand-in for the Hyphenate chat SDK: groups, kept in memory (there is no chat server, so the public
// groups are the ones created through this client).
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	EMGroupManager() {
	}

	public void loadAllGroups() {
	}

	/** Creates a public group with the signed-in user as its only member. */
	public synchronized EMGroup createGroup(String groupName) {
		EMGroup group = new EMGroup(String.valueOf(System.currentTimeMillis() + groups.size()), groupName);
		group.members.add(EMClient.getInstance().getCurrentUser());
		groups.add(group);
		return group;
	}

	/** The groups the signed-in user is a member of. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> result = new ArrayList<EMGroup>();
		for (EMGroup group : groups) {
			if (group.members.contains(EMClient.getInstance().getCurrentUser())) {
				result.add(group);
			}
		}
		return result;
	}

	public synchronized List<EMGroup> getPublicGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized void joinGroup(String groupId) {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId) && !group.members.contains(EMClient.getInstance().getCurrentUser())) {
				group.members.add(EMClient.getInstance().getCurrentUser());
			}
		}
	}
}
