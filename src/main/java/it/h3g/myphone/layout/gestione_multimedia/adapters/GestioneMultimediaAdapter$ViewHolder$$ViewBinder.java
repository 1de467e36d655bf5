/*
 * Base binder for both row holders: it looks up mainLayout by id, stores it on the holder and
 * returns an unbinder that later nulls it, and subclasses extend both steps.
 */
package it.h3g.myphone.layout.gestione_multimedia.adapters;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class GestioneMultimediaAdapter$ViewHolder$$ViewBinder<T extends GestioneMultimediaAdapter.ViewHolder> implements ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    // Calling the overridable factory lets a subclass's bind receive its own InnerUnbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.mainLayout, "field 'mainLayout'");
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GestioneMultimediaAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    public final void unbind() {
      // Because target is cleared afterwards, a second unbind fails here instead of touching the
      // holder again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mainLayout = null;
    }
  }
}
