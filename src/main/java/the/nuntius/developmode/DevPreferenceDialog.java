/*
 * Builds the develop-mode settings dialog and routes taps on its entries to debugging actions.
 * onCreatePreferences registers categories and keyed entries: country and language lists fed from
 * ReportSettings, a switch, check boxes and plain action items. onPreferenceClick matches the
 * tapped key against those same strings to run an action, such as changing locale settings,
 * opening the database viewer, toggling the network usage display, forcing a crash, showing sample
 * dialogs and popups, or wiping app data and restarting. isSimulateBlockEnabled reads the Simulate
 * Block key back from the default shared preferences.
 */
package the.nuntius.developmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evberia.developmode.DevShowPreferenceDialog;
import com.evberia.developmode.ReportSettings;

import java.util.List;

import the.nuntius.MainActivity;
import the.nuntius.actionbar.ToolbarActivity;
import the.nuntius.util.AppPreferences;
import the.nuntius.ui.dialog.CheckBoxDialog;
import the.nuntius.ui.dialog.ConnectClickListener;
import the.nuntius.ui.dialog.ConfirmDialog;
import the.nuntius.ui.dialog.IconDialog;
import the.nuntius.ui.dialog.InputDialog;
import the.nuntius.ui.dialog.MessageDialog;
import the.nuntius.ui.dialog.NotificationPopup;
import the.nuntius.ui.dialog.ProgressDialog;

public final class DevPreferenceDialog extends com.evberia.developmode.dialog.DevelopModeDialog
{
    public DevPreferenceDialog(Context context)
    {
        super(context);
    }

    /**
     * Reads the same key the Simulate Block check box registers; a key that was never stored
     * yields false.
     */
    public static boolean isSimulateBlockEnabled(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("develop_is_simulate_block_preference", false);
    }

    @Override
    public final void close()
    {
        // Closing is plain dismissal; no extra teardown happens here.
        dismiss();
    }

    @Override
    protected final void onCreatePreferences()
    {
        {
            // The list preference takes an array, so the country and language lists are copied
            // into arrays sized to match.
            List<String> listCountry = ReportSettings.getCountries();
            String[] countryList = new String[listCountry.size()];
            listCountry.toArray(countryList);

            List<String> listLanguage = ReportSettings.getLanguages();
            String[] languageList = new String[listLanguage.size()];
            listLanguage.toArray(languageList);

            addCategory("COUNTRY AND LANGUAGE");

            // Each key here must equal a string tested in onPreferenceClick, or a tap on it does
            // nothing beyond returning true.
            addListPreference("develop_country_preference", "Country", countryList);
            addListPreference("develop_language_preference", "Language", languageList);

            addCategory("SYSTEM");
            addPreference("develop_calllog", "Record Content Provider");

            addPreference("develop_db_preference", "Lookup Database");
            addPreference("develop_show_preference", "Show Preferences");
            addSwitchPreference("develop_kitkat_test_preference", "Kitkat Test");
            addCheckBoxPreference("develop_is_whoscall_installed_preference", "Is Whoscall Installed", true);
            addCheckBoxPreference("develop_is_simulate_block_preference", "Simulate Block", false);

            addCategory("OTHERS");
            addCheckBoxPreference("develop_is_rage_shake_enable", "Enable Rage Shake", "Enable Rage Shake in Develop Mode", true);
            addPreference("develop_show_network_usage_preference", "Show Network Traffic");
            addPreference("develop_crash_test", "Crash Test");
            addPreference("develop_cleardata_preference", "Clear Data");

            addCategory("Popover UI Debug");
            addPreference("develop_title_type_dialog", "Show Title Type");
            addPreference("develop_description_type_dialog", "Show Description Type");
            addPreference("develop_connect_whoscall_dialog", "Show Connect Whoscall");
            addPreference("develop_check_box_dialog", "Show Check Box Type");
            addPreference("develop_progress_type_dialog", "Show Progress Type");
            addPreference("develop_show_notification_simple", "Show Simple Notification");
            addPreference("develop_show_notification_for_secret_box", "Show Notification for Secret Box");
           }
    }

