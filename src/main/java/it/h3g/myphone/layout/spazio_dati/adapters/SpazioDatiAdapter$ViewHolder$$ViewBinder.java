/*
 * Wires the four views of a storage-list row into a SpazioDatiAdapter ViewHolder and returns an
 * Unbinder that clears them once. Each view is looked up by id through the Finder, which throws
 * with the field's name when the id is missing, and is then cast to the field's type.
 */
package it.h3g.myphone.layout.spazio_dati.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class SpazioDatiAdapter$ViewHolder$$ViewBinder<T extends SpazioDatiAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The imageView field is bound to the battery_percentage_iv id, not to an id named imageView.
    view = finder.findRequiredView(source, R.id.battery_percentage_iv, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.battery_percentage_iv, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
    view = finder.findRequiredView(source, R.id.textTitolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.textTitolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.textDettaglio, "field 'textDettaglio'");
    target.textDettaglio = finder.castView(view, R.id.textDettaglio, "field 'textDettaglio'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can supply its own unbinder.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SpazioDatiAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Rejects a second unbind; clearing target below is what marks the bindings as gone.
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
