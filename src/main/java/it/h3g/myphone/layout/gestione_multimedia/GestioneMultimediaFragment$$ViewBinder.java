/*
 * Binds the fragment's tab bar, its two floating buttons and its pager into the target's fields by
 * view id, and returns an unbinder that sets the same four fields back to null. bind must run on
 * the inflated layout before the fields are read, and the returned unbinder can be used only once.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class GestioneMultimediaFragment$$ViewBinder<T extends GestioneMultimediaFragment> implements ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout that lacks any of the four ids fails here; the
   * quoted field name only labels that error.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabLayout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.buttonCondividiFile, "field 'mButtonCondividiFile'");
    target.mButtonCondividiFile = finder.castView(view, R.id.buttonCondividiFile, "field 'mButtonCondividiFile'");
    view = finder.findRequiredView(source, R.id.buttonEliminaFile, "field 'mButtonEliminaFile'");
    target.mButtonEliminaFile = finder.castView(view, R.id.buttonEliminaFile, "field 'mButtonEliminaFile'");
    view = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.viewPager, "field 'mViewPager'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends GestioneMultimediaFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // After the first unbind the target is cleared, so a second call throws here instead of
      // touching the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTabLayout = null;
      target.mButtonCondividiFile = null;
      target.mButtonEliminaFile = null;
      target.mViewPager = null;
    }
  }
}