    @Override
    protected final boolean onPreferenceClick(String preference)
    {
        // Keys are compared ignoring case, and every branch, including an unmatched key, returns
        // true.
        if (preference.equalsIgnoreCase("develop_country_preference"))
        {
            // A country change triggers a refresh of the app preference singleton.
            AppPreferences.getInstance().refresh();
        }
        else if (preference.equalsIgnoreCase("develop_language_preference"))
        {
            // Language change and content provider recording are handed to the manager singleton,
            // whose getInstance also sets the develop-mode report flag.
            AppDevelopModeManager.getInstance().changeLanguage();
        }
        else if (preference.equalsIgnoreCase("develop_calllog"))
        {
            AppDevelopModeManager.getInstance().recordCallLog(getContext());
        }
        else if (preference.equalsIgnoreCase("develop_db_preference"))
        {
            // Explicit intent for the database viewer, started from the dialog's context.
            Intent i = new Intent();
            i.setClass(getContext(), DbResultActivity.class);
            getContext().startActivity(i);
        }
        else if (preference.equalsIgnoreCase("develop_show_preference"))
        {

            // The show-preferences dialog is handed the AppPreferences.preferences field to
            // display.
            DevShowPreferenceDialog ad = new DevShowPreferenceDialog(getContext(), AppPreferences.preferences);
            ad.show();
        }
        else if (preference.equalsIgnoreCase("develop_show_network_usage_preference"))
        {
            // Acts as a toggle: each tap shows or hides the network usage display depending on
            // whether it is currently shown.
            if (!AppDevelopModeManager.getInstance().isNetworkUsageShown())
            {
                AppDevelopModeManager.getInstance().showNetworkUsage();
            }
            else
            {
                AppDevelopModeManager.getInstance().hideNetworkUsage();
            }
        }
        else if (preference.equalsIgnoreCase("develop_crash_test"))
        {
            // Dereferences a null view, throwing an uncaught NullPointerException from the click
            // handler.
            TextView tv = null;
            tv.setText("");
        }
        else if (preference.equalsIgnoreCase("develop_title_type_dialog"))
        {
            // Each sample branch from here fills one dialog type with fixed text and shows it.
            ConfirmDialog popoverDialog = new ConfirmDialog(getContext());
            popoverDialog.setTitle("This is title.");
            popoverDialog.setMessage("This is message. This is message. This is message. This is message. This is message.");
            popoverDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_description_type_dialog"))
        {
            MessageDialog descriptionDialog = new MessageDialog(getContext());
            descriptionDialog.setMessage("This is message. This is message. This is message. This is message. This is message.");
            descriptionDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_connect_whoscall_dialog"))
        {
            IconDialog iconDialog = new IconDialog(getContext());
            iconDialog.setTitle("This is title.");
            iconDialog.bodyText.setText("This is message. This is message. This is message. This is message. This is message.");
            iconDialog.appLabel.setText("Install, connect Whoscall");
            // The label's click listener is given the dialog itself.
            iconDialog.appLabel.setOnClickListener(new ConnectClickListener(iconDialog));
            iconDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_check_box_dialog"))
        {
            CheckBoxDialog checkBoxDialog = new CheckBoxDialog(getContext());
            checkBoxDialog.setTitle("This is a test title.");
            checkBoxDialog.summary.setText("This is a test checkbox.");
            checkBoxDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_progress_type_dialog"))
        {
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setProgress(87,34);
            progressDialog.setButton("Cancel",null);
            progressDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_input_box_dialog"))
        {
            InputDialog inputDialog = new InputDialog((ToolbarActivity) getContext());
            inputDialog.setHint("This is a test hint");
            inputDialog.show();
        }
        else if (preference.equalsIgnoreCase("develop_show_notification_simple"))
        {
            // The boolean picks the notification style: true for the simple entry, false for the
            // secret box entry.
            new NotificationPopup(getContext()).setNotificationType(true).show();
        }
        else if (preference.equalsIgnoreCase("develop_show_notification_for_secret_box"))
        {
            new NotificationPopup(getContext()).setNotificationType(false).show();
        }
        else if(preference.equalsIgnoreCase("develop_cleardata_preference"))
        {
            // Data is cleared first, then the dialog is dismissed, and only then is MainActivity
            // restarted, so the relaunched app starts without the removed files.
            AppDevelopModeManager.getInstance().clearAppData();
            dismiss();
            AppDevelopModeManager.getInstance().restart(MainActivity.class);
        }

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title is set after the base onCreate has built the dialog.
        setDialogTitle("Develop Mode");
    }
}
