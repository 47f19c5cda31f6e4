package app.expandable;

/**
 * What an expandable group is: its id (callers use it as the group's view type) and its layout.
 */
public interface GroupInfo {

    int getGroupId();

    int getLayoutId();
}
