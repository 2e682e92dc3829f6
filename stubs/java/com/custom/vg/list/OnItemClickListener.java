// Stand-in for the wrapping list's click callback (com.custom.vg.list.OnItemClickListener): told the
// tapped item's view and position; parent is null, as CustomListView is no AdapterView.
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
