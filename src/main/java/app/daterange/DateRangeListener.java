/*
 * Callback the date range filter view calls after a picker, shift or reset changes its dates.
 */
package app.daterange;

public interface DateRangeListener {
	void onRangeChanged();
}
