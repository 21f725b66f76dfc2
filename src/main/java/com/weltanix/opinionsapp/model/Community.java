package com.weltanix.opinionsapp.model;

import java.io.Serializable;

/**
 * A community or channel; the follow flag and membership id say whether the user joined it.
 */
public class Community implements Serializable {

    /**
     * An Integer object: compare with equals, not ==.
     */
    private Integer id;
    private String name;
    private String description;
    /**
     * A primitive, so it defaults to false. The membership id tells whether the user joined.
     */
    private boolean followebByContextUser;
    /**
     * The counts are Long objects and may be null; unboxing a null throws.
     */
    private Long feedCount;
    private Long memberCount;
    /**
     * The membership id is kept as a String, while CommunityConnection uses a Long id.
     */
    private String idMembership;
    private String type;
    /**
     * The cover and icon images have only getters.
     */
    private String coverImg;
    private String iconImg;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isFollowebByContextUser() {
        return followebByContextUser;
    }

    public void setFollowebByContextUser(boolean followebByContextUser) {
        this.followebByContextUser = followebByContextUser;
    }

    public Long getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(Long feedCount) {
        this.feedCount = feedCount;
    }

    public Long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Long memberCount) {
        this.memberCount = memberCount;
    }

    public String getIdMembership() {
        return idMembership;
    }

    public void setIdMembership(String idMembership) {
        this.idMembership = idMembership;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getIconImg() {
        return iconImg;
    }
}
