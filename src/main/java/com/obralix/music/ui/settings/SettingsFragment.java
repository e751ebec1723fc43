/*
 * A settings screen that reads every option from PreferenceHelper into its bound switches when the
 * view is created, and writes each change back when a switch or row is used. Some handlers also
 * push the change elsewhere: they post EventBus events, toggle MusicPlayer shake detection, or
 * start and stop the lock screen launcher. A library rescan reports back through the ScanListener
 * callbacks, which compare the scan against a snapshot of the library taken just before it
 * started. Changing the language looks up a country, first from the SIM and then over the network,
 * builds a language list around it, saves the choice and restarts the app. The context captured in
 * onCreate is used by nearly every handler.
 */
package com.obralix.music.ui.settings;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.music.AppConfig;
import com.obralix.music.R;
import com.obralix.music.actions.MediaScanner;
import com.obralix.music.actions.SendAnywhereManager;
import com.obralix.music.data.DataManager;
import com.obralix.music.data.local.prefs.PreferenceHelper;
import com.obralix.music.data.models.Song;
import com.obralix.music.events.EventType;
import com.obralix.music.events.MessageEvent;
import com.obralix.music.pservices.MusicPlayer;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.exclude.ExcludeSongActivity;
import com.obralix.music.ui.lockscreen.LockScreenLauncher;
import com.obralix.music.ui.player.SleepTimerDialog;
import com.obralix.music.ui.theme.ChangeThemeActivity;
import com.obralix.music.utils.IntentUtils;
import com.obralix.music.utils.ToastUtils;
import com.obralix.music.utils.sendanywheresdk.ReceiverService;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Implements ScanListener so that the MediaScanner created in onScanMusic reports its start, each
 * path and the final song list back to this fragment.
 */
public class SettingsFragment extends BaseFragment implements MediaScanner.ScanListener {
    @BindView(R.id.rl_gift)
    RelativeLayout rlGift;
    private SendAnywhereManager sendAnywhereManager;

    @BindView(R.id.ll_get_pro_version)
    LinearLayout llGetProVersion;
    @BindView(R.id.sw_change_album_view_type)
    SwitchCompat swAlbumType;
    @BindView(R.id.ll_setting_fade_volume)
    View llSettingFadeVolume;
    @BindView(R.id.sw_fade_volume)
    SwitchCompat swFadeVolume;
    @BindView(R.id.ll_setting_shake_change_song)
    View llSettingShakeChangeSong;
    @BindView(R.id.sw_shake_change_song_view)
    SwitchCompat swShakeHand;
    @BindView(R.id.sw_lock_screen)
    SwitchCompat swLockScreen;
    @BindView(R.id.sw_hide_short_song_view)
    SwitchCompat sw_hide_song;
    @BindView(R.id.tv_hide_short_time)
    TextView tv_hide_short_time;
    @BindView(R.id.tv_settings_version)
    TextView tvSettingsVersion;
    @BindView(R.id.tv_setting_lanauge)
    TextView tvSettingLanauge;
    @BindView(R.id.sw_remember_location_played_view)
    SwitchCompat swRememberPlayedPosition;

