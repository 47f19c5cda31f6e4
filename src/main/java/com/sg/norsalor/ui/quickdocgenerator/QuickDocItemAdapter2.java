/*
 * Binds quick-doc order items into list rows. Each row gets a title from the target document's
 * product, a subtitle from the first available summary text, and up to three value rows with unit
 * names. Which rows appear is fixed per adapter by the constructor argument and three checks read
 * once in the constructor. The fragment swaps the shown list through setItems when filtering and
 * maps row positions back to items through getItem.
 */
package com.sg.norsalor.ui.quickdocgenerator;

import app.model2.MeasurementRecord;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

public class QuickDocItemAdapter2 extends RecyclerView.Adapter<QuickDocItemAdapter2.ItemViewHolder> {

  private List<QuickDocOrderItem> items;
  private Context                 context;
  /**
   * Turns on the first row, which shows the target discount.
   */
  private boolean useQuantities;
  private boolean firstColumnEnabled;
  private boolean secondColumnEnabled;
  private boolean thirdColumnEnabled;


  QuickDocItemAdapter2(final Context context, final List<QuickDocOrderItem> items,
                       boolean useQuantities) {
    // These checks are read once here, so later changes to them need a new adapter.
    firstColumnEnabled = ReadinessChecks.isPelriVoEnabled();
    secondColumnEnabled = QuickDocGeneratorHelper.canRegisterOrder();
    thirdColumnEnabled = ReadinessChecks.canRegisterPelriVoRequestWithoutBase();

    this.context = context;
    this.items = items;
    this.useQuantities = useQuantities;
  }

  @Override
  public int getItemCount() {
    if (items != null) {
      return items.size();
    } else {
      return 0;
    }
  }

  /**
   * Returns null for a null or empty list; otherwise an out-of-range position throws from the
   * list.
   */
  public QuickDocOrderItem getItem(int position) {
    if (items == null || items.size() == 0) {
      return null;
    }
    return items.get(position);
  }

  @Override
  public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
    // Each bound item needs a target with a document and an order. Hot-sales must also be present
    // unless the order supplies the subtitle and the third row is off.
    QuickDocOrderItem item = items.get(position);

    // E.g. name Tea and code T12 give two lines: Tea, then (T12).
    String title = item.getTarget().getDocument().getProduct().getName() + "\n(" + item.getTarget().getDocument().getProduct().getCode() + ")";
    holder.titleView.setText(title);

    // The order summary wins over the order's nested detail, which wins over the hot-sales
    // summary. With none, the subtitle is made invisible, so it keeps its space in the row.
    String subtitle = null;
    if (item.getOrder().getSummary() != null) {
      subtitle = item.getOrder().getSummary().getAutoCompleteText();
    } else if (item.getOrder().getDetail() != null && item.getOrder().getDetail().getDetail() != null) {
      subtitle = item.getOrder().getDetail().getDetail().getAutoCompleteText();
    } else if (item.getHotSales().getSummary() != null) {
      subtitle = item.getHotSales().getSummary().getAutoCompleteText();
    }

    if (subtitle != null) {
      holder.subtitleView.setVisibility(View.VISIBLE);
      holder.subtitleView.setText(subtitle);
    } else {
      holder.subtitleView.setVisibility(View.INVISIBLE);
    }

    if (useQuantities) {
      holder.firstRow.setVisibility(View.VISIBLE);
      // A null discount is passed as null to formatDecimalString, and the unit note is cleared
      // below, so no unit shows without a value.
      String value = item.getTarget().getDiscount() != null ?
          String.valueOf(item.getTarget().getDiscount()) : null;
      holder.firstValueView.setText(UiHelper.formatDecimalString(value));
      MeasurementRecord firstUnit = item.getTarget().getDocument().getMeasurementUnit();
      if(firstUnit != null) {
        holder.firstNoteView.setText(firstUnit.getName());
      } else {
        holder.firstNoteView.setText("");
      }

      // Clears the unit name set above when there is no discount.
      if(item.getTarget().getDiscount() == null)
        holder.firstNoteView.setText("");
    } else {
      holder.firstRow.setVisibility(View.GONE);
    }

    if(secondColumnEnabled) {
      holder.secondRow.setVisibility(View.VISIBLE);
      final String value =
              item.getOrder().getQuantity() != null ? String.valueOf(item.getOrder().getQuantity()) : null;
      holder.secondValueView.setText(UiHelper.formatDecimalString(value));
      MeasurementRecord secondUnit = item.getOrder().getProductUnit().getMeasurementUnit();
      if(secondUnit != null) {
        holder.secondNoteView.setText(secondUnit.getName());
      } else {
        holder.secondNoteView.setText("");
      }
      if(item.getOrder().getQuantity() == null)
        holder.secondNoteView.setText("");
    } else {
      holder.secondRow.setVisibility(View.GONE);
    }

    // The third row needs both checks and is hidden otherwise.
    if(firstColumnEnabled && thirdColumnEnabled) {
      holder.thirdValueView.setText(UiHelper.formatDecimalString(item.getHotSales().getQuantity() != null ? String.valueOf(item.getHotSales().getQuantity()) : null));
      MeasurementRecord thirdUnit = item.getHotSales().getProductUnit().getMeasurementUnit();
      if(thirdUnit != null) {
        holder.thirdNoteView.setText(thirdUnit.getName());
      } else {
        holder.thirdNoteView.setText("");
      }

      if(item.getHotSales().getQuantity() == null)
        holder.thirdNoteView.setText("");
    } else {
      holder.thirdRow.setVisibility(View.GONE);
    }
  }

  @Override
  @NonNull
  public ItemViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
    // attachToRoot is false because RecyclerView adds the row view itself; the parent still
    // supplies layout params.
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_quick_doc2, parent, false);
    return new ItemViewHolder(view);
  }

  /**
   * Replaces the whole list and redraws every row; the fragment passes either the full list or a
   * filtered copy.
   */
  public void setItems(List<QuickDocOrderItem> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * Looks up every row view once when the holder is created, so binding does not search the layout
   * again.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder {

    LinearLayout firstRow;
    TextView firstValueView;
    TextView firstNoteView;
    LinearLayout secondRow;
    TextView secondValueView;
    TextView secondNoteView;
    LinearLayout thirdRow;
    TextView thirdValueView;
    TextView thirdNoteView;
    TextView titleView;
    TextView subtitleView;

    public ItemViewHolder(View view) {
      super(view);
      titleView = (TextView) view.findViewById(R.id.title);
      subtitleView = (TextView) view.findViewById(R.id.subtitle);
      firstRow = (LinearLayout) view.findViewById(R.id.first_row);
      firstValueView = (TextView) view.findViewById(R.id.first_value);
      firstNoteView = (TextView) view.findViewById(R.id.first_note);
      secondRow = (LinearLayout) view.findViewById(R.id.second_row);
      secondValueView = (TextView) view.findViewById(R.id.second_value);
      secondNoteView = (TextView) view.findViewById(R.id.second_note);
      thirdRow = (LinearLayout) view.findViewById(R.id.third_row);
      thirdValueView = (TextView) view.findViewById(R.id.third_value);
      thirdNoteView = (TextView) view.findViewById(R.id.third_note);
    }
  }
}
