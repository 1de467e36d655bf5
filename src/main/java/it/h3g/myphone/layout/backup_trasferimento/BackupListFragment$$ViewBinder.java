/*
 * Binds the fragment's recycler view and confirm button from a view hierarchy, and returns an
 * unbinder that clears them again. bind looks up each required id through the Finder, casts the
 * view and stores it on the target. The returned InnerUnbinder keeps the target until unbind,
 * which sets both fields to null and then drops the target.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class BackupListFragment$$ViewBinder<T extends BackupListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent; the quoted field name is the description
    // passed for that failure.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mConfirm'");
    target.mConfirm = finder.castView(view, R.id.buttonConfirm, "field 'mConfirm'");
    return unbinder;
  }

  /**
   * This is a protected factory, so a subclass binder can return its own unbinder that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BackupListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first call nulls target, so a second unbind throws instead of clearing the fields
      // twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mRecyclerView = null;
      target.mConfirm = null;
    }
  }
}
