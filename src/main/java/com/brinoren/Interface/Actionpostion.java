/*
 * Callback receiving a tapped action row's list position and its id.
 */
package com.brinoren.Interface;

public interface Actionpostion {
    void setflag(int pos, String id);
}
