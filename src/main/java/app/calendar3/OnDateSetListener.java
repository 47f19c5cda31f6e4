package app.calendar3;

/** Receives the date picked in the date picker dialog, in the dialog's calendar. */
public interface OnDateSetListener {

    void onDateSet(int day, int month, int year);
}
