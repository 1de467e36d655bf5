/*
 * Binds a sub-row holder's check box, title and image view by id, and returns an unbinder that
 * nulls those three fields. It is the base of the app-row binder. That binder reaches these fields
 * through super.bind and extends both createUnbinder and the protected unbind(T) to handle its
 * subtitle.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class BackupSelezionaDatiAdapter$SubViewHolder$$ViewBinder<T extends BackupSelezionaDatiAdapter.SubViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // createUnbinder is called instead of the constructor so that a subclass override chooses the
    // unbinder type. The app-row binder casts the result to its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.check_box, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.check_box, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.text_titolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.text_titolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BackupSelezionaDatiAdapter.SubViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The fields are cleared once, and then the holder is no longer referenced. A repeated call
     * throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.checkBox = null;
      target.textTitolo = null;
      target.imageView = null;
    }
  }
}
