/*
 * Holds a comment's text and a left flag, both public and mutable.
 */
package com.galrebex.accounting.common;

public class Comment {
    public String comment;
    public boolean left;

    public Comment(boolean left, String comment) {
        super();
        this.left = left;
        this.comment = comment;
    }

}
