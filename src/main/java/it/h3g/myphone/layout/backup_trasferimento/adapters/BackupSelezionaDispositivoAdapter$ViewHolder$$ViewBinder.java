/*
 * Binds and unbinds the two views of a BackupSelezionaDispositivoAdapter.ViewHolder through the
 * butterknife ViewBinder interface. bind finds the title text and the radio button by resource id
 * in source and casts them into the holder's fields. It returns an InnerUnbinder that keeps the
 * holder until unbind sets those same two fields back to null.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

@SuppressWarnings("ALL")
public class BackupSelezionaDispositivoAdapter$ViewHolder$$ViewBinder<T extends BackupSelezionaDispositivoAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * The unbinder is created before any lookup so that it refers to the target whose fields are
   * filled. Each view is then found by id, cast to the field's type and assigned.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.textTitolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.textTitolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.radioButton, "field 'radioButton'");
    target.radioButton = finder.castView(view, R.id.radioButton, "field 'radioButton'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Simplifies the unbinding of views in the view holder that occurs in the
   * {@link ViewBinder#bind(Finder, Object, Object)} method.
   */
  protected static class InnerUnbinder<T extends BackupSelezionaDispositivoAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Because target is set to null after the first clearing, a second call throws instead of
     * clearing again.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind assigns; a subclass can override this to clear more.
     */
    protected void unbind(T target) {
      target.textTitolo = null;
      target.radioButton = null;
    }
  }
}
