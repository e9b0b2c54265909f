package com.nornevel.sdk.request.model;

import com.nornevel.sdk.model.GhwResult;

import java.util.List;

/**
 * Outcome of sending a request: its ID and recipient IDs, plus the status from GhwResult.
 */
public class GhwRequestResult extends GhwResult{

    private String requestId;

    private List<String> recipients;

    /**
     * Gets the ID of the request.
     *
     * @return the ID of the request
     */
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String id){
        this.requestId = id;
    }

    /**
     * Gets the IDs of the recipients of the request.
     *
     * @return the recipient IDs
     */
    public List<String> getRecipients() {
        return recipients;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getRecipients.
     */
    public void setRecipients(List<String> to){
        this.recipients = to;
    }

    @Override
    public String toString(){
        return "GhwRequestResult{" +
                "requestId='" + requestId + '\'' +
                ",recipients =" + recipients +
                "} " + super.toString();
    }

}
