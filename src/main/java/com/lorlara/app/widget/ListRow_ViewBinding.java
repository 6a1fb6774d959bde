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

    // Each lookup uses an id from the row layout; renaming a view id means updating both places.
    target.swipeLayout = Utils.a(source, R.id.list_row_swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
    target.surfaceView = Utils.a(source, R.id.list_row_surface_view, "field 'surfaceView'", ViewGroup.class);
    target.imageContainer = Utils.a(source, R.id.list_row_image_container, "field 'imageContainer'", ViewGroup.class);
    target.imageView = Utils.a(source, R.id.list_row_image_view, "field 'imageView'", ImageView.class);
    target.progressBar = Utils.a(source, R.id.list_row_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.textView = Utils.a(source, R.id.list_row_text_view, "field 'textView'", TextView.class);
    target.detailTextView = Utils.a(source, R.id.list_row_detail_text_view, "field 'detailTextView'", TextView.class);
    target.buyButton = Utils.a(source, R.id.list_row_buy_button, "field 'buyButton'", Button.class);
  }
}
