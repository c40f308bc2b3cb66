/*
 * Callback pair for taps and long presses on a list item, with its position.
 */
package com.solnebex.helper;

import android.view.View;

public interface MessageListItemClickListner {
    public void onClick(View view, int position);

    public void onLongClick(View view, int position);
}
