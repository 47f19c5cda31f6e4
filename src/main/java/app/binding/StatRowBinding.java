/*
 * Wraps a LinearLayout row holding six DmTextView values. Unlike the other bindings here it has no
 * inflate method, so it is built only by calling bind on a view that already exists.
 * TabbedScreenBinding does this for the view it finds under R.id.headerPanel. bind checks valueOne
 * through valueSix in order and throws with the first absent ID's name.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

public final class StatRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DmTextView valueOne;

  @NonNull
  public final DmTextView valueTwo;

  @NonNull
  public final DmTextView valueThree;

  @NonNull
  public final DmTextView valueFour;

  @NonNull
  public final DmTextView valueFive;

  @NonNull
  public final DmTextView valueSix;

  /**
   * Private; bind supplies the six values only after each has been found.
   */
  private StatRowBinding(@NonNull LinearLayout rootView, @NonNull DmTextView valueOne,
      @NonNull DmTextView valueTwo, @NonNull DmTextView valueThree, @NonNull DmTextView valueFour,
      @NonNull DmTextView valueFive, @NonNull DmTextView valueSix) {
    this.rootView = rootView;
    this.valueOne = valueOne;
    this.valueTwo = valueTwo;
    this.valueThree = valueThree;
    this.valueFour = valueFour;
    this.valueFive = valueFive;
    this.valueSix = valueSix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Throws NullPointerException for a missing child and ClassCastException if rootView is not a
   * LinearLayout. TabbedScreenBinding.bind does not catch either, so a bad header row makes the
   * whole screen binding fail.
   */
  @NonNull
  public static StatRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.valueOne;
      DmTextView valueOne = ViewBindings.findChildViewById(rootView, id);
      if (valueOne == null) {
        break missingId;
      }

      id = R.id.valueTwo;
      DmTextView valueTwo = ViewBindings.findChildViewById(rootView, id);
      if (valueTwo == null) {
        break missingId;
      }

      id = R.id.valueThree;
      DmTextView valueThree = ViewBindings.findChildViewById(rootView, id);
      if (valueThree == null) {
        break missingId;
      }

      id = R.id.valueFour;
      DmTextView valueFour = ViewBindings.findChildViewById(rootView, id);
      if (valueFour == null) {
        break missingId;
      }

      id = R.id.valueFive;
      DmTextView valueFive = ViewBindings.findChildViewById(rootView, id);
      if (valueFive == null) {
        break missingId;
      }

      id = R.id.valueSix;
      DmTextView valueSix = ViewBindings.findChildViewById(rootView, id);
      if (valueSix == null) {
        break missingId;
      }

      // The constructor assigns by position, so the arguments must stay in declaration order.
      // Swapping two of them would silently swap those fields.
      return new StatRowBinding((LinearLayout) rootView, valueOne, valueTwo, valueThree, valueFour,
          valueFive, valueSix);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
