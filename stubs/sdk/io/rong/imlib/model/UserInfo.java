// Stand-in for the RongCloud IM SDK (not served): a user's name and portrait as the chat shows them.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * 聊天用户信息
 */
public class UserInfo {
	private String userId;
	private String name;
	private Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public Uri getPortraitUri() {
		return portraitUri;
	}
}
