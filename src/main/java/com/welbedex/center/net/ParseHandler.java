/*
 * Callback contract that turns a raw response string into a parsed object.
 */
package com.welbedex.center.net;

public interface ParseHandler {
    public Object handle(String response);
}
