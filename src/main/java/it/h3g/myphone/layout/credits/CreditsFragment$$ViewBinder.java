/*
 * Looks up the two TextViews of a CreditsFragment in a given source by resource id and stores them
 * in the fragment's fields. It returns an Unbinder that later sets those same two fields back to
 * null.
 */
package it.h3g.myphone.layout.credits;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class CreditsFragment$$ViewBinder<T extends CreditsFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent instead of returning null; the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.text_versione, "field 'textVersione'");
    target.textVersione = finder.castView(view, R.id.text_versione, "field 'textVersione'");
    view = finder.findRequiredView(source, R.id.text_privacy_policy, "field 'textPrivacyPolicy'");
    target.textPrivacyPolicy = finder.castView(view, R.id.text_privacy_policy, "field 'textPrivacyPolicy'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends CreditsFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call throws, because target is cleared below after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.textVersione = null;
      target.textPrivacyPolicy = null;
    }
  }
}
