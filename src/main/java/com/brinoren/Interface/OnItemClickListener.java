/*
 * Callback for a clicked view together with its adapter position.
 */
package com.brinoren.Interface;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
