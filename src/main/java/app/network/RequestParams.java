/*
 * Mutable holder of an index, title, subtitle and count. The constructor sets index and title
 * through their setters. Subtitle and count stay null until set, because all four fields use boxed
 * or reference types.
 */
package app.network;

public class RequestParams {
    private Integer index;
    private String title;
    private String subtitle;
    private Integer count;

    public RequestParams(Integer index, String title) {
        setIndex(index);
        setTitle(title);
    }

    public Integer getIndex() {
        return index;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
