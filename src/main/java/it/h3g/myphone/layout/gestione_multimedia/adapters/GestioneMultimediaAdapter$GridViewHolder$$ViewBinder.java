/*
 * Looks up the grid row's three image views by id and stores them on a GridViewHolder, then clears
 * them when the returned unbinder runs. Binding and clearing both go through the parent binder
 * first, so mainLayout is set and nulled along with the images.
 */
package it.h3g.myphone.layout.gestione_multimedia.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import it.h3g.myphone.R;

public class GestioneMultimediaAdapter$GridViewHolder$$ViewBinder<T extends GestioneMultimediaAdapter.GridViewHolder> extends GestioneMultimediaAdapter$ViewHolder$$ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    // super.bind gets its unbinder from the createUnbinder override below, which is why this cast
    // to the grid InnerUnbinder succeeds.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>)super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.imageSelezionata, "field 'imageSelezionata'");
    target.imageSelezionata = finder.castView(view, R.id.imageSelezionata, "field 'imageSelezionata'");
    view = finder.findRequiredView(source, R.id.imageDeselezionata, "field 'imageDeselezionata'");
    target.imageDeselezionata = finder.castView(view, R.id.imageDeselezionata, "field 'imageDeselezionata'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GestioneMultimediaAdapter.GridViewHolder> extends GestioneMultimediaAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    /**
     * Reached only through the parent's final unbind(), which throws if called a second time.
     */
    @Override protected void unbind(T target) {
      super.unbind(target);

      target.imageView = null;
      target.imageSelezionata = null;
      target.imageDeselezionata = null;
    }
  }
}
