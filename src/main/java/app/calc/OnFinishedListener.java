/*
 * Single-method callback; PelriVoItemDialog calls it after a line is saved.
 */
package app.calc;

public interface OnFinishedListener {
	public void onFinished();
}
