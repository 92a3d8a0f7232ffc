/*
 * Keeps MMS and SMS settings in static fields that start at built-in defaults and are overwritten
 * by loadConfig, which parses the R.xml.mms_config resource. The parser expects a root mms_config
 * element, then bool, int and string elements whose first attribute is name and whose text is the
 * value. Names it does not recognise are ignored. Getters just read the fields, so anything read
 * before loadConfig sees the defaults. A parse error is logged and stops parsing, so settings read
 * before it stay applied and the rest keep their defaults.
 */
package the.nuntius;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import the.nuntius.util.CompatUtils;

public final class MmsConfig
{
    private static boolean transIdEnabled = false;
    /**
     * Held as 1 or 0 rather than a boolean; the parser writes only these two values, and
     * isMmsEnabled treats only 1 as enabled.
     */
    private static int mmsEnabled = 1;
    /**
     * 300 * 1024 = 307200, used unless the config supplies maxMessageSize.
     */
    private static int maxMessageSize = 300 * 1024;
    private static String userAgent = "Android-Mms/2.0";
    private static String uaProfTagName = "x-wap-profile";
    private static String uaProfUrl = null;
    private static String httpParams = null;
    private static String httpParamsLine1Key = null;
    private static String emailGatewayNumber = null;
    private static int maxImageHeight = 480;
    private static int maxImageWidth = 640;
    /**
     * Integer.MAX_VALUE stands for no limit; the parser maps any negative configured value to it,
     * so the getter never returns a negative number.
     */
    private static int recipientLimit = Integer.MAX_VALUE;
    private static int defaultSmsMessagesPerThread = 5000;
    private static int defaultMmsMessagesPerThread = 300;
    private static int minMessageCountPerThread = 2;
    private static int maxMessageCountPerThread = 5000;
    /**
     * 60 * 1000 = 60000 until httpSocketTimeout is configured.
     */
    private static int httpSocketTimeout = 60 * 1000;
    private static int minimumSlideElementDuration = 7;
    private static boolean notifyWapMmscEnabled = false;
    private static boolean allowAttachAudio = true;
    private static boolean enableMultipartSms = true;
    /**
     * Stays -1 unless configured, and getSmsToMmsTextThreshold returns it unchanged, so callers
     * must handle the negative value themselves.
     */
    private static int smsToMmsTextThreshold = -1;
    private static boolean enableSlideDuration = true;
    private static boolean enableMmsReadReports = true;
    private static boolean enableSmsDeliveryReports = true;
    private static boolean enableMmsDeliveryReports = true;
    /**
     * A negative value means unset, and getMaxMessageTextSize then reports 2000 instead.
     */
    private static int maxMessageTextSize = -1;
    private static int maxSizeScaleForPendingMms = 4;
    
    private static boolean aliasEnabled = false;
    private static int aliasMinChars = 2;
    private static int aliasMaxChars = 48;
    private static int maxSubjectLength = 40;
    private static boolean enableGroupMms = true;
    
    public static int getMaxSubjectLength()
    {
        return maxSubjectLength;
    }
    
    public static boolean isGroupMmsEnabled()
    {
        return enableGroupMms;
    }
    
    public static int getSmsToMmsTextThreshold()
    {
        return smsToMmsTextThreshold;
    }
    
    /**
     * Must run before the getters are relied on. It logs the SIM operator numeric system property,
     * then parses the resource. Calling it again re-parses and overwrites only the keys present in
     * the XML.
     */
    public static void loadConfig(Context context)
    {
        Log.v("MmsConfig", "mnc/mcc: " + SystemProperties.get("gsm.sim.operator.numeric"));
        readConfigXml(context);
    }
    
