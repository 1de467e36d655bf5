/*
 * Binds the four views of an expandable header row (image, check box, title and detail text) onto
 * a HeaderViewHolder by id. It returns an unbinder that later sets all four fields back to null.
 * Unlike the app-row binder, it extends no other binder and implements ViewBinder directly.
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

public class BackupSelezionaDatiAdapter$HeaderViewHolder$$ViewBinder<T extends BackupSelezionaDatiAdapter.HeaderViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup; if a required view is missing, the lookup fails
    // and no unbinder is returned.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.image_view, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image_view, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.check_box, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.check_box, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.text_titolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.text_titolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.text_dettaglio, "field 'textDettaglio'");
    target.textDettaglio = finder.castView(view, R.id.text_dettaglio, "field 'textDettaglio'");
    return unbinder;
  }

  /**
   * This factory is overridable, so a subclass can return its own unbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BackupSelezionaDatiAdapter.HeaderViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * unbind is final so the null check and the dropping of the target always run. The per-field
     * clearing sits in the protected overload, which subclasses extend by calling super.
     */
    @Override public final void unbind() {
      // After one unbind the target is null, so a repeated call throws rather than touching the
      // holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.imageView = null;
      target.checkBox = null;
      target.textTitolo = null;
      target.textDettaglio = null;
    }
  }
}
