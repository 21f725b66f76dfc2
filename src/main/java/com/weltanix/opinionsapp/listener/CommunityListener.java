package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Community;

/**
 * Connect or disconnect a community at a list position; isConnect picks which of the two happens.
 */
public interface CommunityListener {
	void connect(Integer position, Community community, Boolean isConnect);

	void detail(Community community);
}