    /**
     * Always advances at least one event, so calling it while on a start tag moves past that tag.
     * End tags and text are skipped, which makes element nesting irrelevant. At END_DOCUMENT
     * getName returns null, and that ends readConfigXml's loop.
     */
    private static void skipToStartTag(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        int eventType;
        do
        {
            eventType = parser.next();
        }
        while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT);
    }
    
    public static boolean isMmsEnabled()
    {
        return mmsEnabled == 1;
    }
    
    /**
     * Returns true whenever the check cannot run, that is, when the feature is off or the SDK is
     * below KitKat. Otherwise it is true only if the system's default SMS package is exactly
     * "the.nuntius", and a null package counts as false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isDefaultSmsApp(Context context)
    {
        boolean isDefault = true;
        // Only checked when the KitKat code path is enabled and the SDK supports it
        if (CompatUtils.isKitKatFeatureEnabled() && CompatUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT))
        {
            final String smsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (smsPackageName == null || !smsPackageName.equals("the.nuntius"))
                isDefault = false;
        }
        return isDefault;
    }
    
    public static int getMaxMessageSize()
    {
        return maxMessageSize;
    }
    
    /**
     * False when the key has never been written.
     */
    public static boolean isSmsPromoDismissed(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("sms_promo_dismissed_key", false);
    }
    
    private static void readConfigXml(Context context)
    {
        XmlResourceParser parser = context.getResources().getXml(R.xml.mms_config);
        try
        {
            // Advance to the first start tag. An empty resource reaches END_DOCUMENT, and the
            // exception below is caught and logged, leaving every default.
            int eventType = parser.next();
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT)
            {
                eventType = parser.next();
            }
            if (eventType != XmlPullParser.START_TAG)
            {
                throw new XmlPullParserException("No start tag found");
            }
            String tagName = parser.getName();
            // The root name check is case-sensitive; any other root aborts parsing with all
            // defaults kept.
            if (!tagName.equals("mms_config"))
            {
                throw new XmlPullParserException("Unexpected start tag: found " + tagName + ", expected mms_config");
            }
            
            String tag = null;
            while (true)
            {
                skipToStartTag(parser);
                tagName = parser.getName();
                // null here means END_DOCUMENT was reached, the loop's normal exit.
                if (tagName == null)
                    break;
                    
                // Only the first attribute is read; if it is not called name (in any case), the
                // check below skips the element entirely.
                String name = parser.getAttributeName(0/* zero-based index */);// "name"
                String value = parser.getAttributeValue(0/* zero-based index */);
                // The value is the text event right after the start tag. An empty element such as
                // <int name="x"/> yields END_TAG here, so tag becomes null.
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT)
                {
                    tag = parser.getText();
                }
                else
                {
                    tag = null;
                }
                Log.v("MmsConfig", "tag: " + tagName + " value: " + value + " - " + tag);
                if ("name".equalsIgnoreCase(name))
                {
                    // Element names are matched case-sensitively and setting names
                    // case-insensitively; for example <bool name="ENABLEDmms">True</bool> sets
                    // mmsEnabled to 1.
                    if ("bool".equals(tagName))
                    {
                        if ("enabledMMS".equalsIgnoreCase(value))
                        {
                            // Any text other than "true" in any case, including null or "yes",
                            // disables MMS.
                            mmsEnabled = "true".equalsIgnoreCase(tag) ? 1 : 0;
                        }
                        else if ("enabledTransID".equalsIgnoreCase(value))
                        {
                            transIdEnabled = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enabledNotifyWapMMSC".equalsIgnoreCase(value))
                        {
                            notifyWapMmscEnabled = "true".equalsIgnoreCase(tag);
                        }
                        else if ("aliasEnabled".equalsIgnoreCase(value))
                        {
                            aliasEnabled = "true".equalsIgnoreCase(tag);
                        }
                        else if ("allowAttachAudio".equalsIgnoreCase(value))
                        {
                            allowAttachAudio = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableMultipartSMS".equalsIgnoreCase(value))
                        {
                            enableMultipartSms = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableSlideDuration".equalsIgnoreCase(value))
                        {
                            enableSlideDuration = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableMMSReadReports".equalsIgnoreCase(value))
                        {
                            enableMmsReadReports = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableSMSDeliveryReports".equalsIgnoreCase(value))
                        {
                            enableSmsDeliveryReports = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableMMSDeliveryReports".equalsIgnoreCase(value))
                        {
                            enableMmsDeliveryReports = "true".equalsIgnoreCase(tag);
                        }
                        else if ("enableGroupMms".equalsIgnoreCase(value))
                        {
                            enableGroupMms = "true".equalsIgnoreCase(tag);
                        }
                    }
                    else if ("int".equals(tagName))
                    {
                        // Integer.parseInt does not trim, so text like " 640", or null text from
                        // an empty element, throws NumberFormatException. That ends parsing and
                        // leaves later settings at their defaults.
                        if ("maxMessageSize".equalsIgnoreCase(value))
                        {
                            maxMessageSize = Integer.parseInt(tag);
                        }
                        else if ("maxImageHeight".equalsIgnoreCase(value))
                        {
                            maxImageHeight = Integer.parseInt(tag);
                        }
                        else if ("maxImageWidth".equalsIgnoreCase(value))
                        {
                            maxImageWidth = Integer.parseInt(tag);
                        }
                        else if ("defaultSMSMessagesPerThread".equalsIgnoreCase(value))
                        {
                            defaultSmsMessagesPerThread = Integer.parseInt(tag);
                        }
                        else if ("defaultMMSMessagesPerThread".equalsIgnoreCase(value))
                        {
                            defaultMmsMessagesPerThread = Integer.parseInt(tag);
                        }
                        else if ("minMessageCountPerThread".equalsIgnoreCase(value))
                        {
                            minMessageCountPerThread = Integer.parseInt(tag);
                        }
                        else if ("maxMessageCountPerThread".equalsIgnoreCase(value))
                        {
                            maxMessageCountPerThread = Integer.parseInt(tag);
                        }
                        else if ("recipientLimit".equalsIgnoreCase(value))
                        {
                            // For example, -1 parses to -1 and is replaced by Integer.MAX_VALUE,
                            // while 0 is kept as 0.
                            recipientLimit = Integer.parseInt(tag);
                            if (recipientLimit < 0)
                            {
                                recipientLimit = Integer.MAX_VALUE;
                            }
                        }
                        else if ("httpSocketTimeout".equalsIgnoreCase(value))
                        {
                            httpSocketTimeout = Integer.parseInt(tag);
                        }
                        else if ("minimumSlideElementDuration".equalsIgnoreCase(value))
                        {
                            minimumSlideElementDuration = Integer.parseInt(tag);
                        }
                        else if ("maxSizeScaleForPendingMmsAllowed".equalsIgnoreCase(value))
                        {
                            maxSizeScaleForPendingMms = Integer.parseInt(tag);
                        }
                        else if ("aliasMinChars".equalsIgnoreCase(value))
                        {
                            aliasMinChars = Integer.parseInt(tag);
                        }
                        else if ("aliasMaxChars".equalsIgnoreCase(value))
                        {
                            aliasMaxChars = Integer.parseInt(tag);
                        }
                        else if ("smsToMmsTextThreshold".equalsIgnoreCase(value))
                        {
                            smsToMmsTextThreshold = Integer.parseInt(tag);
                        }
                        
                        else if ("maxMessageTextSize".equalsIgnoreCase(value))
                        {
                            maxMessageTextSize = Integer.parseInt(tag);
                        }
                        else if ("maxSubjectLength".equalsIgnoreCase(value))
                        {
                            maxSubjectLength = Integer.parseInt(tag);
                        }
                    }
                    else if ("string".equals(tagName))
                    {
                        // Strings are stored as the raw text, including any surrounding
                        // whitespace; an empty element stores null.
                        if ("userAgent".equalsIgnoreCase(value))
                        {
                            userAgent = tag;
                        }
                        else if ("uaProfTagName".equalsIgnoreCase(value))
                        {
                            uaProfTagName = tag;
                        }
                        else if ("uaProfUrl".equalsIgnoreCase(value))
                        {
                            uaProfUrl = tag;
                        }
                        else if ("httpParams".equalsIgnoreCase(value))
                        {
                            httpParams = tag;
                        }
                        else if ("httpParamsLine1Key".equalsIgnoreCase(value))
                        {
                            httpParamsLine1Key = tag;
                        }
                        else if ("emailGatewayNumber".equalsIgnoreCase(value))
                        {
                            emailGatewayNumber = tag;
                        }
                    }
                }
            }
        }
        catch (XmlPullParserException e)
        {
            // Each failure is only logged. Fields already assigned keep their new values and the
            // rest keep their defaults.
            Log.e("MmsConfig", "loadMmsSettings caught ", e);
        }
        catch (NumberFormatException e)
        {
            Log.e("MmsConfig", "loadMmsSettings caught ", e);
        }
        catch (IOException e)
        {
            Log.e("MmsConfig", "loadMmsSettings caught ", e);
        }
        finally
        {
            // Closes the resource parser on every path, including after an exception.
            parser.close();
        }
        String error = null;
        // Runs even when parsing failed. Only uaProfUrl is checked, and only while MMS is enabled;
        // a missing value is logged, but uaProfUrl stays null.
        if (isMmsEnabled())
        {
            if (uaProfUrl == null)
            {
                error = "uaProfUrl";
            }
        }
        if (error != null)
        {
            Log.e("MmsConfig", String.format("MmsConfig.loadMmsSettings mms_config.xml missing %s setting", error));
        }
    }
    
    public static boolean isTransIdEnabled()
    {
        return transIdEnabled;
    }
    
    public static String getUserAgent()
    {
        return userAgent;
    }
    
    public static String getUaProfTagName()
    {
        return uaProfTagName;
    }
    
    public static String getUaProfUrl()
    {
        return uaProfUrl;
    }
    
    public static String getHttpParams()
    {
        return httpParams;
    }
    
    public static String getHttpParamsLine1Key()
    {
        return httpParamsLine1Key;
    }
    
    public static String getEmailGatewayNumber()
    {
        return emailGatewayNumber;
    }
    
    public static int getMaxImageHeight()
    {
        return maxImageHeight;
    }
    
    public static int getMaxImageWidth()
    {
        return maxImageWidth;
    }
    
    public static int getRecipientLimit()
    {
        return recipientLimit;
    }
    
    /**
     * For example, the default -1 gives 2000; a configured 0 is returned as 0, since only negative
     * values fall back.
     */
    public static int getMaxMessageTextSize()
    {
        if (maxMessageTextSize >= 0)
        {
            return maxMessageTextSize;
        }
        return 2000;
    }
    
    public static int getDefaultSmsMessagesPerThread()
    {
        return defaultSmsMessagesPerThread;
    }
    
    public static int getDefaultMmsMessagesPerThread()
    {
        return defaultMmsMessagesPerThread;
    }
    
    public static int getHttpSocketTimeout()
    {
        return httpSocketTimeout;
    }
    
    public static int getMinimumSlideElementDuration()
    {
        return minimumSlideElementDuration;
    }
    
    public static boolean isMultipartSmsEnabled()
    {
        return enableMultipartSms;
    }
    
    public static boolean isSlideDurationEnabled()
    {
        return enableSlideDuration;
    }
    
    public static boolean isNotifyWapMmscEnabled()
    {
        return notifyWapMmscEnabled;
    }
    
    public static int getMaxSizeScaleForPendingMms()
    {
        return maxSizeScaleForPendingMms;
    }
    
    public static boolean isAliasEnabled()
    {
        return aliasEnabled;
    }
    
    public static int getAliasMinChars()
    {
        return aliasMinChars;
    }
    
    public static int getAliasMaxChars()
    {
        return aliasMaxChars;
    }
    
    public static boolean isAllowAttachAudio()
    {
        return allowAttachAudio;
    }
}
