package app.calendar2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.calendar3.DatePickerController;

import java.util.ArrayList;
import java.util.List;

/** The year view of the date picker: the years of the range; a tap sets the year. */
public class DayRangeFragment extends Fragment {

    private DatePickerController controller;
    private int firstYear;
    private int lastYear;

    public static DayRangeFragment newInstance(DatePickerController controller, int minYear, int maxYear) {
        DayRangeFragment fragment = new DayRangeFragment();
        fragment.controller = controller;
        fragment.firstYear = Math.min(minYear, maxYear);
        fragment.lastYear = Math.max(minYear, maxYear);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Integer> years = new ArrayList<>();
        for (int year = firstYear; year <= lastYear; year++) {
            years.add(year);
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, years));
        list.setOnItemClickListener((parent, view, position, id) -> controller.setYear(years.get(position)));
        return list;
    }
}
