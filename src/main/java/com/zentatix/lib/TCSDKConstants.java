package com.zentatix.lib;

/**
 * Contains all constants for TCSDK.<br><br>
 *
 */
public final class TCSDKConstants {
    private TCSDKConstants() {}


    /**
     * 1,800,000 ms is 30 minutes between location updates.
     */
    static final int kTCLocationUpdateIntervalInMS = 1800000;
    /**
     * The value is in seconds: 30 * 60 = 1800.
     */
    public static final int kTCVisitDurationDefaultValue = 30 * 60; // 30 minutes.
    /**
     * The two %d slots are filled with numbers by String.format.
     */
    static final String kTCServerSideURL = "https://serverside%d.zentatix.com/%d/";
    /**
     * The unescaped dots match any character, so "1a2" matches as well as "1.2".
     */
    public static final String kTCRegexpSoftwareVersion = "[0-9]+.[0-9]+(.[0-9]+)*";
    /**
     * Both sides take 1 to 4 digits, for example "1080x1920".
     */
    public static final String kTCRegexpScreenResolution = "[0-9]{1,4}x[0-9]{1,4}";
    /**
     * Only uppercase hex digits match, so a lowercase UUID is rejected.
     */
    public static final String kTCRegexpUUID = "[A-F0-9]{8}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{4}-[A-F0-9]{12}";

    /**
     * Placeholder keys in #NAME# form, meant to be replaced by predefined-variable values.
     */
    public final static String kTCPredefinedVariable_IsNewSession = "#TC_NEW_SESSION#";
    public final static String kTCPredefinedVariable_Now = "#TC_NOW#"; // "The current date in US format (mm/dd/yyyy)."
    public final static String kTCPredefinedVariable_NowMs = "#TC_NOW_MS#";
    public final static String kTCPredefinedVariable_CurrentVisit = "#TC_CURRENT_VISIT#";
    public final static String kTCPredefinedVariable_CurrentVisitMs = "#TC_CURRENT_VISIT_MS#";
    public final static String kTCPredefinedVariable_CurrentSession = "#TC_CURRENT_SESSION#";
    public final static String kTCPredefinedVariable_CurrentSessionMs = "#TC_CURRENT_SESSION_MS#";
    public final static String kTCPredefinedVariable_TimeSinceLastExit = "#TC_CS_START_DIT#";
    /** cumulated times (integer) without foreground or background, according to sdk definitions of FG and BG sessions */
    public final static String kTCPredefinedVariable_AccumulatedBackgroundTime = "#TC_CS_START_IT#";
    // LastForegroundTimeWithEventMeasurement is used to know the FT since the last background if
    // foregrounds has been triggered by hits. If foreground is triggered by "app open", then this
    // variable is equal to the last FT computed.
    public final static String kTCPredefinedVariable_LastForegroundTimeWithoutMeasurement = "#TC_CS_START_DFT#";
    public final static String kTCPredefinedVariable_DeltaBackgroundTime = "#TC_DELTA_BACKGROUND_TIME#";
    public final static String kTCPredefinedVariable_DeltaForegroundTime = "#TC_DELTA_FOREGROUND_TIME#";
    public final static String kTCPredefinedVariable_AccumulatedForegroundTimeWithoutMeasurement = "#TC_CS_START_FT#";
    public final static String kTCPredefinedVariable_UserSessionDurationMs = "#TC_USER_SESSION_DURATION_MS#"; // same as AccumulatedForegroundTimeWithoutMeasurement in ms.
    public final static String kTCPredefinedVariable_NumberSession = "#TC_NUMBER_SESSION#";
    public final static String kTCPredefinedVariable_UsageSessionDurationMs = "#TC_USAGE_SESSION_DURATION_MS#"; //  same as SessionDurationMs but mesured between CurrentCall and LatestUsage.
    public final static String kTCPredefinedVariable_NumberVisit = "#TC_NUMBER_VISIT#";
    public final static String kTCPredefinedVariable_SessionDuration = "#TC_SESSION_DURATION#"; // "The number of seconds between the current and last call to the Multi Servers application (can be null if FirstVisit). If SessionDurationMs is less than SessionThreshold, then current and last call were in the same session."
    public final static String kTCPredefinedVariable_SessionDurationMs = "#TC_SESSION_DURATION_MS#"; // "The number of milliseconds between the current and last call to the Multi Servers application (can be null if FirstVisit). If SessionDurationMs is less than SessionThreshold, then current and last call were in the same session."
    public final static String kTCPredefinedVariable_Empty = "#TC_EMPTY#"; // "No value."
    public final static String kTCPredefinedVariable_Device = "#TC_DEVICE#";
    public final static String kTCPredefinedVariable_Language = "#TC_LANGUAGE#";
    public final static String kTCPredefinedVariable_LanguageCS = "#TC_LANGUAGE_CS#";
    public final static String kTCPredefinedVariable_LanguageGA = "#TC_LANGUAGE_GA#";
    public final static String kTCPredefinedVariable_Random = "#TC_RAND#";
    public final static String kTCPredefinedVariable_InstallReferrer = "#TC_INSTALL_REFERRER#";

