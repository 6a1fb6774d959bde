/*
 * ButterKnife binder for ListRow, reached through ButterKnife.bind in BaseLayoutView.init. The
 * constructor fills each protected view field by id from the inflated layout, and unbind clears
 * them. For subclasses, ButterKnife finds this binder by walking up the class hierarchy.
 */
package com.lorlara.app.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.prostreaming.hungjuryent.R;

public class ListRow_ViewBinding implements Unbinder {
  private ListRow target;

  public ListRow_ViewBinding(ListRow target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.list_row_swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.list_row_surface_view, "field 'surfaceView'", ViewGroup.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.list_row_image_container, "field 'imageContainer'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.list_row_image_view, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.list_row_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.list_row_text_view, "field 'textView'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.list_row_detail_text_view, "field 'detailTextView'", TextView.class);
    target.buyButton = Utils.findRequiredViewAsType(source, R.id.list_row_buy_button, "field 'buyButton'", Button.class);
  }

  @Override
  public void unbind() {
    ListRow target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeLayout = null;
    target.surfaceView = null;
    target.imageContainer = null;
    target.imageView = null;
    target.progressBar = null;
    target.textView = null;
    target.detailTextView = null;
    target.buyButton = null;
  }
}
