// Stand-in for the wrapping list's long-click callback (com.custom.vg.list.OnItemLongClickListener):
// told the pressed item's view and position; parent is null; returns whether it used the press.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemLongClickListener {

	boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
