/*
 * Binds the scanner fragment's barcode view. bind finds the view with id barcode in the source,
 * casts it, stores it in mBarcode and returns an unbinder tied to that fragment. unbind clears the
 * field and drops the fragment reference, and a second call throws IllegalStateException.
 */
package it.h3g.myphone.layout.qrcode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

// Generated code from Butter Knife. Do not modify!
public class QRCodeScannerFragment$$ViewBinder<T extends it.h3g.myphone.layout.qrcode.QRCodeScannerFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the layout has no barcode view, the lookup fails, and the error message names the field.
    view = finder.findRequiredView(source, R.id.barcode, "field 'mBarcode'");
    target.mBarcode = finder.castView(view, R.id.barcode, "field 'mBarcode'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends it.h3g.myphone.layout.qrcode.QRCodeScannerFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(this.target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mBarcode = null;
    }
  }
}
