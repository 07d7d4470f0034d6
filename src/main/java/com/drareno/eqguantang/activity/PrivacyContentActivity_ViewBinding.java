/*
 * Wires PrivacyContentActivity's back view. The constructor finds the required view, casts it into
 * target.back and attaches a debouncing click listener that calls onViewClicked. unbind clears
 * these references in turn.
 */
package com.drareno.eqguantang.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drareno.eqguantang.R;

public class PrivacyContentActivity_ViewBinding<T extends PrivacyContentActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public PrivacyContentActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with a message naming both the field and the method if the layout has
    // no R.id.back.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onViewClicked'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
