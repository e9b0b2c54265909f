/*
 * Result of a query for app requests, holding the list of GhwAppRequestData plus the paging
 * information for that page, on top of the base GhwResult. Lists can be replaced outright with
 * setRequests or grown with addRequests.
 */
package com.nornevel.sdk.request.model;

import com.nornevel.sdk.model.GhwResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GhwAppRequestResult extends GhwResult {

    private List<GhwAppRequestData> requests;

    private GhwFBPaging paging;

    public List<GhwAppRequestData> getRequests() {
        return requests;
    }

    public void setRequests(List<GhwAppRequestData> requests) {
        this.requests = requests;
    }

    public void addRequests(Collection<GhwAppRequestData> requests) {
        // A null or empty argument changes nothing; the list stays null if it was never set.
        if (requests == null || requests.isEmpty()) {
            return;
        }
        // The list is created on first use. Otherwise the new items go into whatever list
        // setRequests stored, so that list must accept additions.
        if (this.requests == null){
            this.requests = new ArrayList<>();
        }
        this.requests.addAll(requests);
    }

    public GhwFBPaging getPaging() {
        return paging;
    }

    public void setPaging(GhwFBPaging paging) {
        this.paging = paging;
    }

    @Override
    public String toString(){
        return "GhwAppRequestResult{" +
                "requests=" + requests +
                ", paging=" + paging +
                "} " + super.toString();
    }

}
