/*
 * Callback for edit and delete buttons, each given the row's position.
 */
package com.brinoren.Interface;

public interface Editdeleteposition {
    public void editpos(int pos);

    public void deletepos(int pos);
}
