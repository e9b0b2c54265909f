package com.nornevel.sdk.request.model;

import com.nornevel.sdk.model.GhwResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of Facebook friends with its paging and total count.
 */
public class GhwFriendsResult extends GhwResult {

    private List<GhwFBUser> friends;
    private GhwFBPaging paging;
    private int total_count;

    public List<GhwFBUser> getFriends() {
        return friends;
    }

    public void setFriends(List<GhwFBUser> friends) {
        this.friends = friends;
    }

    /**
     * Null or empty input is a no-op; the list is created on the first real add.
     */
    public void addFriends(Collection<GhwFBUser> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        if (this.friends == null) {
            this.friends = new ArrayList<>();
        }
        this.friends.addAll(users);
    }

    public GhwFBPaging getPaging() {
        return paging;
    }

    public void setPaging(GhwFBPaging paging) {
        this.paging = paging;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    @Override
    public String toString() {
        return "GhwFriendsResult{friends=" + friends + ", paging=" + paging + ", total_count=" + total_count
                + "} " + super.toString();
    }
}