    private int retryCount = 0;
    private UrlFetcher urlFetcher;
    private int selectedTabIndex = 0;
    /**
     * Minimum time in milliseconds between the scan-start message and the result toast.
     */
    private static final long SCAN_DELAY = 5000L;
    /**
     * Set only when the start message is actually shown, so a scan that begins while another
     * message is up keeps the previous value, or 0, which makes onComplete show the result at
     * once.
     */
    private long lastScanTime = 0;
    /**
     * Library contents captured just before a rescan and used as the baseline when counting new
     * songs.
     */
    private List<Song> songs = new ArrayList<>();
    private Unbinder unbinder;
    /**
     * Captured once in onCreate, so the handlers below assume the fragment was attached when it
     * was created.
     */
    private Context context;
    private InterstitialAd rewardedAd;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Views must be bound here, before onViewCreated reads them; the Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        sendAnywhereManager = new SendAnywhereManager(getActivity());
        urlFetcher = new UrlFetcher();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSettingValues();
        hideProViews();
        // The locale name is rendered in its own language, so a French default locale shows its
        // name in French.
        tvSettingLanauge.setText(context.getString(R.string.settings_language) + " - " + Locale.getDefault().getDisplayName(Locale.getDefault()));
    }

    private void loadSettingValues() {
        tvSettingsVersion.setText(context.getString(R.string.settings_version) + " 1.0");
        swAlbumType.setChecked(PreferenceHelper.isAlbumGridMode(context));
        swFadeVolume.setChecked(PreferenceHelper.isFadeVolume(context));
        swShakeHand.setChecked(PreferenceHelper.isShakeToChange(context));
        swLockScreen.setChecked(PreferenceHelper.isLockScreenEnabled(context));
        // Re-applies the saved lock screen state, which starts or stops the launcher to match; if
        // the state is enabled but overlay permission is missing, it requests the permission
        // instead.
        setLockScreen(swLockScreen.isChecked());

        ReactiveNetwork.observeInternetConnectivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {

                });
        sw_hide_song.setChecked(PreferenceHelper.isHideSongEnabled(context));
        // This also shows or hides the duration text, depending on whether hiding is enabled.
        updateHideTimeText(PreferenceHelper.getHideSongDuration(context));
        swRememberPlayedPosition.setChecked(PreferenceHelper.isRememberPosition(context));
    }

    /**
     * Persists grid or list mode and broadcasts GRID_VIEWS so that album screens listening on
     * EventBus can redraw.
     */
    @OnCheckedChanged(R.id.sw_change_album_view_type)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setAlbumGridMode(context, isChecked);
        EventBus.getDefault().post(new MessageEvent(EventType.GRID_VIEWS));
    }

    @OnClick(R.id.fl_click_to_change_song_close)
    public void OnClick(View view) {
        // A tap on the row flips the switch and then applies whatever state it now shows.
        swAlbumType.setChecked(!swAlbumType.isChecked());
        onCheckedChanged(swAlbumType, swAlbumType.isChecked());
    }

    @OnCheckedChanged(R.id.sw_fade_volume)
    public void onCheckedChangedFadeVolume(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setFadeVolume(context, isChecked);
    }

    @OnCheckedChanged(R.id.sw_remember_location_played_view)
    public void onCheckedRememberLocation(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setRememberPosition(context, isChecked);
        // Only turning the option off touches stored data: every saved played position is cleared.
        // Turning it on clears nothing.
        if (!PreferenceHelper.isRememberPosition(context)) {
            DataManager.getInstance().getGreenDAOHelper().clearSongInPlayedPosition();
        }
    }

    @OnClick(R.id.ll_setting_fade_volume)
    public void onClickFadeVolume() {
        swFadeVolume.setChecked(!swFadeVolume.isChecked());
        onCheckedChangedFadeVolume(swFadeVolume, swFadeVolume.isChecked());
    }

    @OnCheckedChanged(R.id.sw_shake_change_song_view)
    public void onCheckedChangeShakeSong(CompoundButton buttonView, boolean isChecked) {
        PreferenceHelper.setShakeToChange(context, isChecked);
        // The preference keeps the choice across launches, while MusicPlayer applies it to the
        // running player right away.
        MusicPlayer.setShakeEnabled(isChecked);
    }

    @OnClick(R.id.ll_setting_shake_change_song)
    public void onClickShakeHand() {
        swShakeHand.setChecked(!swShakeHand.isChecked());
        onCheckedChangeShakeSong(swShakeHand, swShakeHand.isChecked());
    }

    @OnClick(R.id.ll_setting_play_on_screen_lock)
    public void onClickPlayOnScreen() {
        swLockScreen.setChecked(!swLockScreen.isChecked());
        setLockScreen(swLockScreen.isChecked());
    }

    /**
     * Returns true for every event, so the switch never toggles itself. On ACTION_DOWN,
     * setLockScreen decides the new state, which stays off if overlay permission has to be
     * requested first.
     */
    @OnTouch(R.id.sw_lock_screen)
    public boolean onSwitchLockScreen(SwitchCompat switchCompat, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setLockScreen(!swLockScreen.isChecked());
        }
        return true;
    }

    /**
     * Enabling without overlay permission only requests it and leaves the preference and launcher
     * unchanged. Enabling with permission saves true and starts the launcher. Disabling always
     * saves false and stops it, using the application context.
     */
    public void setLockScreen(boolean isChecked) {
        if (isChecked) {
            if (!RuntimePermissions.checkOverlayPermission(context)) {
                RuntimePermissions.requestOverlayPermission(context);
            } else {
                swLockScreen.setChecked(true);
                PreferenceHelper.setLockScreenEnabled(context, true);
                LockScreenLauncher.start(getContext().getApplicationContext());
            }
        } else {
            swLockScreen.setChecked(false);
            PreferenceHelper.setLockScreenEnabled(context, false);
            LockScreenLauncher.stop(getContext().getApplicationContext());
        }
    }

    /**
     * The null check covers calls made after onDestroyView has unbound the views; this and
     * checkLockScreen change only the switch, not the preference.
     */
    public void uncheckLockScreen() {
        if (swLockScreen != null)
            swLockScreen.setChecked(false);
    }

    public void checkLockScreen() {
        if (swLockScreen != null)
            swLockScreen.setChecked(true);
    }

    /**
     * In the pro build the upgrade row and the gift row are removed.
     */
    public void hideProViews() {
        if (AppConfig.isProVersion) {
            llGetProVersion.setVisibility(View.GONE);
            rlGift.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a cold Observable, so the HTTP fetch runs only when subscribed and on the
     * subscriber's scheduler, which is io in onChangeLanague.
     */
    public Observable<String> getNetworkCountry() {
        return Observable.create((ObservableOnSubscribe<String>) this::fetchNetworkCountry);
    }

    private void fetchNetworkCountry(ObservableEmitter<String> emitter) {
        try {
            // The fetched text is lowercased to match the lowercased SIM ISO codes; on an
            // exception, an empty string is emitted, which the filter in onChangeLanague drops.
            emitter.onNext(urlFetcher.fetch("http://gsp1.apple.com/pep/gcc").toLowerCase());
            emitter.onComplete();
        } catch (Exception e) {
        }
        emitter.onNext("");
        emitter.onComplete();
    }

    private Observable<String> getSimCountry() {
        return Observable.create((ObservableOnSubscribe<String>) this::emitSimCountry);
    }

    /**
     * Emits the SIM country ISO if it is exactly two characters, for example "FR" becomes "fr".
     * Otherwise it emits the network ISO, unless the phone type is CDMA. If neither applies, it
     * completes without emitting, so concat moves on to the network lookup.
     */
    private void emitSimCountry(ObservableEmitter<String> emitter) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryISO = tm.getSimCountryIso();
            if (countryISO != null && countryISO.length() == 2) {
                emitter.onNext(countryISO.toLowerCase(Locale.US));

            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String countryCodeValue = tm.getNetworkCountryIso();
                if (countryCodeValue != null && countryCodeValue.length() == 2) {
                    emitter.onNext(countryCodeValue.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing telephony service, emits an empty string, which the
            // downstream filter discards.
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    @Override
    public void onScanStarted() {
        // Skipping here also leaves lastScanTime unchanged, which affects the delay in onComplete.
        if (getBaseActivity().isMessageShowing()) {
            return;
        }

        showMessage(this.context.getString(R.string.fetching_music));
        lastScanTime = System.currentTimeMillis();
    }

    @Override
    public void onPathAdded(String path) {
        // The path is appended directly after the text, with no separator.
        showMessage(this.context.getString(R.string.fetching_music) + path);
    }

    @Override
    public void onComplete(List<Song> songs) {
        // Example: the scan starts at t=1000 and completes at t=3000. Elapsed time is 2000, which
        // is below 5000, so the result is posted with a delay of 5000-3000+1000 = 3000 ms and
        // appears 5000 ms after the start. new Handler() binds to the calling thread's Looper, so
        // this branch needs a thread that has one.
        if (System.currentTimeMillis() - this.lastScanTime < SCAN_DELAY) {
            // Scan too quick, delay complete message till about SCAN_DELAY ms from start scan time
            new Handler().postDelayed(() -> showSongList(songs),
                    SCAN_DELAY - System.currentTimeMillis() + this.lastScanTime);
        } else {
            showScanResult(songs);
        }
    }

    private void showSongList(List<Song> songs) {
        showScanResult(songs);
    }

    /**
     * Builds a toast of the form "<success> N <song> M <new song(s)>", where N is the scanned
     * total and M is the count missing from the pre-scan snapshot; 0 and 1 use the singular
     * wording.
     */
    private void showScanResult(List<Song> songs) {
        dismissMessage();
        ToastUtils.showToast(context, R.string.fetching_music_fail);
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.scaning_success));
        sb.append(" ");
        sb.append(songs.size());
        sb.append(" ");
        sb.append(context.getString(R.string.title_song));
        sb.append(" ");

        int songSize = countSongsNotIn(songs, this.songs);

        sb.append(songSize);
        sb.append(" ");
        if (songSize <= 1) {
            sb.append(context.getString(R.string.text_common_new_song));
        } else {
            sb.append(context.getString(R.string.text_common_new_songs));
        }
        ToastUtils.showToast(context, sb.toString());
    }

    /**
     * Counts the scanned songs whose data path equals no library song's path, comparing every
     * pair, so library songs need non-null data. Duplicates in the scan are counted each time.
     * Example: scan [a,b,c] against library [a] gives 2.
     */
    private int countSongsNotIn(List<Song> scanSongs, List<Song> libSongs) {
        int count = 0;
        for (Song nSong : scanSongs) {
            boolean exist = false;
            for (Song pSong : libSongs) {
                if (pSong.data.equals(nSong.data)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                count++;
            }
        }
        return count;
    }

    @OnClick(R.id.ll_setting_scan_music)
    void onScanMusic() {
        // The snapshot must be taken before rescan so that the scan callbacks compare the results
        // against the old library.
        songs = DataManager.getInstance().getGreenDAOHelper().getSongList();
        MediaScanner mediaScanner = new MediaScanner(context, this);
        mediaScanner.rescan();
    }

    @OnClick(R.id.ll_setting_exclude_songs)
    void onExcludeSongs() {
        startActivity(new Intent(context, ExcludeSongActivity.class));
    }

    @OnClick(R.id.tv_show_remember_note)
    void onShowRememberNote() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(R.string.remember_played_position_note)
                .positiveText(R.string.action_ok);
        builder.show();
    }

    @OnClick(R.id.ll_get_pro_version)
    void onGetProVersion() {
        IntentUtils.openAppStore(context);
    }

    @OnClick(R.id.ll_setting_feedback)
    void onFeedback() {
        IntentUtils.sendFeedbackEmail(context);
    }

    @OnClick(R.id.ll_setting_rate_us)
    void onRateUs() {
        IntentUtils.openLiteAppStore(context);
    }

    @OnClick(R.id.ll_setting_change_themes)
    void onChangeThemes() {
        startActivity(new Intent(context, ChangeThemeActivity.class));
    }

    @OnClick(R.id.ll_setting_change_lanague)
    void onChangeLanague() {
        // concat subscribes in sequence: the network lookup runs only if the SIM gave no non-empty
        // value, because first stops at the first item that passes the filter. If both are empty,
        // "US" is emitted. The lookups run on io, and the dialog opens on the main thread.
        Observable.concat(getSimCountry(), getNetworkCountry())
                .filter(s -> !TextUtils.isEmpty(s))
                .first("US")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onLanguageSelected, this::onLanguageLoadFailed);
    }

    private void onLanguageSelected(String countryIso) {
        showLanguageDialog(countryIso);

    }

    private void onLanguageLoadFailed(Throwable error) {
        // On any error, the dialog still opens, using the US country code as the suggestion.
        showLanguageDialog(Locale.US.getCountry());
    }

    /**
     * The final list order is: the default entry, then English, then the suggested language if it
     * exists, then all other languages sorted by name. Codes in the resource array are either "xx"
     * or "xx-YY", and the value ToastUtils.getLocaleCode returns for the country is compared
     * against them as a language code.
     */
    private void showLanguageDialog(String countryCode) {
        String[] languageCodes = context.getResources().getStringArray(R.array.languages);
        List<String> languageNameList = new ArrayList<>();

        String defaultSelectionName = context.getString(R.string.default_value);
        String countryName = ToastUtils.getLocaleCode(context, countryCode);
        boolean isCountryCodeExist = false;
        for (String lang : languageCodes) {
            String[] items = lang.split("-");
            Locale locale;
            // A code like "pt-BR" is split into language and country; a code without a dash
            // becomes a language-only Locale.
            if (items.length > 1)
                locale = new Locale(items[0], items[1]);
            else
                locale = new Locale(lang);

            String languageDisplayName = locale.getDisplayName(locale);

            // The saved language decides which entry is preselected; if nothing matches, as with
            // "auto", the selection stays on the default_value text at index 0.
            if (lang.equalsIgnoreCase(LanguageContextHelper.getLanguage(context))) {
                defaultSelectionName = languageDisplayName;
            }

            // English is left out here because it is pinned near the top below.
            if (!lang.equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
                if (lang.equalsIgnoreCase(countryName)) {
                    isCountryCodeExist = true;
                }

                languageNameList.add(ToastUtils.formatDisplayName(languageDisplayName));
            }
        }
        Collections.sort(languageNameList);

        // The suggestion is inserted at index 0 before English and the default entry are pushed
        // ahead of it, so it ends up third; it also stays in the sorted section.
        if (!countryName.equalsIgnoreCase(Locale.ENGLISH.getLanguage()) && isCountryCodeExist) {
            Locale codeLocale = new Locale(countryName);
            String displayName = codeLocale.getDisplayName(codeLocale);
            languageNameList.add(0, ToastUtils.formatDisplayName(displayName));
        }

        languageNameList.add(0, ToastUtils.formatDisplayName(Locale.ENGLISH.getDisplayName(Locale.ENGLISH)));
        languageNameList.add(0, ToastUtils.formatDisplayName(context.getString(R.string.default_value)));

        // Case-insensitive name match, where the first hit wins, so a suggested entry at index 2
        // is chosen over its sorted copy. If nothing matches, the selection falls back to 0.
        int defaultSelection = 0;
        for (int i = 0; i < languageNameList.size(); i++) {
            String mLang = languageNameList.get(i);
            if (mLang.equalsIgnoreCase(defaultSelectionName)) {
                defaultSelection = i;
                break;
            }
        }

        LanguageContextHelper.getLanguage(context);

        int finalDefaultSelection = defaultSelection;
        // The item callback accepts every tap; nothing is applied until OK is pressed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(R.string.choose_language)
                .items(languageNameList)
                .itemsCallbackSingleChoice(defaultSelection, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.action_ok)
                .onPositive((dialog, which) -> {
                    // OK does nothing if the selection is unchanged. Index 0 saves "auto". Any
                    // other index is mapped back to its code by recomputing each code's display
                    // name and matching it to the list entry, ignoring case, and a match triggers
                    // the restart.
                    if (dialog.getSelectedIndex() != finalDefaultSelection) {
                        if (dialog.getSelectedIndex() == 0) {
                            LanguageContextHelper.setLanguage(context, "auto");
                            showRestartDialog();
                        } else {
                            String lang = languageNameList.get(dialog.getSelectedIndex());
                            for (int i = 0; i < languageCodes.length; i++) {
                                String langCode = languageCodes[i];
                                String[] splitLang = langCode.split("-");
                                Locale locale;
                                if (splitLang.length > 1) {
                                    locale = new Locale(splitLang[0], splitLang[1]);
                                } else {
                                    locale = new Locale(langCode);
                                }

                                String displayName = locale.getDisplayName(locale);
                                if (lang.equalsIgnoreCase(displayName)) {
                                    LanguageContextHelper.setLanguage(context, langCode);
                                    showRestartDialog();
                                    break;
                                }
                            }
                        }
                    }
                });

        builder.show();
    }

    /**
     * The dialog cannot be dismissed by the user. After 3000 ms it closes and the hosting activity
     * restarts the app, so context must be a BaseActivity.
     */
    private void showRestartDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(R.string.require_restart_to_change_setting)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        new Handler().postDelayed(() -> {
            dialog.dismiss();
            ((BaseActivity) context).restartApp();
        }, 3000);

    }

    @OnClick(R.id.ll_setting_share_app)
    void onShareApp() {
        IntentUtils.shareApp(context);
    }

    /**
     * The tap does nothing unless the ad exists and has finished loading.
     */
    @OnClick(R.id.rl_gift)
    void onOpenGift() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    /**
     * alwaysCallMultiChoiceCallback runs the callback on every toggle. Returning false rejects any
     * change that would leave a single tab selected, so at least two stay selected. Index 5 cannot
     * be toggled.
     */
    @OnClick(R.id.ll_setting_hide_tabs)
    void onHidenTabs() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(R.string.choose_tabs)
                .items(R.array.dialog_tab)
                .itemsCallbackMultiChoice(PreferenceHelper.getMainTabs(context)
                        , (dialog, which, text) -> {

                            if (dialog.getSelectedIndices().length == 1) {
                                ToastUtils.showToast(context, R.string.error_tabs);
                                return false;
                            }

                            return true;
                        }).itemsDisabledIndices(new Integer[]{5})
                .alwaysCallMultiChoiceCallback().positiveText(R.string.action_ok)
                .onPositive((dialog, which) -> {
                    // The arrays are compared by their string form; the new tabs are saved and
                    // MAIN_TAB_CHANGE is posted only on a real change. The raw EventType is
                    // posted, not a MessageEvent.
                    if (!Arrays.toString(dialog.getSelectedIndices()).equals(Arrays.toString(PreferenceHelper.getMainTabs(context)))) {
                        PreferenceHelper.setMainTabs(context, dialog.getSelectedIndices());
                        EventBus.getDefault().post(EventType.MAIN_TAB_CHANGE);
                    }
                });

        builder.show();
    }

    /**
     * The text is refreshed even while hidden. The duration is divided by 1000 with integer
     * division, so 90500 shows as 90.
     */
    private void updateHideTimeText(long duration) {
        if (PreferenceHelper.isHideSongEnabled(context)) {
            tv_hide_short_time.setVisibility(View.VISIBLE);
        } else {
            tv_hide_short_time.setVisibility(View.GONE);
        }
        String timeText = getResources().getString(R.string.hide_song_duration) + " " + duration / 1000 + " " + getResources().getString(R.string.min_lower_case);
        tv_hide_short_time.setText(timeText);
    }

    @OnClick(R.id.ll_duration_setting)
    public void onDurationHideSong() {
        ChooseTimeToHideSongDialog dialog = new ChooseTimeToHideSongDialog();
        dialog.setOnFinishListener(this::onHideDurationSelected);
        dialog.show(getFragmentManager(), "choose_duration");
    }

    /**
     * Cancel turns hiding off and OK turns it on with the duration carried in the view's tag,
     * which must be a Long. The preference is written immediately, while the switch updates 50 ms
     * later. SONG_LIST_CHANGED is posted for any view id.
     */
    private void onHideDurationSelected(View view) {
        switch (view.getId()) {
            case R.id.tv_Cancel:
                new Handler().postDelayed(this::disableHideSong, 50);
                PreferenceHelper.setHideSongEnabled(getActivity(), false);
                tv_hide_short_time.setVisibility(View.GONE);
                break;
            case R.id.tv_OK:
                new Handler().postDelayed(this::enableHideSong, 50);
                PreferenceHelper.setHideSongEnabled(getActivity(), true);
                updateHideTimeText((long) view.getTag());
                break;
        }
        EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
    }

    private void enableHideSong() {
        if (!sw_hide_song.isChecked()) {
            sw_hide_song.setChecked(true);
        }
    }

    private void disableHideSong() {
        sw_hide_song.setChecked(false);
        tv_hide_short_time.setVisibility(View.GONE);
    }

    /**
     * Consumes every touch. Turning hiding off happens immediately; turning it on opens the
     * duration dialog, and the switch is checked only once OK is chosen there.
     */
    @OnTouch(R.id.sw_hide_short_song_view)
    public boolean onSwitchHideSong(SwitchCompat switchCompat, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (sw_hide_song.isChecked()) {
                sw_hide_song.setChecked(false);
                PreferenceHelper.setHideSongEnabled(getActivity(), false);
                EventBus.getDefault().post(new MessageEvent(EventType.SONG_LIST_CHANGED));
                tv_hide_short_time.setVisibility(View.GONE);
            } else {
                onDurationHideSong();
                tv_hide_short_time.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @OnClick(R.id.ll_sleep_timer)
    public void onSleepTimer() {
        SleepTimerDialog dialog = new SleepTimerDialog();
        // The dialog reads and stores its end time only through these preference calls, resolving
        // getActivity at the time of each call.
        dialog.setListener(new SleepTimerDialog.SleepTimerListener() {
            @Override
            public long getEndTime() {
                return PreferenceHelper.getSleepTimerEndTime(getActivity());
            }

            @Override
            public void setEndTime(long endTime) {
                PreferenceHelper.setSleepTimerEndTime(getActivity(), endTime);
            }
        });
        dialog.show(getFragmentManager(), "dialog");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields no longer point at live views, which is why the
        // lock screen helpers check for null.
        unbinder.unbind();
    }

    @OnClick(R.id.ll_setting_smart_share)
    public void onClickSmartShare() {
        // The share dialog opens only when there is a network connection; otherwise only a toast
        // is shown.
        if (UtilsLib.isNetworkConnect(getActivity())) {
            SmartShareDialog dialog = SmartShareDialog.newInstance();
            dialog.show(getFragmentManager(), "SmartShare");
            dialog.setReceiver(this::startSmartShareReceiver);
        } else {
            ToastUtils.showToast(context, context.getResources().getString(R.string.no_connect_internet));
        }
    }

    /**
     * Called with the key entered in the share dialog. It queues ReceiverService work carrying
     * that key under "key_extra" and tells the user to wait for the sender.
     */
    private void startSmartShareReceiver(String key) {
        Intent intent = new Intent(context, ReceiverService.class);
        intent.putExtra("key_extra", key);
        ReceiverService.enqueueWork(context, intent);
        ToastUtils.showToast(context, getResources().getString(R.string.waiting_sender));
    }

}
