/*
 * Extends the sub-row binder for app rows. bind first lets the parent bind the check box, title
 * and image, then looks up the subtitle. The matching unbinder clears the parent fields before the
 * subtitle.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import it.h3g.myphone.R;

public class BackupSelezionaDatiAdapter$AppViewHolder$$ViewBinder<T extends BackupSelezionaDatiAdapter.AppViewHolder> extends BackupSelezionaDatiAdapter$SubViewHolder$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The cast holds because createUnbinder is overridden below, so the parent's bind builds this
    // subclass's unbinder.
    InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.text_sottotitolo, "field 'textSottotitolo'");
    target.textSottotitolo = finder.castView(view, R.id.text_sottotitolo, "field 'textSottotitolo'");
    return unbinder;
  }

  @Override
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends BackupSelezionaDatiAdapter.AppViewHolder> extends BackupSelezionaDatiAdapter$SubViewHolder$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      target.textSottotitolo = null;
    }
  }
}
