/*
 * Binds MainActivity's four view fields from the inflated layout by id, and clears them again on
 * unbind. The required-view lookups throw if a view is missing or has the wrong type.
 */
package com.lorlara.app;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prostreaming.hungjuryent.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.main_navigation, "field 'navigationView'", NavigationView.class);
    // statusBarBackground is bound as a plain View, so no type check is made for it.
    target.statusBarBackground = Utils.findRequiredView(source, R.id.main_status_bar_background, "field 'statusBarBackground'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.navigationView = null;
    target.statusBarBackground = null;
    target.toolbar = null;
  }
}
