package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Community;

/**
 * Connect or disconnect a community at a list position; remove picks which of the two happens.
 */
public interface CommunityListener {
	void connect(Integer position, Community community, Boolean remove);

	void detail(Community community);
}
