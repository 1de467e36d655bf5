/*
 * Binds three views of the fragment's layout to its fields and clears them again. bind looks up
 * each required view by id in the source, casts it to the field's type and stores it on the
 * target, then returns an unbinder that holds that target. The unbinder's unbind nulls the same
 * three fields and works once: a second call throws IllegalStateException.
 */
package it.h3g.myphone.layout.spazio_dati;

import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class DettaglioSpazioDatiFragment$$ViewBinder<T extends DettaglioSpazioDatiFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup and keeps the target so that unbind can later reach
    // the same fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view1;
    // The quoted field description goes into Butter Knife's error message if the layout has no
    // view with this id.
    view1 = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view1, R.id.tabLayout, "field 'mTabLayout'");
    view1 = finder.findRequiredView(source, R.id.buttonEliminaFile, "field 'mButtonEliminaFile'");
    target.mButtonEliminaFile = finder.castView(view1, R.id.buttonEliminaFile, "field 'mButtonEliminaFile'");
    view1 = finder.findRequiredView(source, R.id.viewPager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view1, R.id.viewPager, "field 'mViewPager'");

    return unbinder;
  }

  /**
   * Subclasses can override this to return an InnerUnbinder subclass that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends DettaglioSpazioDatiFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind has already run, so a repeated call fails instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference afterwards is what makes the next call hit the check above.
      target = null;
    }

    protected void unbind(T target) {
      target.mTabLayout = null;
      target.mButtonEliminaFile = null;
      target.mViewPager = null;
    }
  }
}
