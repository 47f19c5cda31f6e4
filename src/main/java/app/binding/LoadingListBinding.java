/*
 * Binds the f_loading_list layout: a ConstraintLayout with a back button, a RecyclerView, a title,
 * two dividers, five text labels and a progress bar. inflate builds the tree and passes its root
 * to bind. bind finds the eleven children in the order the fields are declared. It either
 * constructs the binding or throws with the first absent ID's resource name. The class sets no
 * view state itself; it only holds the references for the code that receives it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

public final class LoadingListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final DmTextView titleText;

  /**
   * Both dividers are typed as plain View, so only View methods such as visibility are available
   * on them without a cast.
   */
  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final DmTextView labelOne;

  @NonNull
  public final DmTextView labelTwo;

  @NonNull
  public final DmTextView labelThree;

  @NonNull
  public final DmTextView labelFour;

  @NonNull
  public final DmTextView labelFive;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private. bind supplies the arguments only after every lookup has returned non-null.
   */
  private LoadingListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton,
      @NonNull RecyclerView recyclerView, @NonNull DmTextView titleText,
      @NonNull View dividerTop, @NonNull View dividerBottom, @NonNull DmTextView labelOne,
      @NonNull DmTextView labelTwo, @NonNull DmTextView labelThree, @NonNull DmTextView labelFour,
      @NonNull DmTextView labelFive, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.labelOne = labelOne;
    this.labelTwo = labelTwo;
    this.labelThree = labelThree;
    this.labelFour = labelFour;
    this.labelFive = labelFive;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, so the layout root, not parent, comes back for bind. The root is added to
   * parent with addView only when attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static LoadingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_loading_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if backButton, recyclerView and titleText are found but dividerTop is absent, the
   * chain of checks stops there with id equal to R.id.dividerTop. The labels and progress bar are
   * then never searched, and the exception message carries dividerTop's resource name.
   */
  @NonNull
  public static LoadingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleText;
      DmTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.dividerTop;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.dividerBottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.labelOne;
      DmTextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.labelTwo;
      DmTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.labelThree;
      DmTextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.labelFour;
      DmTextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.labelFive;
      DmTextView labelFive = ViewBindings.findChildViewById(rootView, id);
      if (labelFive == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, after all eleven lookups have passed.
      return new LoadingListBinding((ConstraintLayout) rootView, backButton, recyclerView, titleText,
          dividerTop, dividerBottom, labelOne, labelTwo, labelThree, labelFour, labelFive,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
