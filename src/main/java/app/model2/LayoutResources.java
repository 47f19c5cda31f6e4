/*
 * Pairs a layout resource id with a label resource id for an expandable group; the label id
 * doubles as the group's id.
 */
package app.model2;

import androidx.annotation.LayoutRes;

import app.expandable.GroupInfo;

public class LayoutResources implements GroupInfo {

	@LayoutRes
	private int layoutRes;
	private int labelRes;

	public LayoutResources(int layoutRes, int labelRes) {
		super();
		this.layoutRes = layoutRes;
		this.labelRes = labelRes;
	}

	@Override
	public int getGroupId() {
		return labelRes;
	}

	@Override
	public int getLayoutId() {
		return layoutRes;
	}

}
