/*
 * Binds the views of a SpazioDatiFragment layout to the fragment's fields and later clears them.
 * bind looks up each required view by id in source, casts it when the field is narrower than View,
 * and stores it on the target. It then returns an InnerUnbinder that holds that target. Calling
 * unbind nulls every field that bind set and drops the target reference, so a second call fails.
 * createUnbinder is the point where a subclass can supply its own unbinder.
 */
package it.h3g.myphone.layout.spazio_dati;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class SpazioDatiFragment$$ViewBinder<T extends SpazioDatiFragment>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is built first but only returned after every lookup below has succeeded; if any
    // lookup throws, bind exits and the caller never receives an unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup fails if the id is not present under source; the quoted field description goes
    // into that error, and the order of lookups only decides which missing view gets reported
    // first.
    view = finder.findRequiredView(source, R.id.buttonPulisciCache, "field 'mButtonPulisciCache'");
    // castView is used for fields typed as a View subclass (button, text, progress circle, scroll
    // view, checkbox, recycler), so a layout with the wrong widget type for that id fails here
    // instead of later in the fragment.
    target.mButtonPulisciCache = finder.castView(view, R.id.buttonPulisciCache, "field 'mButtonPulisciCache'");
    view = finder.findRequiredView(source, R.id.circleView, "field 'mCircleView'");
    target.mCircleView = finder.castView(view, R.id.circleView, "field 'mCircleView'");
    view = finder.findRequiredView(source, R.id.textTitolo, "field 'mTextTitolo'");
    target.mTextTitolo = finder.castView(view, R.id.textTitolo, "field 'mTextTitolo'");
    view = finder.findRequiredView(source, R.id.textDettaglio, "field 'mTextDettaglio'");
    target.mTextDettaglio = finder.castView(view, R.id.textDettaglio, "field 'mTextDettaglio'");
    view = finder.findRequiredView(source, R.id.itemApplicazioni, "field 'mItemApplicazioni'");
    // Fields declared as plain View need no cast, so the found view is assigned as is.
    target.mItemApplicazioni = view;
    view = finder.findRequiredView(source, R.id.itemImmagini, "field 'mItemImmagini'");
    target.mItemImmagini = view;
    view = finder.findRequiredView(source, R.id.itemVideo, "field 'mItemVideo'");
    target.mItemVideo = view;
    view = finder.findRequiredView(source, R.id.itemAudio, "field 'mItemAudio'");
    target.mItemAudio = view;
    view = finder.findRequiredView(source, R.id.itemDocumenti, "field 'mItemDocumenti'");
    target.mItemDocumenti = view;
    view = finder.findRequiredView(source, R.id.itemAltro, "field 'mItemAltro'");
    target.mItemAltro = view;
    view = finder.findRequiredView(source, R.id.deleteFileInutiliIv, "field 'deleteFileInutiliIv'");
    target.deleteFileInutiliIv = view;
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.viewApplicazioni, "field 'mViewApplicazioni'");
    target.mViewApplicazioni = view;
    view = finder.findRequiredView(source, R.id.textTitoloApplicazioni, "field 'mTextTitoloApplicazioni'");
    target.mTextTitoloApplicazioni = finder.castView(view, R.id.textTitoloApplicazioni, "field 'mTextTitoloApplicazioni'");
    view = finder.findRequiredView(source, R.id.textDettaglioApplicazioni, "field 'mTextDettaglioApplicazioni'");
    target.mTextDettaglioApplicazioni = finder.castView(view, R.id.textDettaglioApplicazioni, "field 'mTextDettaglioApplicazioni'");
    view = finder.findRequiredView(source, R.id.textSuffissoDettaglioApplicazioni, "field 'mTextSuffissoDettaglioApplicazioni'");
    target.mTextSuffissoDettaglioApplicazioni = finder.castView(view, R.id.textSuffissoDettaglioApplicazioni, "field 'mTextSuffissoDettaglioApplicazioni'");
    view = finder.findRequiredView(source, R.id.checkBoxApplicazioni, "field 'mCheckBoxApplicazioni'");
    target.mCheckBoxApplicazioni = finder.castView(view, R.id.checkBoxApplicazioni, "field 'mCheckBoxApplicazioni'");
    view = finder.findRequiredView(source, R.id.recyclerApplicazioni, "field 'mRecyclerApplicazioni'");
    target.mRecyclerApplicazioni = finder.castView(view, R.id.recyclerApplicazioni, "field 'mRecyclerApplicazioni'");
    view = finder.findRequiredView(source, R.id.viewMultimedia, "field 'mViewMultimedia'");
    target.mViewMultimedia = view;
    view = finder.findRequiredView(source, R.id.textTitoloMultimedia, "field 'mTextTitoloMultimedia'");
    target.mTextTitoloMultimedia = finder.castView(view, R.id.textTitoloMultimedia, "field 'mTextTitoloMultimedia'");
    view = finder.findRequiredView(source, R.id.viewAudio, "field 'mViewAudio'");
    target.mViewAudio = view;
    view = finder.findRequiredView(source, R.id.textTitoloAudio, "field 'mTextTitoloAudio'");
    target.mTextTitoloAudio = finder.castView(view, R.id.textTitoloAudio, "field 'mTextTitoloAudio'");
    view = finder.findRequiredView(source, R.id.viewDocumenti, "field 'mViewDocumenti'");
    target.mViewDocumenti = view;
    view = finder.findRequiredView(source, R.id.textTitoloDocumenti, "field 'mTextTitoloDocumenti'");
    target.mTextTitoloDocumenti = finder.castView(view, R.id.textTitoloDocumenti, "field 'mTextTitoloDocumenti'");
    return unbinder;
  }

  /**
   * Overridable factory: a subclass binder can return an unbinder subclass that also clears its
   * own extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SpazioDatiFragment> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * already cleared.
     */
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Guards against a double unbind; the check comes before any field is touched, so a repeated
      // call leaves the fragment unchanged.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The target is cleared only after the per-field reset, because unbind(T) needs it to reach
      // the fields.
      unbind(target);
      target = null;
    }

    /**
     * Overriding methods should still clear these fields, since they mirror, field for field, what
     * bind assigned above.
     */
    protected void unbind(T target) {
      target.mButtonPulisciCache = null;
      target.mCircleView = null;
      target.mTextTitolo = null;
      target.mTextDettaglio = null;
      target.mItemApplicazioni = null;
      target.mItemImmagini = null;
      target.mItemVideo = null;
      target.mItemAudio = null;
      target.mItemDocumenti = null;
      target.mItemAltro = null;
      target.deleteFileInutiliIv = null;
      target.scrollView = null;
      target.mViewApplicazioni = null;
      target.mTextTitoloApplicazioni = null;
      target.mTextDettaglioApplicazioni = null;
      target.mTextSuffissoDettaglioApplicazioni = null;
      target.mCheckBoxApplicazioni = null;
      target.mRecyclerApplicazioni = null;
      target.mViewMultimedia = null;
      target.mTextTitoloMultimedia = null;
      target.mViewAudio = null;
      target.mTextTitoloAudio = null;
      target.mViewDocumenti = null;
      target.mTextTitoloDocumenti = null;
    }
  }
}
