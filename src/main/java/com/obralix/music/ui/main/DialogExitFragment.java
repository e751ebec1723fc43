/*
 * Shows the exit confirmation as a centred, wrap-content dialog without a title, holding an ad
 * container, Exit and Cancel buttons and a checkbox. Exit asks the host BaseActivity to finish
 * with a delay and dismisses; Cancel only dismisses. The checkbox stores its state under the
 * .EXIT_APP_PREF key. Ads come from the shared AdsManager.exitAds object, and the ButterKnife
 * binding made in onCreateView is released in onDestroyView.
 */
package com.obralix.music.ui.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obralix.music.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.AdsBuilder;
import com.obralix.music.utils.AdsManager;
import com.utility.SharedPreference;

public class DialogExitFragment extends DialogFragment {

  @BindView(R.id.llAdsContainerExit)
  RelativeLayout llAdsContainerExit;
  private Unbinder unbinder;

  /**
   * The arguments bundle is empty; the fragment takes no parameters.
   */
  public static DialogExitFragment newInstance() {
    Bundle args = new Bundle();

    DialogExitFragment fragment = new DialogExitFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dialog_exit, container, false);

    // The title feature is requested while the view is being created, before the dialog shows its
    // content.
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    unbinder = ButterKnife.bind(this, view);

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadExitAds();
  }

  /**
   * When no shared exit-ad object exists yet, one is only created here and not placed in the
   * container; on a later opening the existing object is added to llAdsContainerExit.
   */
  private void loadExitAds() {
    if (AdsManager.exitAds == null) {
      AdsManager.exitAds = new AdsBuilder(getActivity())
        .createAds(null, getString(R.string.ads_exit_back_1_id), getString(R.string.ads_exit_back_2_id));
    } else {
      AdsManager.exitAds.addToContainer(llAdsContainerExit);
    }
  }

  /**
   * The cast requires the host activity to be a BaseActivity; any other host throws
   * ClassCastException.
   */
  @OnClick(R.id.tvExit)
  void onExitApp() {
    ((BaseActivity) getActivity()).finishDelayed();
    getDialog().dismiss();
  }

  @OnClick(R.id.tvCancel)
  void onCancel() {
    getDialog().dismiss();
  }

  @OnCheckedChanged(R.id.checkBox)
  void onCheckedChanged(boolean checked) {
    // MainActivity.onBackPressed reads this key: while it is true, back finishes the activity
    // without this dialog.
    SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", checked);
  }

  @Override public void onResume() {
    super.onResume();

    // The current window attributes are copied first, so only width, height and gravity change;
    // they are reapplied on every resume.
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(getDialog().getWindow().getAttributes());
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.CENTER;
    getDialog().getWindow().setAttributes(layoutParams);
  }

  /**
   * The binding is released with the view hierarchy, since the fragment instance can outlive its
   * views.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }
}
