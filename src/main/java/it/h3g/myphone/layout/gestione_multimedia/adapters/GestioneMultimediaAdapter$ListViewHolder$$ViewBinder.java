/*
 * Looks up the list row's three text views and its check box by id and stores them on a
 * ListViewHolder, returning an unbinder that nulls them later. The parent binder runs first in
 * both directions, so mainLayout is bound before these fields and also cleared before them on
 * unbind.
 */
package it.h3g.myphone.layout.gestione_multimedia.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import it.h3g.myphone.R;

public class GestioneMultimediaAdapter$ListViewHolder$$ViewBinder<T extends GestioneMultimediaAdapter.ListViewHolder> extends GestioneMultimediaAdapter$ViewHolder$$ViewBinder<T> {
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because the parent's bind builds the unbinder through the createUnbinder
    // override in this class.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>)super.bind(finder, target, source);
    View view;
    // Each description string only names the field in the error ButterKnife raises when the view
    // is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.textTitolo, "field 'textTitolo'");
    target.textTitolo = finder.castView(view, R.id.textTitolo, "field 'textTitolo'");
    view = finder.findRequiredView(source, R.id.textSottotitolo, "field 'textSottotitolo'");
    target.textSottotitolo = finder.castView(view, R.id.textSottotitolo, "field 'textSottotitolo'");
    view = finder.findRequiredView(source, R.id.textDettaglio, "field 'textDettaglio'");
    target.textDettaglio = finder.castView(view, R.id.textDettaglio, "field 'textDettaglio'");
    view = finder.findRequiredView(source, R.id.checkBox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkBox, "field 'checkBox'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends GestioneMultimediaAdapter.ListViewHolder> extends GestioneMultimediaAdapter$ViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);

      target.textTitolo = null;
      target.textSottotitolo = null;
      target.textDettaglio = null;
      target.checkBox = null;
    }
  }
}
