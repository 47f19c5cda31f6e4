/*
 * Holds typed references to the views of the view_filter_panel layout, so callers reach its
 * checkboxes, buttons, rows, scroll view, divider and title without repeated lookups. inflate
 * builds the layout and passes its root to bind. bind looks up each child by resource ID and stops
 * at the first one that is absent, throwing with that ID's name. When every child is found, bind
 * hands all of them to the private constructor. Every field is final and set once, so a binding
 * stays tied to the one view tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

public final class FilterPanelBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. bind casts the view it receives to ConstraintLayout, so the
   * layout's top element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkboxOne;

  @NonNull
  public final LinearLayout layoutOne;

  @NonNull
  public final LinearLayout layoutTwo;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final CheckBox checkboxTwo;

  @NonNull
  public final LinearLayout layoutThree;

  @NonNull
  public final LinearLayout layoutFour;

  @NonNull
  public final CheckBox checkboxThree;

  @NonNull
  public final LinearLayout layoutFive;

  @NonNull
  public final CheckBox checkboxFour;

  @NonNull
  public final LinearLayout layoutSix;

  @NonNull
  public final CheckBox checkboxFive;

  @NonNull
  public final LinearLayout layoutSeven;

  @NonNull
  public final CheckBox checkboxSix;

  @NonNull
  public final LinearLayout layoutEight;

  @NonNull
  public final LinearLayout layoutNine;

  @NonNull
  public final CheckBox checkboxSeven;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final DmTextView titleText;

  private FilterPanelBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkboxOne,
      @NonNull LinearLayout layoutOne, @NonNull LinearLayout layoutTwo,
      @NonNull Button firstButton, @NonNull Button secondButton, @NonNull CheckBox checkboxTwo,
      @NonNull LinearLayout layoutThree, @NonNull LinearLayout layoutFour,
      @NonNull CheckBox checkboxThree, @NonNull LinearLayout layoutFive,
      @NonNull CheckBox checkboxFour, @NonNull LinearLayout layoutSix,
      @NonNull CheckBox checkboxFive, @NonNull LinearLayout layoutSeven,
      @NonNull CheckBox checkboxSix, @NonNull LinearLayout layoutEight,
      @NonNull LinearLayout layoutNine, @NonNull CheckBox checkboxSeven,
      @NonNull ScrollView scrollView, @NonNull View divider, @NonNull DmTextView titleText) {
    this.rootView = rootView;
    this.checkboxOne = checkboxOne;
    this.layoutOne = layoutOne;
    this.layoutTwo = layoutTwo;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.checkboxTwo = checkboxTwo;
    this.layoutThree = layoutThree;
    this.layoutFour = layoutFour;
    this.checkboxThree = checkboxThree;
    this.layoutFive = layoutFive;
    this.checkboxFour = checkboxFour;
    this.layoutSix = layoutSix;
    this.checkboxFive = checkboxFive;
    this.layoutSeven = layoutSeven;
    this.checkboxSix = checkboxSix;
    this.layoutEight = layoutEight;
    this.layoutNine = layoutNine;
    this.checkboxSeven = checkboxSeven;
    this.scrollView = scrollView;
    this.divider = divider;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent forced to false, so LayoutInflater returns the layout's own root
   * rather than parent, which is the view bind needs. The root still gets layout params from
   * parent when one is given. When attachToParent is true, the root is then added by hand, so
   * parent must be non-null in that case.
   */
  @NonNull
  public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_filter_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in field order. For example, if checkboxOne and layoutOne are found but
   * layoutTwo is not, id holds R.id.layoutTwo when the block is left, later views are not
   * searched, and the exception names that ID. The lookups search the children of rootView, so
   * rootView itself is never matched.
   */
  @NonNull
  public static FilterPanelBinding bind(@NonNull View rootView) {
    // Declared outside the block so that its last value survives the break. That value is then
    // turned into the resource name of the missing view.
    int id;
    // Labeled block used as a single failure exit. Every failed lookup breaks out to the throw
    // below, while full success returns from inside, so the code after the block runs only on
    // failure.
    missingId: {
      id = R.id.checkboxOne;
      CheckBox checkboxOne = ViewBindings.findChildViewById(rootView, id);
      if (checkboxOne == null) {
        break missingId;
      }

      id = R.id.layoutOne;
      LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
      if (layoutOne == null) {
        break missingId;
      }

      id = R.id.layoutTwo;
      LinearLayout layoutTwo = ViewBindings.findChildViewById(rootView, id);
      if (layoutTwo == null) {
        break missingId;
      }

      id = R.id.firstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.checkboxTwo;
      CheckBox checkboxTwo = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTwo == null) {
        break missingId;
      }

      id = R.id.layoutThree;
      LinearLayout layoutThree = ViewBindings.findChildViewById(rootView, id);
      if (layoutThree == null) {
        break missingId;
      }

      id = R.id.layoutFour;
      LinearLayout layoutFour = ViewBindings.findChildViewById(rootView, id);
      if (layoutFour == null) {
        break missingId;
      }

      id = R.id.checkboxThree;
      CheckBox checkboxThree = ViewBindings.findChildViewById(rootView, id);
      if (checkboxThree == null) {
        break missingId;
      }

      id = R.id.layoutFive;
      LinearLayout layoutFive = ViewBindings.findChildViewById(rootView, id);
      if (layoutFive == null) {
        break missingId;
      }

      id = R.id.checkboxFour;
      CheckBox checkboxFour = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFour == null) {
        break missingId;
      }

      id = R.id.layoutSix;
      LinearLayout layoutSix = ViewBindings.findChildViewById(rootView, id);
      if (layoutSix == null) {
        break missingId;
      }

      id = R.id.checkboxFive;
      CheckBox checkboxFive = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFive == null) {
        break missingId;
      }

      id = R.id.layoutSeven;
      LinearLayout layoutSeven = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeven == null) {
        break missingId;
      }

      id = R.id.checkboxSix;
      CheckBox checkboxSix = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSix == null) {
        break missingId;
      }

      id = R.id.layoutEight;
      LinearLayout layoutEight = ViewBindings.findChildViewById(rootView, id);
      if (layoutEight == null) {
        break missingId;
      }

      id = R.id.layoutNine;
      LinearLayout layoutNine = ViewBindings.findChildViewById(rootView, id);
      if (layoutNine == null) {
        break missingId;
      }

      id = R.id.checkboxSeven;
      CheckBox checkboxSeven = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSeven == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.titleText;
      DmTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed. A root of another type then fails with
      // ClassCastException rather than with the missing-view message.
      return new FilterPanelBinding((ConstraintLayout) rootView, checkboxOne, layoutOne, layoutTwo,
          firstButton, secondButton, checkboxTwo, layoutThree, layoutFour, checkboxThree,
          layoutFive, checkboxFour, layoutSix, checkboxFive, layoutSeven, checkboxSix, layoutEight,
          layoutNine, checkboxSeven, scrollView, divider, titleText);
    }
    // Turns the numeric ID into its package:type/entry name, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Each binding class here uses the same exception type and message prefix, so one handler can
    // catch a missing view from any of them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
