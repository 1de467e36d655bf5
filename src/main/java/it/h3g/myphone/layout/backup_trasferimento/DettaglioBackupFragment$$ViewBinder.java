/*
 * Binds six views from a DettaglioBackupFragment layout into the fragment's fields and returns an
 * Unbinder that later sets those fields to null. bind looks up each id through the Finder, which
 * throws when a required view is missing, then casts the view to the field's type. The returned
 * InnerUnbinder holds the target until unbind is called, and it can be called only once.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class DettaglioBackupFragment$$ViewBinder<T extends DettaglioBackupFragment> implements ViewBinder<T> {
  /**
   * The unbinder is created before any lookup. The description strings passed to findRequiredView
   * and castView name the target field, so a missing or wrongly typed view produces an error that
   * points at that field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.buttonConfirm, "field 'mButtonConfirm'");
    target.mButtonConfirm = finder.castView(view, R.id.buttonConfirm, "field 'mButtonConfirm'");
    view = finder.findRequiredView(source, R.id.textDimensioneBackup, "field 'textDimensioneBackupTxt'");
    target.textDimensioneBackupTxt = finder.castView(view, R.id.textDimensioneBackup, "field 'textDimensioneBackupTxt'");
    view = finder.findRequiredView(source, R.id.textSpazioDisponibile, "field 'mSpazioDisponibile'");
    target.mSpazioDisponibile = finder.castView(view, R.id.textSpazioDisponibile, "field 'mSpazioDisponibile'");
    view = finder.findRequiredView(source, R.id.textUnitaMisuraDimensioneBackup, "field 'textUnitaMisuraDimensioneBackupTxt'");
    target.textUnitaMisuraDimensioneBackupTxt = finder.castView(view, R.id.textUnitaMisuraDimensioneBackup, "field 'textUnitaMisuraDimensioneBackupTxt'");
    view = finder.findRequiredView(source, R.id.textUnitaMisuraSpazioDisponibile, "field 'textUnitaMisuraSpazioDisponibileTxt'");
    target.textUnitaMisuraSpazioDisponibileTxt = finder.castView(view, R.id.textUnitaMisuraSpazioDisponibile, "field 'textUnitaMisuraSpazioDisponibileTxt'");
    return unbinder;
  }

  /**
   * A subclass binder can override this hook to return its own InnerUnbinder subclass.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends DettaglioBackupFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Can be used once. The first call clears the fields and drops the target reference. A second
     * call finds target null and throws IllegalStateException.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the six fields that bind wrote, so the fragment stops holding the views.
     */
    protected void unbind(T target) {
      target.mRecyclerView = null;
      target.mButtonConfirm = null;
      target.textDimensioneBackupTxt = null;
      target.mSpazioDisponibile = null;
      target.textUnitaMisuraDimensioneBackupTxt = null;
      target.textUnitaMisuraSpazioDisponibileTxt = null;
    }
  }
}
