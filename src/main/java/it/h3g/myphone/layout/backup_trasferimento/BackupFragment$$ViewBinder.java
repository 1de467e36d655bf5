/*
 * Fills the eight view fields of a BackupFragment from a layout source, and clears them again
 * later. bind looks up each required view by resource id through the Finder, casts it to the
 * field's type, assigns it, and returns an unbinder that holds the target. Calling unbind on that
 * unbinder nulls the same eight fields and drops the target, so a second call throws.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import it.h3g.myphone.R;

public class BackupFragment$$ViewBinder<T extends BackupFragment>
    implements ViewBinder<T>
{
	@Override
	public Unbinder bind(Finder finder, T target, Object source)
	{
	  InnerUnbinder<T> unbinder = createUnbinder(target);
	  View view;
	  // The quoted field description is only used in the error that findRequiredView raises when
	  // the id is missing from the source.
	  view = finder.findRequiredView(source, R.id.recycler_view, "field 'mDevicesList'");
	  target.mDevicesList = finder.castView(view, R.id.recycler_view, "field 'mDevicesList'");
	  view = finder.findRequiredView(source, R.id.buttonCollegamento, "field 'buttonCollegamento'");
	  target.buttonCollegamento = finder.castView(view, R.id.buttonCollegamento, "field 'buttonCollegamento'");
	  // singlePhoneLl goes into disconnectedLayout and doublePhoneLl into connectingLayout,
	  // matching the @BindView ids declared on those fields.
	  view = finder.findRequiredView(source, R.id.singlePhoneLl, "field 'disconnectedLayout'");
	  target.disconnectedLayout = finder.castView(view, R.id.singlePhoneLl, "field 'disconnectedLayout'");
	  view = finder.findRequiredView(source, R.id.doublePhoneLl, "field 'connectingLayout'");
	  target.connectingLayout = finder.castView(view, R.id.doublePhoneLl, "field 'connectingLayout'");
	  view = finder.findRequiredView(source, R.id.currentPhoneNameTxt, "field 'currentPhoneNameTxt'");
	  target.currentPhoneNameTxt = finder.castView(view, R.id.currentPhoneNameTxt, "field 'currentPhoneNameTxt'");
	  view = finder.findRequiredView(source, R.id.currentPhoneNameDBLLTxt, "field 'currentPhoneNameDBLLTxt'");
	  target.currentPhoneNameDBLLTxt = finder.castView(view, R.id.currentPhoneNameDBLLTxt, "field 'currentPhoneNameDBLLTxt'");
	  view = finder.findRequiredView(source, R.id.otherPhoneNameTxt, "field 'otherPhoneNameTxt'");
	  target.otherPhoneNameTxt = finder.castView(view, R.id.otherPhoneNameTxt, "field 'otherPhoneNameTxt'");
	  view = finder.findRequiredView(source, R.id.no_devices, "field 'mNoDevices'");
	  // mNoDevices is declared as a plain View, so no cast is needed.
	  target.mNoDevices = view;
	  return unbinder;
	}

	/**
	 * This is a protected hook, so a subclass binder can return its own InnerUnbinder subclass
	 * that clears extra fields.
	 */
	protected InnerUnbinder<T> createUnbinder(T target)
	{
	  return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends BackupFragment> implements Unbinder
	{
	  private T target;

	  protected InnerUnbinder(T target)
	  {
	    this.target = target;
	  }

	  @Override
	  public final void unbind()
	  {
	    // The target is nulled after the first unbind, so any repeat call lands here instead of
	    // touching a stale fragment.
	    if (target == null) throw new IllegalStateException("Bindings already cleared.");
	    unbind(target);
	    target = null;
	  }

	  /**
	   * Must clear every field that bind assigned, because the fragment would otherwise keep its
	   * old views alive after unbinding.
	   */
	  protected void unbind(T target)
	  {
	    target.mDevicesList = null;
	    target.buttonCollegamento = null;
	    target.disconnectedLayout = null;
	    target.connectingLayout = null;
	    target.currentPhoneNameTxt = null;
	    target.currentPhoneNameDBLLTxt = null;
	    target.otherPhoneNameTxt = null;
	    target.mNoDevices = null;
	  }
	}
}
