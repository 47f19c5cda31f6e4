/*
 * Shows the vehicle repository screen and adjusts its main menu for the signed-in user. onCreate
 * applies the theme, looks up the services and sets the layout. onCreateOptionsMenu then inflates
 * the menu and hides the remove item when the user has exactly one broker and it is their own.
 * onCreate has to run first, because the menu step reads vehicleService. When the toolbar menu is
 * added, a guide highlights the report entry if that view can be found.
 */
package com.sg.norsalor.ui.vehiclerepository;

import com.sg.norsalor.R;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.dratano.list.ThemeManager;
import app.sales.ServiceLocator;
import app.util.SessionManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.List;

import showcase.GuideConfig;
import showcase.GuideHelper;

public class VehicleRepositoryActivity extends BaseActivity {

  private DocumentService2 userService;
  private BrokerRepository vehicleService;
  private MenuItem vehicleMenuItem;

  /**
   * Hides the remove item only when exactly one broker is listed for the current user id and its
   * server key equals the current user's key. With zero or several brokers the item keeps its
   * inflated visibility. vehicleMenuItem must already be set by onCreateOptionsMenu.
   */
  private void updateMenuItemVisibility() {
    Long userId = SessionManager.getInstance().getCurrentUserId();
    List<MainBrokerData> vehicles = vehicleService.listBrokers(userId);
    if (vehicles.size() == 1) {
      Long pk = SessionManager.getInstance().getCurrentUser().getSrvPk();
      // equals compares the Long keys by value; == would compare boxed references and could miss
      // equal keys.
      if (vehicles.get(0).getSrvPk().equals(pk)) {
        vehicleMenuItem.setVisible(false);
      }
    }
  }

  @Override
  public int getTitleRes() {
    return R.string.vehicle_repository_activity_title;
  }

  @Override
  public void onMenuAddedToToolbar() {
    super.onMenuAddedToToolbar();

    @SuppressWarnings("resource")
    Guide guide = new Guide(this, "vehicle repository");

    //delivery report view
    View entry = findCachedView(R.id.item_vehicle_repository);
    // The entry view is not always among the cached views, so its guide step is added only when it
    // is found.
    if (entry != null) {
      GuideHelper.show(
          guide, entry,
          R.string.vehicle_repository_delivery_reports_menu_item,
          new GuideConfig.Builder().setShape(0).build());
    }

    guide.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is applied after super.onCreate but before the layout is set, so the content
    // inflates with the current theme.
    setTheme(ThemeManager.currentTheme().getResource());
    userService = ServiceLocator.getDocumentService2();
    vehicleService = ServiceLocator.getBrokerRepository();
    setContentLayout(R.layout.act_master_detail_single, true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.mnu_main_screen, menu);
    // Stored so updateMenuItemVisibility can change this item after inflation.
    vehicleMenuItem = menu.findItem(R.id.item_remove);
    updateMenuItemVisibility();
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_lock_screen_orientation:
        toggleOrientationLock();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
