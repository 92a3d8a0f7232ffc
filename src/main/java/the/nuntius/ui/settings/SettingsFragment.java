/*
 * Builds and runs the messaging settings screen. buildContent adds the rows for notifications,
 * storage limits, SMS and MMS options, lock, backup, font size and about, and onPreferenceChanged
 * reacts to each row key by toggling dependent rows, opening pickers and dialogs, rescheduling the
 * backup alarm or starting backup and restore. Static helpers read preferences with their fallback
 * values and seed defaults for absent keys. Two receivers registered in onStart update the
 * last-backup row and the progress dialog, which the helper classes reach through package-visible
 * fields.
 */
package the.nuntius.ui.settings;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import com.evberia.util.AppInfo;

import the.nuntius.MainActivity;
import the.nuntius.R;
import the.nuntius.MmsConfig;
import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.backup.BackupReciever;
import the.nuntius.backup.BackupService;
import the.nuntius.backup.RestoreService;
import the.nuntius.developmode.AppDevelopModeManager;
import the.nuntius.developmode.DevPreferenceDialog;
import the.nuntius.ui.NewsActivity;
import the.nuntius.ui.dialog.InputDialog;
import the.nuntius.ui.dialog.ProgressDialog;
import the.nuntius.ui.MessageUtils;
import the.nuntius.ui.widget.FontSize;
import the.nuntius.ui.widget.SizeableTextView;
import the.nuntius.util.CompatUtils;
import the.nuntius.util.AppPreferences;
import the.nuntius.util.DeviceUtils;
import the.nuntius.util.MessageLimiter;

/**
 * Settings screen used to configure how the application handles sending and receiving SMS and
 * MMS messages.
 */
public final class SettingsFragment extends BasePreferenceFragment {

    /**
     * Whether this app is currently the default SMS app. It is re-read from MmsConfig in
     * buildContent, onResume and the banner and restore handlers rather than relied on from an
     * earlier read.
     */
    private boolean                         isDefaultSmsApp;
    /**
     * Both receivers are created with the fragment, so the same objects are registered in onStart
     * and unregistered in onDestroy.
     */
    private BackupStatusReceiver            lastBackupReceiver  = new BackupStatusReceiver(this);
    private ProgressReceiver                progressReceiver    = new ProgressReceiver(this);
    /**
     * Created lazily by ProgressReceiver and reused by its later broadcasts; null until the first
     * progress broadcast arrives.
     */
    ProgressDialog                          progressDialog;

    /**
     * Assigned in buildContent and used by StorageLimitCallback, so both are null before
     * buildContent runs.
     */
    MessageLimiter                          smsLimiter, mmsLimiter;

    /**
     * Turns notifications off by writing false to the same key isNotificationEnabled reads;
     * apply() saves asynchronously.
     */
    public static void disableNotifications (final Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("pref_key_enable_notifications", false);
        editor.apply();
    }

    /**
     * Shows the dialog to update the message limit used when old messages are automatically
     * deleted.
     *
     * @param isSms <code>true</code> if we are setting the limit on sms messages, or
     *            <code>false</code> if we are setting the limit on mms messages
     */
    private void showStorageLimitInput(final boolean isSms) {
        // The flag goes to the confirm callback so one dialog serves both limits.
        // TYPE_CLASS_NUMBER only shapes the keyboard, and StorageLimitCallback still validates the
        // text.
        new InputDialog((ToolbarActivity) getActivity())
            .setHint(this.getString(R.string.__setting_stroage_limit_input_popup))
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setCancelButton(this.getString(R.string.__setting_stroage_limit_input_cancel))
            .setConfirmButton(this.getString(R.string.__setting_stroage_limit_input_ok), new StorageLimitCallback(this, isSms))
            .show();
    }

