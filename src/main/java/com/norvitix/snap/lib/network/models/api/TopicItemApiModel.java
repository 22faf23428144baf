/*
 * Serializable reference to a topic or topic group, identified by id and object type;
 * TopicApiModel fills only these two fields when reading "items" and group "children".
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.io.Serializable;

public class TopicItemApiModel implements Serializable {

    private static final long serialVersionUID = 5152394234168890460L;

    public long id; // topic id or topic group id
    public TopicModel.ObjectType objectType; // TopicGroup / TopicRef / TopicGroupRef
    public String name;
    public String coverUrl;
    public boolean isFollowed;
    public long bookmarkedCount;
    public String subType;
}
