/*
 * Declares the client contract for the tab-and-payment service. It covers session setup and
 * teardown, connectivity pings, tab reservation and payment calls, a secret store addressed by int
 * handles, an alternate-configuration switch, and getters for config and principal endpoints.
 * Nearly every operation returns an int status and passes text results back through StringBuffer
 * arguments. toa_clientapi and toa_clientapi_sandbox both implement it, so callers can swap one
 * for the other behind this type.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

public interface toa_api {
    /**
     * All of these share one int declaration. Ordered by value, the log levels run from LL_FATAL =
     * 1 up to LL_DEBUG = 5, but LL_INFO = 4 is listed before LL_DEBUG, so compare levels by value
     * rather than by their order here.
     */
    public static final int LL_INFO = 4,
            LL_DEBUG = 5,
            LL_WARN = 3,
            LL_ERROR = 2,
            LL_FATAL = 1,

            CPMS_OPEN_EXISTING = 1,
            CPMS_CREATE_ALWAYS = 2,
            CPMS_CREATE_NEW = 3,

            PBKDF2_ITER = 5000;

    /**
     * Callbacks are registered apart from initApi, through their own methods; the sandbox ignores
     * both.
     */
    void bindDevIdCbk(toa_getdevidcbk devidcbk);
    void bindLogSinkCbk(toa_logsinkcbk logcbk);

    int initApi(byte[] pszPassword, int nIter, int nMethod);
    int uninitApi();
    void setApiTimeout(long lTO);
    long getApiTimeout();
    void setLogLevel(int nLevel);

    /**
     * A StringBuffer parameter such as rcdesc is a mutable out-parameter the caller allocates,
     * while the int return carries the status.
     */
    int pingInfrastructure(StringBuffer rcdesc);
    int ping(String peerId, StringBuffer rcdesc);
    /**
     * The new tab's identifiers come back through the tabId and nativeId buffers.
     * cancelTabReservation, queryTab, payTab and alertStaff take both back as plain Strings to
     * name that same tab.
     */
    int openTabReservation(String merchId, toa_paymentinfo pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);
    int cancelTabReservation(String merchId, String tabId, String nativeId, StringBuffer rcdesc);
    int queryTab(String merchId, String tabId, String nativeId, toa_tabinfo tabInfo, StringBuffer rcdesc);
    int payTab(String merchId, String tabId, String nativeId, toa_paymentinfo pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc);
    int alertStaff(String merchantId, String tabId, String nativeId, boolean remove, String message, StringBuffer rcdesc);


    /**
     * These numbered variants take a raw ArrayList of payment objects instead of one
     * toa_paymentinfo, so the compiler does not check what class the elements are.
     * openTabReservation4 and payImmediate add a second list, otrCtx.
     */
    int openTabReservation3(String merchId, java.util.ArrayList pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);
    int payTab3(String merchId, String tabId, String nativeId, java.util.ArrayList pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc);

    int openTabReservation4(String merchId, java.util.ArrayList pmtInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);
    int payImmediate(String merchId, java.util.ArrayList pmtInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);

    /**
     * getSecret, setSecret, closeSecret and destroySecret address a secret by int handle, and the
     * enumeration callback's enumsecret receives one such handle per call.
     */
    int enumSecrets(toa_enumsecretcbk cbk);
    int getSecret(int hSecret, StringBuffer tag, StringBuffer desc, StringBuffer secret);
    int setSecret(int hSecret, String strDesc, String strSecret);
    int findSecret(String strTag);
    int createSecret(String strTag, String strDesc, String strSecret);
    int closeSecret(int hsecret);
    int destroySecret(int hSecret);
    int setPassphrase(byte[] pszPassphrase, int nIter);

    /**
     * installAlternateConfig takes the config as raw bytes. hasAlternateConfig reports whether one
     * is present, while useAlternateConfig and isAlternateConfigActive set and report whether it
     * is in use, which is a separate state.
     */
    int installAlternateConfig(byte[] pbyConfig);
    boolean hasAlternateConfig();
    int getAlternateConfigDescr(StringBuffer desc);
    int useAlternateConfig(boolean bUseIt);
    boolean isAlternateConfigActive();
    int removeAlternateConfig();

    /**
     * Config and Principal getters come in Location and url pairs for each of MRD, MIS and XPSUP,
     * plus a token getter and getPeerid, each filling the StringBuffer it is given.
     */
    int getConfigMRDLocation(StringBuffer loc);
    int getConfigMISLocation(StringBuffer loc);
    int getConfigXPSUPLocation(StringBuffer loc);
    int getConfigToken(StringBuffer token);
    int getPrincipalMRDLocation(StringBuffer loc);
    int getPrincipalMISLocation(StringBuffer loc);
    int getPrincipalXPSUPLocation(StringBuffer loc);

    int getConfigMRDurl(StringBuffer url);
    int getConfigMISurl(StringBuffer url);
    int getConfigXPSUPurl(StringBuffer url);
    int getPrincipalMRDurl(StringBuffer url);
    int getPrincipalMISurl(StringBuffer url);
    int getPrincipalXPSUPurl(StringBuffer url);
    int getPeerid(StringBuffer peerid);


}
