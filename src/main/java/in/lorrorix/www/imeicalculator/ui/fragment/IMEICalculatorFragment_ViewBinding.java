/*
 * ButterKnife view binding for IMEICalculatorFragment. The constructor finds the required
 * container and scroll views in the inflated root, stores them in the fragment's fields and wires
 * the add button to onViewClicked. unbind reverses all of this.
 */
package in.lorrorix.www.imeicalculator.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.lorrorix.www.imeicalculator.R;

public class IMEICalculatorFragment_ViewBinding implements Unbinder {
  private IMEICalculatorFragment target;

  private View viewAdd;

  @UiThread
  public IMEICalculatorFragment_ViewBinding(final IMEICalculatorFragment target, View source) {
    this.target = target;

    View view;
    target.ImeiContainer = Utils.findRequiredViewAsType(source, R.id.Imei_container, "field 'ImeiContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.add, "method 'onViewClicked'");
    viewAdd = view;
    // Debounced, so taps landing together trigger onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IMEICalculatorFragment target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ImeiContainer = null;
    target.scrollView = null;

    viewAdd.setOnClickListener(null);
    viewAdd = null;
  }
}
