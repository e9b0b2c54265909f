/*
 * Holds the four paging strings of one page exactly as they were set. The two has methods tell
 * whether a previous or next link exists, treating null and the empty string alike. No parsing or
 * fetching happens here.
 */
package com.nornevel.sdk.request.model;

/**
 * Facebook Graph paging cursors and links of one page of results.
 */
public class GhwFBPaging {

    private String before;
    private String after;
    private String previous;
    private String next;

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    /**
     * An empty string counts as no previous page, the same as null.
     */
    public boolean hasPrevious(){
        return previous != null && !"".equals(previous);
    }

    /**
     * Uses the same rule as hasPrevious: only null and the empty string mean no next page, so any
     * other string, even one of only spaces, counts as a next page.
     */
    public boolean hasNext(){
        return next != null && !"".equals(next);
    }

    @Override
    public String toString() {
        // Shows all four fields, with a null field printed as 'null' inside quotes.
        return "GhwFBPaging{" +
                "before='" + before + '\'' +
                ", after='" + after + '\'' +
                ", previous='" + previous + '\'' +
                ", next='" + next + '\'' +
                '}';
    }

}
