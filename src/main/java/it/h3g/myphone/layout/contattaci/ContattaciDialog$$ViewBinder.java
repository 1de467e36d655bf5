/*
 * Binds and unbinds the four views of a ContattaciDialog through butterknife: the close image, the
 * mail and message fields and the send button. bind finds each view by resource id in source and
 * casts it to the field's type. It returns an InnerUnbinder that keeps the dialog until unbind
 * sets the same four fields back to null.
 */
package it.h3g.myphone.layout.contattaci;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

@SuppressWarnings("ALL")
public class ContattaciDialog$$ViewBinder<T extends ContattaciDialog> implements ViewBinder<T> {
  /**
   * The unbinder is created before the lookups, so it holds the same target whose fields are
   * filled below.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.image_chiudi, "field 'imageChiudi'");
    target.imageChiudi = finder.castView(view, R.id.image_chiudi, "field 'imageChiudi'");
    view = finder.findRequiredView(source, R.id.text_mail, "field 'textMail'");
    target.textMail = finder.castView(view, R.id.text_mail, "field 'textMail'");
    view = finder.findRequiredView(source, R.id.text_messaggio, "field 'textMessaggio'");
    target.textMessaggio = finder.castView(view, R.id.text_messaggio, "field 'textMessaggio'");
    view = finder.findRequiredView(source, R.id.button_invia, "field 'buttonInvia'");
    target.buttonInvia = finder.castView(view, R.id.button_invia, "field 'buttonInvia'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Simplifies the unbinding of views in the view holder that occurs in the
   * {@link ViewBinder#bind(Finder, Object, Object)} method.
   */
  protected static class InnerUnbinder<T extends ContattaciDialog> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Throws on a second call, because the target reference is dropped after the first clearing.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must clear the same fields that bind assigns; a subclass can override this to clear more.
     */
    protected void unbind(T target) {
      target.imageChiudi = null;
      target.textMail = null;
      target.textMessaggio = null;
      target.buttonInvia = null;
    }
  }
}
