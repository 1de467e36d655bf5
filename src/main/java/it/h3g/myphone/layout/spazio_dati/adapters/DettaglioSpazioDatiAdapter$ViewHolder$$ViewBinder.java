/*
 * Wires the seven views of a detail-list row into the public fields of a
 * DettaglioSpazioDatiAdapter ViewHolder and returns an Unbinder that later clears them. bind first
 * obtains the unbinder through createUnbinder. Then, for each id, it asks the Finder for the view,
 * which throws with the field's name if the id is absent, and casts the view to the field's type.
 * The unbinder keeps the holder until its single unbind call nulls every field.
 */
package it.h3g.myphone.layout.spazio_dati.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class DettaglioSpazioDatiAdapter$ViewHolder$$ViewBinder<T extends DettaglioSpazioDatiAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.textTitolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.textTitolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.textSottotitolo, "field 'textSottotitolo'");
    target.textSottotitolo = finder.castView(view, R.id.textSottotitolo, "field 'textSottotitolo'");
    view = finder.findRequiredView(source, R.id.textDettaglio, "field 'textDettaglio'");
    target.textDettaglio = finder.castView(view, R.id.textDettaglio, "field 'textDettaglio'");
    return unbinder;
  }

  /**
   * Overridable hook so a subclass can return its own InnerUnbinder, for example one that clears
   * extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends DettaglioSpazioDatiAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A null target means unbind already ran, so a second call is rejected instead of silently
      // doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference both arms the guard above and stops the unbinder from keeping the
      // row's views reachable.
      target = null;
    }

    protected void unbind(T target) {
      target.container = null;
      target.mainLayout = null;
      target.imageView = null;
      target.checkBox = null;
      target.textTitolo = null;
      target.textSottotitolo = null;
      target.textDettaglio = null;
    }
  }
}
