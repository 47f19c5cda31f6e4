/*
 * Binds the f_tabbed_screen layout: a DmCoordinatorLayout root with an app bar, a collapsing
 * toolbar, a header row, a title, a tab layout, a ViewPager and a content container. inflate
 * builds the tree and calls bind, which finds each child by ID. bind wraps the header row in a
 * nested StatRowBinding and reuses the root itself as the coordinator field. A missing child stops
 * binding and throws with that child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTabLayout;
import com.sg.norsalor.ui.components.DmTextView;
import com.sg.norsalor.ui.general.DmCoordinatorLayout;

public final class TabbedScreenBinding implements ViewBinding {
  @NonNull
  private final DmCoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * A nested binding rather than a View, so the header's six values are reached as
   * headerPanel.valueOne and so on.
   */
  @NonNull
  public final StatRowBinding headerPanel;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final RelativeLayout contentContainer;

  /**
   * Set from rootView itself in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final DmCoordinatorLayout coordinator;

  @NonNull
  public final DmTextView titleText;

  @NonNull
  public final DmTabLayout tabLayout;

  private TabbedScreenBinding(@NonNull DmCoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull StatRowBinding headerPanel,
      @NonNull ViewPager viewPager, @NonNull RelativeLayout contentContainer,
      @NonNull DmCoordinatorLayout coordinator, @NonNull DmTextView titleText,
      @NonNull DmTabLayout tabLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.headerPanel = headerPanel;
    this.viewPager = viewPager;
    this.contentContainer = contentContainer;
    this.coordinator = coordinator;
    this.titleText = titleText;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public DmCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabbedScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.f_tabbed_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabbedScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.collapsingToolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      // Looked up as a plain View so that it can be handed to StatRowBinding.bind below.
      id = R.id.headerPanel;
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      if (headerPanel == null) {
        break missingId;
      }
      // A missing child inside the header makes this call throw with that child's name. That
      // exception does not pass through the missingId exit of this method.
      StatRowBinding binding_headerPanel = StatRowBinding.bind(headerPanel);

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Not looked up, so this step can never break out of the block. If the root is not a
      // DmCoordinatorLayout, ClassCastException is thrown here, before titleText and tabLayout are
      // checked.
      DmCoordinatorLayout coordinator = (DmCoordinatorLayout) rootView;

      id = R.id.titleText;
      DmTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      DmTabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The rootView and coordinator arguments are the same view object.
      return new TabbedScreenBinding((DmCoordinatorLayout) rootView, appBar, collapsingToolbar,
          binding_headerPanel, viewPager, contentContainer, coordinator, titleText, tabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