    /**
     * Shows the page of the specified type
     *
     * @param pageType The page that should be shown
     */
    private void showPage(final int pageType) {
        // Only MainActivity can switch pages; in any other host activity this call does nothing.
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity())
            .showConversations(pageType, false);
    }

    /**
     * Writes a value only when the key is missing, so setDefaultSettings never overwrites a stored
     * choice; how the Object is stored is up to setPreference.
     */
    private static void putDefaultIfAbsent (final Context context, final String key, final Object value) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).contains(key)) setPreference(context, key, value);
    }

    /**
     * Falls back to true when the key was never written, matching the default that
     * setDefaultSettings seeds.
     */
    public static boolean isNotificationEnabled (final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("pref_key_enable_notifications", true);
    }

    /**
     * Resolves the stored ringtone URI to a display title. A missing or empty preference, or a URI
     * that RingtoneManager can't load, yields the silent-ringtone label instead.
     */
    private String getRingtoneTitle () {

        Ringtone ringtone = null;
        final String ringtoneStr = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getString("pref_key_ringtone", null);
        final Uri ringtoneUri = TextUtils.isEmpty(ringtoneStr) ? null : Uri.parse(ringtoneStr);
        if (ringtoneUri != null) ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);

        return ringtone != null ? ringtone.getTitle(getActivity())
            : getResources().getString(R.string.silent_ringtone);

    }

    /**
     * Falls back to true for an unset key.
     */
    public static boolean isPreviewEnabled (final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("pref_key_preview_content", true);
    }

    /**
     * Writes the last backup time into the last_back_up row. A stored -1, which is also the
     * fallback when nothing is stored, leaves the row unchanged. Called from buildContent and
     * whenever BackupStatusReceiver fires.
     */
    final void showLastBackup () {
        final long lastBackUp = PreferenceManager.getDefaultSharedPreferences(getActivity())
            .getLong("last_back_up", -1);
        if (lastBackUp != -1) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            updateRow("last_back_up", this.getString(R.string.__setting_backup_history),
                sdf.format(new Date(lastBackUp)));
        }
    }

    /**
     * Only a stored 0 means on the phone, and an unset key falls back to 0; any other value
     * returns false.
     */
    public static boolean isAttachmentStoredOnPhone (final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("pref_key_attachment_storage", 0) == 0;
    }

    /**
     * All three conditions must hold: MmsConfig allows group MMS, the user preference (default
     * true) is on, and the device's own phone number is known and non-empty.
     */
    public static boolean isGroupMmsEnabled (final Context context) {
        final boolean value = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("pref_key_mms_group_mms", true);

        return MmsConfig.isGroupMmsEnabled() && value
            && !TextUtils.isEmpty(MessageUtils.getMyPhoneNumber());
    }

    /**
     * True only when the stored value is 0; an unset key reads as 1 and returns false.
     */
    public static boolean isConnectToUrlOff (final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("connect_to_url", 1) == 0;
    }

    /**
     * Seeds every listed default without touching existing values. The backup alarm is scheduled
     * before backup_schedule is seeded below, because the contains check can only detect the first
     * run while that key is still absent.
     */
    public static void setDefaultSettings (final Context context) {

        if (!PreferenceManager.getDefaultSharedPreferences(context).contains("backup_schedule"))
            scheduleDailyBackup(context);

        putDefaultIfAbsent(context, "pref_key_enable_notifications", true);
        putDefaultIfAbsent(context, "pref_key_preview_content", true);
        putDefaultIfAbsent(context, "pref_key_vibrate", false);
        putDefaultIfAbsent(context, "pref_key_auto_delete", true);
        putDefaultIfAbsent(context, "pref_key_sms_delete_limit", 5000);
        putDefaultIfAbsent(context, "pref_key_mms_delete_limit", 300);
        putDefaultIfAbsent(context, "pref_key_attachment_storage", 1);
        putDefaultIfAbsent(context, "pref_key_sms_delivery_reports", false);
        putDefaultIfAbsent(context, "pref_key_mms_group_mms", true);
        putDefaultIfAbsent(context, "pref_key_mms_delivery_reports", false);
        putDefaultIfAbsent(context, "pref_key_mms_read_reports", false);
        putDefaultIfAbsent(context, "pref_key_mms_auto_retrieval", true);
        putDefaultIfAbsent(context, "pref_key_mms_retrieval_during_roaming", false);
        putDefaultIfAbsent(context, "backup_schedule", "Daily");
        putDefaultIfAbsent(context, "font_size", FontSize.MEDIUM.ordinal());
        putDefaultIfAbsent(context, "connect_to_url", 0);

    }

    /**
     * Registers an inexact daily RTC_WAKEUP alarm that broadcasts to BackupReciever. It uses
     * request code 0 and the same intent as the cancel in onPreferenceChanged, so that cancel
     * matches this PendingIntent.
     */
    private static void scheduleDailyBackup (final Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent broadcastIntent = new Intent(context, BackupReciever.class);
        final PendingIntent schedule = PendingIntent.getBroadcast(context, 0, broadcastIntent, 0);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is 01:00 today, with seconds and milliseconds kept from the current
        // time. If it is already 15:30, that start lies in the past, and AlarmManager fires a past
        // trigger right away.
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, schedule);

    }

    /**
     * Builds every row in display order. Row keys double as preference keys and as the keys
     * onPreferenceChanged dispatches on. The unread counter is zeroed and hidden first.
     */
    @Override
    protected final void buildContent () {
        getAppComponent().getUnreadConvCountText().setText("0");
        getAppComponent().getUnreadConvCountText().setVisibility(View.GONE);
        // The limiters are fetched before the storage rows below read their limits, and before
        // StorageLimitCallback can use them.
        smsLimiter = MessageLimiter.getSmsLimiter();
        mmsLimiter = MessageLimiter.getMmsLimiter();
        // The banner uses the pref_key_sms_enabled key. Its title and description views are kept
        // in rows under the suffixes _1 and _2 so onResume can refresh them.
        final String DISMISS = "pref_key_sms_enabled";

        // The default-SMS-app banner is only considered when CompatUtils reports the KitKat
        // feature as enabled.
        if (CompatUtils.isKitKatFeatureEnabled()) {
            /**
             * SMS settings to get the user to make the application the default messaging
             * application.
             */
            this.isDefaultSmsApp = MmsConfig.isDefaultSmsApp(this.getActivity());
            // The banner is only built when the app is not the default; onResume looks it up by
            // this key and skips it when absent.
            if (!this.isDefaultSmsApp) { // if it's not set
                final String dialogTitle = this.getString(R.string.__setting_default);
                final String dialogContent = this.getString(R.string.__setting_default_status);

                // These padding values pass through scale() before use, as does the description
                // width below.
                final int STANDARD_PADDING_START_AMOUNT = 33;
                final int STANDARD_PADDING_TOP_AMOUNT = 18;
                final int STANDARD_PADDING_END_AMOUNT = 31;
                final int STANDARD_PADDING_BOTTOM_AMOUNT = 27;

                final RelativeLayout mainLayout = new RelativeLayout(this.getActivity());
                mainLayout.setBackgroundColor(0xff3bcbbb);

                mainLayout
                    .setPadding(this.scale(STANDARD_PADDING_START_AMOUNT),
                        this.scale(STANDARD_PADDING_TOP_AMOUNT),
                        this.scale(STANDARD_PADDING_END_AMOUNT),
                        this.scale(STANDARD_PADDING_BOTTOM_AMOUNT));

                // The banner is added to the content container ahead of every row created below.
                this.container.content.addView(mainLayout);

                final ImageView arrow = new ImageView(this.getActivity());
                arrow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                ((RelativeLayout.LayoutParams) arrow.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) arrow.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                arrow.setBackgroundResource(R.drawable.setting_banner_arrow);
                mainLayout.addView(arrow);

                // The title gets an explicit id so the description can be placed beneath it with a
                // BELOW rule; here 4097 is only this view id.
                final int TITLE1 = 4097;
                final SizeableTextView titleView = new SizeableTextView(this.getActivity());
                titleView.setId(TITLE1);
                titleView.setText(Html.fromHtml(dialogTitle));
                titleView.setTextColor(0xffffffff);
                titleView.setTextSize(16);

                mainLayout.addView(titleView);
                // Stored under the suffixed key, not the banner key, which is how onResume finds
                // the title view.
                this.rows.put(DISMISS + "_1", titleView);

                final int DESCRIPTION_WIDTH = 490;
                final int DESCRIPTION_HEIGHT = RelativeLayout.LayoutParams.WRAP_CONTENT;
                final SizeableTextView descriptionView = new SizeableTextView(this.getActivity());
                descriptionView.setLayoutParams(new RelativeLayout.LayoutParams(this
                    .scale(DESCRIPTION_WIDTH), DESCRIPTION_HEIGHT));

                ((RelativeLayout.LayoutParams) descriptionView.getLayoutParams()).addRule(RelativeLayout.BELOW, titleView.getId());

                descriptionView.setTextColor(0xffd1f7f3);
                descriptionView.setTextSize(13);
                mainLayout.addView(descriptionView);

                // An empty status string hides the description rather than leaving a blank view;
                // onResume applies the same rule.
                if (TextUtils.isEmpty(dialogContent)) {
                    descriptionView.setVisibility(View.GONE);
                    descriptionView.setText(null);
                }
                else {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(Html.fromHtml(dialogContent));
                }

                // This padding and the extra line spacing are raw pixels, unlike the banner
                // padding, which goes through scale().
                descriptionView.setPadding(0, 6, 0, 0);
                descriptionView.setLineSpacing(4, 1);
                this.rows.put(DISMISS + "_2", descriptionView);

                // Taps anywhere on the banner go to RowClickListener with the banner key and the
                // description view.
                mainLayout.setOnClickListener(new RowClickListener(this, this.getActivity(), 1, DISMISS,
                    descriptionView));

            }
        }

        /** NEWS TAB**/

        this.addPreferenceRow("news", this.getString(R.string.__setting_news));

        /*******************
         *  NOTIFICATION   *
         *******************/
        this.addHeader(this.getString(R.string.pref_notification_settings_title));
        // The notification switch gates the preview, ringtone and vibrate rows; their initial
        // state is set by the updateRowState and setRowEnabled calls at the end of this method.
        this.addBasicRow("pref_key_enable_notifications",
            this.getString(R.string.pref_title_notification_enabled));
        this.addCheckRow("pref_key_preview_content",
            this.getString(R.string.__setting_notification_preview), true);
        // The row shows the resolved ringtone title rather than the stored URI.
        this.addTextRow("pref_key_ringtone", this.getString(R.string.pref_title_notification_ringtone),
            null, this.getRingtoneTitle());

        final String vibrateTitle = this.getString(R.string.pref_title_notification_vibrateWhen);
        boolean vibrateEnabled = false;
        // Migrate to the new vibrate preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // One-time migration: the old string setting becomes the boolean pref_key_vibrate, true
        // only for "always" (so "never" gives false), and the old key is removed so this block
        // never runs again. Without the old key, false is passed to addCheckRow.
        if (prefs.contains("pref_key_vibrateWhen")) {
            vibrateEnabled = "always".equals(prefs.getString("pref_key_vibrateWhen", null));
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_key_vibrate", vibrateEnabled);
            editor.remove("pref_key_vibrateWhen");
            editor.apply();
        }
        this.addCheckRow("pref_key_vibrate", vibrateTitle, vibrateEnabled);

        this.addHeader(this.getString(R.string.__setting_stroage_title));
        this.addBasicRow("pref_key_auto_delete", this.getString(R.string.__settign_storage_old));
        // The limit rows show the values the limiters return, not raw preferences;
        // StorageLimitCallback refreshes them the same way.
        this.addTextRow("pref_key_sms_delete_limit",
            this.getString(R.string.__setting_storage_message_limit), null,
            String.valueOf(this.smsLimiter.getLimit(this.getActivity())));
        this.addTextRow("pref_key_mms_delete_limit",
            this.getString(R.string.__setting_storage_mms_limit), null,
            String.valueOf(this.mmsLimiter.getLimit(this.getActivity())));

        // SMS delivery reports here, and MMS delivery and read reports below, are left out when
        // the device's country ISO string contains "kr".
        if (!DeviceUtils.getCountryIso(getActivity()).contains("kr")) {
            this.addHeader(this.getString(R.string.pref_sms_settings_title));
            this.addBasicRow("pref_key_sms_delivery_reports",
                this.getString(R.string.pref_title_sms_delivery_reports));
        }

        /** MMS SETTINGS * */
        {
            this.addHeader(this.getString(R.string.pref_mms_settings_title));
            this.addCheckboxRow("pref_key_mms_group_mms",
                this.getString(R.string.pref_title_mms_group_mms),
                this.getString(R.string.pref_summary_mms_group_mms), false);

            if (!DeviceUtils.getCountryIso(getActivity()).contains("kr")) {
                this.addBasicRow("pref_key_mms_delivery_reports",
                    this.getString(R.string.pref_title_mms_delivery_reports));
                this.addBasicRow("pref_key_mms_read_reports",
                    this.getString(R.string.pref_title_mms_read_reports));
            }
            this.addBasicRow("pref_key_mms_auto_retrieval",
                this.getString(R.string.pref_title_mms_auto_retrieval));
            this.addBasicRow("pref_key_mms_retrieval_during_roaming",
                this.getString(R.string.pref_title_mms_retrieval_during_roaming));
        }

        /****************
         *  LOCK TAB    *
         ****************/
        this.addHeader(this.getString(R.string.__setting_secret_title));
        this.addPreferenceRow("modify_lock_pattern",
            this.getString(R.string.__setting_secret_modify_pattern));
        this.addPreferenceRow("modify_sub_pin", this.getString(R.string.__setting_secret_modify_subpin));

        /**
         * OTHER TAB ********************************************************
         */
        this.addHeader(this.getString(R.string.__setting_others_title));
        // The schedule choice stores "Daily" or "Never", the same strings onPreferenceChanged
        // compares against when rescheduling.
        this.addPreferenceRow("last_back_up", this.getString(R.string.__setting_backup_history));
        final ArrayList<Pair<String, Object>> scheduleOptions = new ArrayList<Pair<String, Object>>();
        scheduleOptions.add(new Pair<String, Object>(this.getString(R.string.__setting_backup_schedule_day), "Daily"));
        scheduleOptions.add(new Pair<String, Object>(this.getString(R.string.__setting_backup_schedule_never), "Never"));
        this.addChoiceRow("backup_schedule", this.getString(R.string.__setting_backup_schedule), scheduleOptions);
        this.addPreferenceRow("manual_backup",
            this.getString(R.string.__setting_backup_manual));
        this.addPreferenceRow("manual_restore",
            this.getString(R.string.__setting_restore_manual));

        final String fontSize = this.getString(R.string.__setting_font);
        final ArrayList<Pair<String, Object>> textSizeList = new ArrayList<Pair<String, Object>>();
        // Font choices store the FontSize ordinal, so reordering those enum constants would change
        // what saved values mean.
        textSizeList.add(new Pair<String, Object>(this.getString(R.string.__setting_font_small), FontSize.SMALL.ordinal()));
        textSizeList.add(new Pair<String, Object>(this.getString(R.string.__setting_font_medium), FontSize.MEDIUM.ordinal()));
        textSizeList.add(new Pair<String, Object>(this.getString(R.string.__setting_font_large), FontSize.LARGE.ordinal()));
        this.addChoiceRow("font_size", fontSize, textSizeList);

        this.addHeader(this.getString(R.string.__setting_about_title));
        // Both version rows are filled from the installed version name that AppInfo reports.
        this.addTextRow("current_version", this.getString(R.string.__setting_about_current), AppInfo.getVersionName(this.getActivity()), null);
        this.addTextRow("latest_version", this.getString(R.string.__setting_about_latest), AppInfo.getVersionName(this.getActivity()), null);
        this.addPreferenceRow("terms_of_service", this.getString(R.string.__setting_about_terms));
        this.addPreferenceRow("privacy_policy", this.getString(R.string.__setting_about_privacy));
        this.addPreferenceRow("contact_us", this.getString(R.string.__setting_about_contact));
        // The develop-mode row exists only while AppDevelopModeManager reports develop mode as
        // enabled.
        if (AppDevelopModeManager.getInstance().isDevelopModeEnabled())
            this.addPreferenceRow("develop_mode", this.getString(R.string.__setting_develop_mode));

        // The initial state of dependent rows mirrors the stored switches, using the same calls
        // onPreferenceChanged makes when they change. The casts need getPreference to return a
        // Boolean for these keys, and setDefaultSettings seeds both as booleans.
        this.updateRowState((Boolean) getPreference(this.getActivity(), "pref_key_enable_notifications"), "pref_key_preview_content");
        this.setRowEnabled((Boolean) getPreference(this.getActivity(), "pref_key_enable_notifications"), "pref_key_ringtone");
        this.updateRowState((Boolean) getPreference(this.getActivity(), "pref_key_enable_notifications"), "pref_key_vibrate");

        this.setRowEnabled((Boolean) getPreference(this.getActivity(), "pref_key_auto_delete"), "pref_key_sms_delete_limit");
        this.setRowEnabled((Boolean) getPreference(this.getActivity(), "pref_key_auto_delete"), "pref_key_mms_delete_limit");

        // Fills the last-backup row if a backup time is stored.
        showLastBackup();
    }

    /**
     * Dispatches on the row key, compared case-insensitively. Keys with no branch fall through
     * with no action, and true is returned for every key.
     */
    @Override
    protected final boolean onPreferenceChanged (final String key, final Object objectValue) {
        if (key.equalsIgnoreCase("pref_key_sms_enabled")) {
            // The status is re-read at tap time. If the app is already the default, the user is
            // sent to the system wireless settings; otherwise the system request to change the
            // default SMS app is started. Both intents are aimed at the settings package and carry
            // this package name.
            this.isDefaultSmsApp = MmsConfig.isDefaultSmsApp(this.getActivity());
            if (this.isDefaultSmsApp) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                intent.setPackage("com.android.settings");
                intent.putExtra("package", this.getActivity().getPackageName());
                this.startActivity(intent);
            }else {
                final Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                intent.setPackage("com.android.settings");
                intent.putExtra("package", this.getActivity().getPackageName());
                this.startActivity(intent);
            }
        }
        else if (key.equalsIgnoreCase("news")) {
            getActivity().startActivity(new Intent(getActivity(), NewsActivity.class));
        }
        /***************************
         *    NOTIFICATION TAB     *
         ***************************/
        else if (key.equalsIgnoreCase("pref_key_enable_notifications")) {
            // objectValue must be the switch's new Boolean here; the same three rows as in
            // buildContent follow the notification switch.
            this.updateRowState((Boolean) objectValue, "pref_key_preview_content");
            this.setRowEnabled((Boolean) objectValue, "pref_key_ringtone");
            this.updateRowState((Boolean) objectValue, "pref_key_vibrate");
        }
        else if (key.equalsIgnoreCase("pref_key_ringtone")) {
            // The current choice is passed as the picker's existing URI; request code 4097 must
            // match onActivityResult.
            final String ringTone = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("pref_key_ringtone", null);
            final Uri ringtoneUri = !TextUtils.isEmpty(ringTone) ? Uri.parse(ringTone) : null;

            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
            this.startActivityForResult(intent, 4097);
        }
        else if (key.equalsIgnoreCase("pref_key_auto_delete")) {
            // Turning auto-delete off disables both limit rows, and turning it on enables them.
            this.setRowEnabled((Boolean) objectValue, "pref_key_sms_delete_limit");
            this.setRowEnabled((Boolean) objectValue, "pref_key_mms_delete_limit");
        }
        else if (key.equalsIgnoreCase("pref_key_sms_delete_limit")) {
            // Tapping a limit row only opens the input dialog; the new value arrives later through
            // StorageLimitCallback, not through objectValue.
            this.showStorageLimitInput(true);
        }
        else if (key.equalsIgnoreCase("pref_key_mms_delete_limit")) {
            this.showStorageLimitInput(false);
        }
        /*******************************
         *   LOCK TAB             *
         *******************************/
        else if (key.equalsIgnoreCase("modify_lock_pattern")) {
            // Page 3 is chosen when secret_box_path exists in AppPreferences, otherwise page 1.
            if (AppPreferences.contains("secret_box_path")) showPage(3);
            else showPage(1);
        }
        else if (key.equalsIgnoreCase("modify_sub_pin")) {
            // An existing secret_box_pin leads to showConfirmDefault and a missing one to
            // showSetPinDefault; both only happen inside MainActivity.
            if (AppPreferences.contains("secret_box_pin")) {
                if (this.getActivity() instanceof MainActivity) ((MainActivity) this.getActivity()).showConfirmDefault();
            } else if (this.getActivity() instanceof MainActivity) {
                ((MainActivity) this.getActivity()).showSetPinDefault();
            }
        }
        else if (key.equalsIgnoreCase("backup_schedule")) {
            // Any existing alarm is cancelled first with an equal PendingIntent (same receiver
            // class, request code 0), and a new one is created only when the value equals the
            // string "Daily". Choosing "Never" therefore leaves no alarm.
            final Intent broadcastIntent = new Intent(this.getActivity(), BackupReciever.class);
            final PendingIntent schedule = PendingIntent.getBroadcast(this.getActivity(), 0, broadcastIntent, 0);
            ((AlarmManager) getSystemServiceByName(Context.ALARM_SERVICE)).cancel(schedule);
            if (objectValue.equals("Daily")) scheduleDailyBackup(this.getActivity());
        }
        else if (key.equalsIgnoreCase("manual_backup")) {
            // Backup and restore exclude each other: a tap while either service reports running is
            // ignored. BackupService.prepare() runs before the broadcast to BackupReciever.
            if (!BackupService.isRunning() && !RestoreService.isRunning()) {
                BackupService.prepare();
                broadcast(new Intent(getActivity(), BackupReciever.class));
            }
        }
        else if (key.equalsIgnoreCase("manual_restore")) {
            if (!BackupService.isRunning() && !RestoreService.isRunning()) {
                // Restore starts only when this app is the default SMS app. Otherwise the system
                // change-default request is shown instead, and nothing starts the restore until
                // the row is tapped again.
                isDefaultSmsApp = MmsConfig.isDefaultSmsApp(getActivity());
                if (isDefaultSmsApp) {
                    RestoreService.prepare();
                    final Intent intent = new Intent(this.getActivity(), RestoreService.class);
                    this.getActivity().startService(intent);
                }else {
                    final Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
                    intent.setPackage("com.android.settings");
                    intent.putExtra("package", this.getActivity().getPackageName());
                    this.startActivity(intent);
                }
            }
        }
        else if (key.equalsIgnoreCase("font_size")) {
            // Only MainActivity is told about a font change, and the new value itself is not
            // passed on.
            if (getActivity() instanceof MainActivity){
                ((MainActivity) getActivity()).onFontSizeChanged();
            }
        }
        /******************************
         * ABOUT TAB                  *
         ******************************/

        else if (key.equalsIgnoreCase("terms_of_service")) {
            // Opens the terms page in whichever app handles ACTION_VIEW for this URI.
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://sms.example/en/terms"));
            startActivity(i);
        }
        else if (key.equalsIgnoreCase("privacy_policy")) {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("http://sms.example/en/privacy"));
            this.startActivity(i);
        }
        else if (key.equalsIgnoreCase("contact_us")) {
            // Builds a feedback email with the app label in the subject and device information
            // after several blank lines in the body, sent as ACTION_SEND_MULTIPLE with a
            // plain-text type.
            final String[] to = {"feedback@mail.example"};
            final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, to);
            final String subject = "[" + this.getString(R.string.app_label) + "] User Report";
            final String message = "\n\n\n\n\nDevice Information\n" + DeviceUtils.getDeviceInfo();
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, message);
            this.getActivity().startActivity(i);
        }
        /*******************************
         *  DEVELOPMENT MODE           *
         *******************************/
        else if (key.equalsIgnoreCase("develop_mode")) new DevPreferenceDialog(this.getActivity())
            .show();

        return true;
    }

    /**
     * Handles only a successful result from the ringtone picker, matched by request code 4097. A
     * null picked URI, which the picker returns for silent, is stored as null, so getRingtoneTitle
     * then shows the silent label.
     */
    @Override
    public final void onActivityResult (final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // commit() writes synchronously before the row is refreshed from the preference.
            PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit()
                .putString("pref_key_ringtone", uri == null ? null : uri.toString())
                .commit();
            this.updateRow("pref_key_ringtone",
                this.getString(R.string.pref_title_notification_ringtone), this.getRingtoneTitle());
        }

    }

    /**
     * Unregisters the two receivers that onStart registers.
     */
    @Override
    public final void onDestroy () {
        super.onDestroy();
        this.unregisterReceiver(this.lastBackupReceiver);
        this.unregisterReceiver(this.progressReceiver);
    }

    /**
     * Re-checks default-SMS status each time the screen resumes, for example after the system
     * dialog started by onPreferenceChanged closes. It then shows or hides the banner and rewrites
     * its texts.
     */
    @Override
    public final void onResume () {
        super.onResume();
        this.isDefaultSmsApp = MmsConfig.isDefaultSmsApp(this.getActivity());
        final String DISMISS = "pref_key_sms_enabled";
        // The banner row is absent when the app was already the default in buildContent, hence
        // the null checks.
        if (this.isDefaultSmsApp) {// if it's set
            final View row = getRow(DISMISS);
            if (row != null) row.setVisibility(View.GONE);
        }else {
            final View row = getRow(DISMISS);
            if (row != null) row.setVisibility(View.VISIBLE);
            final String dialogTitle = this.getString(R.string.__setting_default);
            final String dialogContent = this.getString(R.string.__setting_default_status);

            // These views exist only if buildContent built the banner, so both may be null.
            final TextView titleView = (TextView) rows.get(DISMISS + "_1");
            final TextView contentView = (TextView) rows.get(DISMISS + "_2");
            if (titleView != null) titleView.setText(Html.fromHtml(dialogTitle));
            if (contentView != null) {
                if (TextUtils.isEmpty(dialogContent)) {
                    contentView.setText(null);
                    contentView.setVisibility(View.GONE);
                }else {
                    contentView.setText(Html.fromHtml(dialogContent));
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Registers each receiver for its own broadcast action. BackupStatusReceiver ignores the
     * intent's content, while ProgressReceiver reads its MAX_VALUE and VALUE extras.
     */
    @Override
    public final void onStart () {
        super.onStart();

        final String last = "com.evberia.mms.update_setting_backup_ui";
        final IntentFilter intentFilter = new IntentFilter(last);
        this.registerReceiver(this.lastBackupReceiver, intentFilter);

        final String progress = "com.evberia.mms.update_setting_progress";
        final IntentFilter intentFilter2 = new IntentFilter(progress);
        this.registerReceiver(this.progressReceiver, intentFilter2);
    }

}
