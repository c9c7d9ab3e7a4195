// Stand-in for the RongCloud IM SDK (not served): a group's name and picture as the chat shows them.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * 群组信息
 */
public class Group {
	private String id;
	private String name;

	public Group(String id, String name, Uri portraitUri) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
