/*
 * Copies views from the inflated settings layout into the fragment's fields and wires three of
 * them to the fragment's click handlers. bind looks up each required id through the Finder, casts
 * it to the field's type and assigns it straight onto the target. The three clickable time views
 * are also recorded in an InnerUnbinder, which bind returns. Calling unbind once removes those
 * listeners and nulls every field bound here; a second call throws.
 */
package it.h3g.myphone.layout.impostazioni;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.h3g.myphone.R;

/**
 * T is bounded by SettingsFragment, so a subclass of the fragment can reuse this binder. bind
 * writes the fields directly, so the fields must stay visible within this package.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ViewBinder<T> {
  /**
   * source is whatever was handed to ButterKnife.bind; for this fragment that is the inflated root
   * view. Every lookup is required, and each description string names the field, plus the method
   * where there is one, so a failed lookup or cast can report which binding it was for.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so each clickable view can be stored in it as soon
    // as it is found. A subclass can override createUnbinder to supply its own InnerUnbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The one view local is reused for every lookup. Each binding looks the view up as a plain
    // View first, then casts it to the declared field type.
    view = finder.findRequiredView(source, R.id.settings_wifi_toggle, "field 'mWifiToggle'");
    target.mWifiToggle = finder.<LinearLayout>castView(view, R.id.settings_wifi_toggle, "field 'mWifiToggle'");
    view = finder.findRequiredView(source, R.id.settings_wifi, "field 'mWifi'");
    target.mWifi = finder.<LinearLayout>castView(view, R.id.settings_wifi, "field 'mWifi'");
    view = finder.findRequiredView(source, R.id.wifi_arrow, "field 'mWifiArrow'");
    target.mWifiArrow = finder.<ImageView>castView(view, R.id.wifi_arrow, "field 'mWifiArrow'");
    view = finder.findRequiredView(source, R.id.wifi_time_start, "field 'mWifiTimeStart' and method 'onWifiTimeStartClick'");
    target.mWifiTimeStart = finder.<TextView>castView(view, R.id.wifi_time_start, "field 'mWifiTimeStart'");
    // The view is kept on the unbinder, not only on the target, so unbind can still remove its
    // listener after the target's fields are cleared.
    unbinder.wifiTimeStartView = view;
    // DebouncingOnClickListener passes a click on to doClick and drops further clicks that arrive
    // in quick succession. This keeps a double tap from opening two time pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWifiTimeStartClick();
      }
    });
    view = finder.findRequiredView(source, R.id.wifi_time_end, "field 'mWifiTimeEnd' and method 'onWifiTimeEndClick'");
    target.mWifiTimeEnd = finder.<TextView>castView(view, R.id.wifi_time_end, "field 'mWifiTimeEnd'");
    unbinder.wifiTimeEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onWifiTimeEndClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_wifi_switch, "field 'mWifiSwitch'");
    target.mWifiSwitch = finder.<SwitchCompat>castView(view, R.id.settings_wifi_switch, "field 'mWifiSwitch'");
    view = finder.findRequiredView(source, R.id.wifi_location, "field 'mWifiLocation'");
    target.mWifiLocation = finder.<EditText>castView(view, R.id.wifi_location, "field 'mWifiLocation'");
    view = finder.findRequiredView(source, R.id.wifi_location_switch, "field 'mWifiLocationSwitch'");
    target.mWifiLocationSwitch = finder.<SwitchCompat>castView(view, R.id.wifi_location_switch, "field 'mWifiLocationSwitch'");
    view = finder.findRequiredView(source, R.id.publisherAdView, "field 'mPublisherAdView'");
    target.mPublisherAdView = finder.<PublisherAdView>castView(view, R.id.publisherAdView, "field 'mPublisherAdView'");
    view = finder.findRequiredView(source, R.id.settings_scroll, "field 'mScrollView'");
    target.mScrollView = finder.<ScrollView>castView(view, R.id.settings_scroll, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.settings_manutenzione_toggle, "field 'mManutenzioneToggle'");
    target.mManutenzioneToggle = finder.<LinearLayout>castView(view, R.id.settings_manutenzione_toggle, "field 'mManutenzioneToggle'");
    view = finder.findRequiredView(source, R.id.settings_manutenzione, "field 'mManutenzione'");
    target.mManutenzione = finder.<LinearLayout>castView(view, R.id.settings_manutenzione, "field 'mManutenzione'");
    view = finder.findRequiredView(source, R.id.manutenzione_arrow, "field 'mManutenzioneArrow'");
    target.mManutenzioneArrow = finder.<ImageView>castView(view, R.id.manutenzione_arrow, "field 'mManutenzioneArrow'");
    view = finder.findRequiredView(source, R.id.manutenzione_time, "field 'mManutenzioneTime' and method 'onManutenzioneClick'");
    target.mManutenzioneTime = finder.<TextView>castView(view, R.id.manutenzione_time, "field 'mManutenzioneTime'");
    unbinder.manutenzioneTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onManutenzioneClick();
      }
    });
    view = finder.findRequiredView(source, R.id.manutenzione_switch, "field 'mManutenzioneSwitch'");
    target.mManutenzioneSwitch = finder.<SwitchCompat>castView(view, R.id.manutenzione_switch, "field 'mManutenzioneSwitch'");
    view = finder.findRequiredView(source, R.id.settings_batteria_toggle, "field 'mBatteriaToggle'");
    target.mBatteriaToggle = finder.<LinearLayout>castView(view, R.id.settings_batteria_toggle, "field 'mBatteriaToggle'");
    view = finder.findRequiredView(source, R.id.settings_batteria, "field 'mBatteria'");
    target.mBatteria = finder.<LinearLayout>castView(view, R.id.settings_batteria, "field 'mBatteria'");
    view = finder.findRequiredView(source, R.id.batteria_arrow, "field 'mBatteriaArrow'");
    target.mBatteriaArrow = finder.<ImageView>castView(view, R.id.batteria_arrow, "field 'mBatteriaArrow'");
    view = finder.findRequiredView(source, R.id.batteria_switch, "field 'mBatteriaSwitch'");
    target.mBatteriaSwitch = finder.<SwitchCompat>castView(view, R.id.batteria_switch, "field 'mBatteriaSwitch'");
    // The array order follows the order of the ids listed here. The fragment depends on this order
    // because it pairs mWifiWeekDays[i] with its week-day flag at the same index i.
    target.mWifiWeekDays = Utils.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.wifi_lunedi, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_martedi, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_mercoledi, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_giovedi, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_venerdi, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_sabato, "field 'mWifiWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.wifi_domenica, "field 'mWifiWeekDays'"));
    // Seven lookups in the listed id order, in the same way as the Wi-Fi day array above.
    target.mManutenzioneWeekDays = Utils.arrayOf(
        finder.<TextView>findRequiredView(source, R.id.manutenzione_lunedi, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_martedi, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_mercoledi, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_giovedi, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_venerdi, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_sabato, "field 'mManutenzioneWeekDays'"), 
        finder.<TextView>findRequiredView(source, R.id.manutenzione_domenica, "field 'mManutenzioneWeekDays'"));
    return unbinder;
  }

  /**
   * This is a hook that lets a subclass return a subclass of InnerUnbinder holding extra views.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target and the three views that have listeners, so bindings can be cleared once the
   * fragment's view is gone.
   */
  protected static class InnerUnbinder<T extends SettingsFragment> implements Unbinder {
    /**
     * Set to null after the first unbind. This null is how a repeated unbind is detected.
     */
    private T target;

    View wifiTimeStartView;

    View wifiTimeEndView;

    View manutenzioneTimeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The check comes first, then the clearing, then the null. The method is final, so this
     * one-shot rule cannot be bypassed; subclasses extend unbind(T) instead.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Each listener is removed before its field is nulled, because the anonymous listeners hold
     * the target and would otherwise keep it reachable from the views.
     */
    protected void unbind(T target) {
      target.mWifiToggle = null;
      target.mWifi = null;
      target.mWifiArrow = null;
      wifiTimeStartView.setOnClickListener(null);
      target.mWifiTimeStart = null;
      wifiTimeEndView.setOnClickListener(null);
      target.mWifiTimeEnd = null;
      target.mWifiSwitch = null;
      target.mWifiLocation = null;
      target.mWifiLocationSwitch = null;
      target.mPublisherAdView = null;
      target.mScrollView = null;
      target.mManutenzioneToggle = null;
      target.mManutenzione = null;
      target.mManutenzioneArrow = null;
      manutenzioneTimeView.setOnClickListener(null);
      target.mManutenzioneTime = null;
      target.mManutenzioneSwitch = null;
      target.mBatteriaToggle = null;
      target.mBatteria = null;
      target.mBatteriaArrow = null;
      target.mBatteriaSwitch = null;
      // The array references are dropped as a whole; the TextViews inside them are left untouched.
      target.mWifiWeekDays = null;
      target.mManutenzioneWeekDays = null;
    }
  }
}
