/*
 * Result of a query for objects, holding the list of GhwFBObject and the paging information for
 * that page, on top of the base GhwResult. addObjects grows the list, and setObjects replaces it.
 */
package com.nornevel.sdk.request.model;

import com.nornevel.sdk.model.GhwResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GhwFbObjectResult extends GhwResult{

    List<GhwFBObject> objects;

    private GhwFBPaging paging;

    public List<GhwFBObject> getObjects() {
        return objects;
    }

    public void setObjects(List<GhwFBObject> objects) {
        this.objects = objects;
    }

    public void addObjects(Collection<GhwFBObject> objects) {
        // A null or empty argument is ignored, so the list can remain null.
        if (objects == null || objects.isEmpty()) {
            return;
        }
        // The list is created lazily. Otherwise additions go into the list that setObjects
        // supplied, which must therefore be modifiable.
        if (this.objects == null){
            this.objects = new ArrayList<>();
        }
        this.objects.addAll(objects);
    }

    public GhwFBPaging getPaging() {
        return paging;
    }

    public void setPaging(GhwFBPaging paging) {
        this.paging = paging;
    }

    @Override
    public String toString(){
        return "GhwFbObjectResult{" +
                "objects=" + objects +
                ", paging=" + paging +
                "} " + super.toString();
    }
}
