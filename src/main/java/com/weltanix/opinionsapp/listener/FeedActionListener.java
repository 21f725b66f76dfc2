/*
 * Callbacks a feed item sends to its implementer: rating by id, opening or sharing a link or an
 * image, opening the rate dialog with a position, and opening detail for a feed, community,
 * project point or pair of users. The interface has no default methods, so every implementer must
 * provide all nine.
 */
package com.weltanix.opinionsapp.listener;

import android.widget.ImageView;

import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ResourceData;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.RatingType;

/**
 * Actions started from a feed card; rate here takes no position argument, unlike
 * CommentActionListener.rate.
 */
public interface FeedActionListener {

	void rate(String id, RatingType ratingType);

	void openLink(String url);

	void shareLink(ResourceData respData);

	void detail(Feed feed);

	void openRateDialog(Feed feed, Integer position);

	void shareImage(ImageView imageView, String text);

	void detailChannel(Community community);

	void detailProjectPoint(ProjectPoint projectPoint);

	void detailPersonOpion(User userOpion, User user);

}