    // FirstExecute will be true at the first MobAppSDK execution in app and not only sdk.
    public final static String kTCPredefinedVariable_FirstExecute = "#TC_FIRST_EXECUTE#";

    public final static String kTCPredefinedVariable_UniqueID = "#TC_UNIQUEID#";
    public final static String kTCPredefinedVariable_BundleID = "#TC_BUNDLE_IDENTIFIER#";
    public final static String kTCPredefinedVariable_Connexion = "#TC_CONNEXION#";
    public final static String kTCPredefinedVariable_IP = "#TC_IP#";
    public final static String kTCPredefinedVariable_Longitude = "#TC_LONGITUDE#";
    public final static String kTCPredefinedVariable_Latitude = "#TC_LATITUDE#";

    // LastCall is the previous CurrentCall / "Returns the date/time of the last call to the Multi Servers application (can be null if FirstVisit)."
    public final static String kTCPredefinedVariable_LastCall = "#TC_LAST_CALL#";
    public final static String kTCPredefinedVariable_LastCallMs = "#TC_LAST_CALL_MS#";
    public final static String kTCPredefinedVariable_LastSessionLastHit = "#TC_LAST_SESSION_LAST_HIT#"; // "The date of the last call in the last session prior to the current session (can be null if not exist): Note that in case of multiple sessions (with SessionThreshold), all sessions with no hit are forgotten."
    public final static String kTCPredefinedVariable_LastSessionLastHitMs = "#TC_LAST_SESSION_LAST_HIT_MS#"; // "The date of the last call in the last session prior to the current session (can be null if not exist): Note that in case of multiple sessions (with SessionThreshold), all sessions with no hit are forgotten."
    public final static String kTCPredefinedVariable_LastSessionStartMs = "#TC_LAST_SESSION_START_MS#";
    public final static String kTCPredefinedVariable_LastVisit = "#TC_LAST_VISIT#";
    public final static String kTCPredefinedVariable_LastVisitMs = "#TC_LAST_VISIT_MS#";

    public final static String kTCPredefinedVariable_IsFirstVisit = "#TC_IS_FIRST_VISIT#";
    public final static String kTCPredefinedVariable_FirstVisit = "#TC_FIRST_VISIT#";
    public final static String kTCPredefinedVariable_FirstVisitMs = "#TC_FIRST_VISIT_MS#";
    public final static String kTCPredefinedVariable_CurVersionFirstVisitMs = "#TC_VERSION_FIRST_VISIT_MS#";

