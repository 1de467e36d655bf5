/*
 * Binds and releases the two TextView fields of HomeFragment. bind looks up each view by id in the
 * source, casts it and assigns it to the target field, then returns an InnerUnbinder that holds
 * the target. unbind nulls both fields. createUnbinder is the hook a subclass can override to
 * supply its own unbinder.
 */
package it.h3g.myphone.layout.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.text_dettaglio_chiudi_app_tutte, "field 'totalConsumptionTxt'");
    target.totalConsumptionTxt = finder.castView(view, R.id.text_dettaglio_chiudi_app_tutte, "field 'totalConsumptionTxt'");
    view = finder.findRequiredView(source, R.id.text_dettaglio_chiudi_app_maggior_consumo, "field 'higherConsumptionTxt'");
    target.higherConsumptionTxt = finder.castView(view, R.id.text_dettaglio_chiudi_app_maggior_consumo, "field 'higherConsumptionTxt'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends HomeFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The target reference is cleared after the fields, so a second unbind call finds null and
     * throws instead of clearing again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.totalConsumptionTxt = null;
      target.higherConsumptionTxt = null;
    }
  }
}
