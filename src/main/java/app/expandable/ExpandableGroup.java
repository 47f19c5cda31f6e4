package app.expandable;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an expandable list: its info (header) and its children.
 */
public class ExpandableGroup<T, I extends GroupInfo> {

    private final I groupInfo;
    private final List<T> children;

    public ExpandableGroup(List<? extends T> children, I groupInfo) {
        this.groupInfo = groupInfo;
        this.children = new ArrayList<>(children);
    }

    public I getGroupInfo() {
        return groupInfo;
    }

    public List<T> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }
}