    // Remember calls inside and outside sessions
    public final static String kTCPredefinedVariable_CurrentCall = "#TC_CURRENT_CALL#";
    public final static String kTCPredefinedVariable_CurrentCallMs = "#TC_CURRENT_CALL_MS#";
    public final static String kTCPredefinedVariable_ForegroundTransitions = "#TC_FOREGROUNDS#";
    public final static String kTCPredefinedVariable_BackgroundTime = "#TC_BACKGROUND_TIME#";
    public final static String kTCPredefinedVariable_ForegroundTime = "#TC_FOREGROUND_TIME#";

    public final static String kTCPredefinedVariable_ColdStarts = "#TC_APPLICATION_STARTS#";
    public final static String kTCPredefinedVariable_ApplicationName = "#TC_APPLICATION_NAME#";
    public final static String kTCPredefinedVariable_ApplicationVersion = "#TC_APPLICATION_VERSION#";
    public final static String kTCPredefinedVariable_ApplicationPreviousVersion = "#TC_APPLICATION_PREVIOUS_VERSION#";
    public final static String kTCPredefinedVariable_ApplicationBuild = "#TC_APPLICATION_BUILD#";

    public final static String kTCPredefinedVariable_SystemName = "#TC_SYSNAME#";
    public final static String kTCPredefinedVariable_CurrencyCode = "#TC_CURRENCY_CODE#";
    public final static String kTCPredefinedVariable_CurrencySymbol = "#TC_CURRENCY_SYMBOL#";
    public final static String kTCPredefinedVariable_SystemVersion = "#TC_SYSVERSION#";
    public final static String kTCPredefinedVariable_Model = "#TC_MODEL#";
    public final static String kTCPredefinedVariable_Manufacturer = "#TC_MANUFACTURER#";
    public final static String kTCPredefinedVariable_BatteryLevel = "#TC_BATTERY_LEVEL#";
    public final static String kTCPredefinedVariable_ModelAndVersion = "#TC_MODEL_AND_VERSION#";
    public final static String kTCPredefinedVariable_RuntimeName = "#TC_RUNTIME_NAME#";
    public final static String kTCPredefinedVariable_ZentaTixVersion = "#TC_ZENTATIX_VERSION#";
    public final static String kTCPredefinedVariable_Charset = "#TC_CHARSET#";
    public final static String kTCPredefinedVariable_JailBroken = "#TC_JAILBROKEN#";
    public final static String kTCPredefinedVariable_ScreenResolution = "#TC_SCREEN#";

    /**
     * Storage keys, as opposed to the #...# placeholders above.
     */
    final static String kTCDefaultReferrer = "loggingReferrer";
    final static String kTCLastPid = "tc_last_pid";

    final static String kTCDateFirstVisit = "tc_date_first_visit";
    final static String kTCDateLastVisit = "tc_date_last_visit";
    final static String kTCDateCurrentVisit = "tc_date_current_visit";
    final static String kTCNumberVisits = "tc_number_visits";
    final static String kTCNumberColdStarts = "tc_number_coldStarts";

    final static String kTCLastSessionStartTimestamp = "LastSessionStartTimestamp";
    /**
     * The unit matches whatever TCPredefinedVariables.getNow() returns. Lifecycle events spaced
     * further apart than this never form a foreground or background pattern.
     */
    public final static int kTCEventDeltaT = 3; // maximum delay between 2 lifecycle events, else the previous events are dropped

    final static String kTCLastForegroundTime = "LastForegroundTime";

    /**
     * Timestamp last exit (from background to swithing off...)<br><br>
     */
    final static String kTCExitTimestamp = "ExitTimestamp";

    final static String kTCLastBackgroundTime = "LastBackgroundTime";

    final static String kTCSessionStartTimestamp = "SessionStartTimestamp";

    final static String kTCTimeSinceLastMeasurement = "TimeSinceLastMeasurement";

    final static String kTCUsageDuration = "UsageDuration";

    /**
     * Table row key, format name[key][index]; for example, "items", "id" and 2 give
     * "items[id][2]".
     */
    public final static String kTCTableRow = "%s[%s][%d]";
}
