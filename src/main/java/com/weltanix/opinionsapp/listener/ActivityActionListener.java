/*
 * Two callbacks that pass a Feed or a ProjectPoint to the implementing class.
 */
package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.ProjectPoint;

public interface ActivityActionListener {
    void detailFeed(Feed feed);

    void detailProjectPoint(ProjectPoint projectPoint);
}
