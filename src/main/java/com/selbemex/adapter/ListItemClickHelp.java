/*
 * Callback for taps in adapter rows; which carries the tapped widget's id.
 */
package com.selbemex.adapter;

import android.view.View;

public interface ListItemClickHelp {
	void onClick(View item,View widget,int position,int which);
}
