/*
 * Callback taking only a row position for an edit request.
 */
package com.brinoren.Interface;

public interface Oneditposition {
    public void editpos(int pos);
}
