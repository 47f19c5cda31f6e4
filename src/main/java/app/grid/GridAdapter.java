/*
 * Shows a table of strings as a flat grid of cells. Each cell's adapter position is turned back
 * into a row and column by dividing by the first row's width. Positions in the first row get view
 * type 0, are inflated from the item-cell layout and go to ItemCellHolder. Every other position
 * gets type 1, the text-cell layout and TextCellHolder. Both holders read the adapter's own rows
 * list, so that list must not change while the grid is shown.
 */
package app.grid;

import com.sg.norsalor.R;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The outer list holds rows and each inner list holds one row's cells. The first row's
         * size is the column count for every lookup, so each row needs at least that many entries.
         */
        private List<List<String>> rows = new ArrayList<List<String>>();
        private Activity activity;

        public GridAdapter(Activity activity, List<List<String>> rows) {
            this.activity = activity;
            this.rows = rows;
        }

        /**
         * Positions 0 to columns-1 belong to the first row. With 4 columns, positions 0–3 are
         * first-row cells and position 4 is the first cell of row two.
         */
        private boolean isInFirstRow(int position) {
            return position < rows.get(0).size();
        }


        public  int getItemCount() {
            // Every row is counted as having the first row's width, and an empty rows list throws
            // here. For example, 3 rows of 4 columns give 12 cells.
            return rows.size() * rows.get(0).size();
        }


        public int getItemViewType(int position) {
            if (isInFirstRow(position))
                return 0;
            else
                return 1;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                     int position) {

            // The holder's class was fixed in onCreateViewHolder from the view type, so it decides
            // which bind runs.
            if (viewHolder instanceof ItemCellHolder) {

                ItemCellHolder.bind((ItemCellHolder) viewHolder, position);

            } else if (viewHolder instanceof TextCellHolder) {

                TextCellHolder.bind((TextCellHolder)viewHolder, position);

            }

        }


        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {

            View view;
            RecyclerView.ViewHolder viewHolder = null;

            // Only the values 0 and 1 come from getItemViewType, so the exception is reached only
            // if view types are changed elsewhere.
            if (viewType == 1) {
                // cells below the first row
                view = LayoutInflater.from(activity).inflate(R.layout.table_text_cell, parent, false);
                viewHolder = new TextCellHolder(view);
            } else if (viewType == 0) {
                // cells of the first row
                view = LayoutInflater.from(activity).inflate(R.layout.table_item_cell, parent, false);
                viewHolder = new ItemCellHolder(view);
            } else
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");

            return viewHolder;

        }


        class ItemCellHolder  extends RecyclerView.ViewHolder  {
            public TextView label;

            public ItemCellHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.itemCellLabel);
            }

            public static void bind(ItemCellHolder itemCellHolder, int position) {
                itemCellHolder.setCellText(position);
            }

            private void setCellText(int position) {

                // The row-major position is split into coordinates. With 4 columns, position 9
                // gives y = 2 and x = 1, the second cell of the third row.
                int y = position / rows.get(0).size();
                int x = position % rows.get(0).size();

                String s = rows.get(y).get(x);
                label.setText(s);
            }
        }

        public class TextCellHolder extends RecyclerView.ViewHolder {
            public TextView label;

            public TextCellHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView.findViewById(R.id.textCellLabel);
            }

            public static void bind(TextCellHolder textCellHolder, int position) {
                textCellHolder.setCellText(position);
            }

            private void setCellText(int position) {

                // Uses the same row-major split as ItemCellHolder, reading the enclosing adapter's
                // rows.
                int y = position / rows.get(0).size();
                int x = position % rows.get(0).size();

                String s = rows.get(y).get(x);
                label.setText(s);
            }


        }


    }
