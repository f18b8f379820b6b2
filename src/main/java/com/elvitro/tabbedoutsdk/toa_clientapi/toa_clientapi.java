/*
 * Binds toa_api to the native toa_clientapi library through JNI. When the class is initialized, it
 * loads the library and runs a one-time native setup. Every interface method except the two
 * callback binders is declared native, so that work happens outside Java. An instance holds the
 * CPS file name, host name and port it was built with, a peer value starting at 0, and whichever
 * callbacks were bound. Session, timeout, log-level, ping, tab and payment methods are
 * synchronized on the instance, so those calls run one at a time per object; the secret,
 * passphrase, alternate-config and endpoint getters are not synchronized.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

/* The binding of the API; loads the native library, binds the cached stuff.  This is
a real binding, not a stub. Declare all the API entry points as native, and map the
interface to that */
public class toa_clientapi implements toa_api
{
    /**
     * Runs once, at class initialization. The library must load before setupCachedCrap, because
     * calling a native method whose library is not loaded throws UnsatisfiedLinkError. If loading
     * fails, that error ends class initialization, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    static
    {
        System.loadLibrary("toa_clientapi");
        setupCachedCrap();
    }

    /**
     * Connection settings passed to the constructor; no Java method in this class changes them
     * afterwards.
     */
    private String		_strCPSFileName;
    private String		_strHostName;
    private int			_nPortNo;
    /**
     * Starts at 0 in the constructor; no Java method here assigns it again.
     */
    private long		_peer;
    private toa_getdevidcbk	_devidcbk;
    private toa_logsinkcbk	_logcbk;

    public toa_clientapi(String strCPSFileName, String strHostName, int nPortNo)
    {
        _strCPSFileName = strCPSFileName;
        _strHostName = strHostName;
        _nPortNo = nPortNo;
        _peer = 0;
    }

    /**
     * Stores the reference as given, replacing any earlier callback, and stores null the same way.
     * This method is not synchronized, unlike initApi.
     */
    public void bindDevIdCbk(toa_getdevidcbk devidcbk)
    {
        _devidcbk = devidcbk;
    }
    public void bindLogSinkCbk(toa_logsinkcbk logcbk)
    {
        _logcbk = logcbk;
    }

    /**
     * A static synchronized method locks the class object, not an instance, so it does not contend
     * with the instance-synchronized methods below.
     */
    static synchronized native void setupCachedCrap();

    /**
     * Synchronized like uninitApi and the tab calls, so on one instance initApi cannot overlap any
     * of them.
     */
    synchronized native public int initApi(byte[] pszPassword, int nIter, int nMethod);

    /**
     * Not synchronized, so this and the secret, alternate-config and endpoint calls can run on
     * another thread while a synchronized call holds the instance lock.
     */
    native public int setPassphrase(byte[] pszPassphrase, int nIter);

    native public int installAlternateConfig (byte[] pbyConfig);

    native public boolean hasAlternateConfig  ();

    native public int getAlternateConfigDescr (StringBuffer pszDescr);

    native public int useAlternateConfig(boolean bUseIt);

    native public boolean isAlternateConfigActive ();

    native public int removeAlternateConfig ();

    synchronized native public int uninitApi();

    synchronized native public void setApiTimeout(long lTO);

    synchronized native public long getApiTimeout();

    synchronized native public void setLogLevel(int nLevel);

    synchronized native public int pingInfrastructure(StringBuffer rcdesc);

    synchronized native public int ping(String peerId, StringBuffer rcdesc);

    synchronized native public int openTabReservation(String merchId, toa_paymentinfo pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);

    synchronized native public int cancelTabReservation(String merchId, String tabId, String nativeId, StringBuffer rcdesc);

    synchronized native public int queryTab(String merchId, String tabId, String nativeId, toa_tabinfo tabInfo, StringBuffer rcdesc);

    synchronized native public int payTab(String merchId, String tabId, String nativeId, toa_paymentinfo pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc);

    synchronized native public int alertStaff(String merchantId, String tabId, String nativeId, boolean remove, String message, StringBuffer rcdesc);

    synchronized native public int openTabReservation3(String merchId, java.util.ArrayList pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);

    synchronized native public int payTab3(String merchId, String tabId, String nativeId, java.util.ArrayList pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc);

    synchronized native public int openTabReservation4(String merchId, java.util.ArrayList pmtInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);

    /**
     * The parameter name differs from toa_api's pmtInfo. Java matches overrides by parameter types
     * only, so this still implements the interface method.
     */
    synchronized native public int payImmediate(String merchId, java.util.ArrayList pboOrderInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc);

    /**
     * Passes the callback object into native code; like the other secret calls, this one does not
     * take the instance lock.
     */
    native public int enumSecrets(toa_enumsecretcbk cbk);

    native public int getSecret(
            int hsecret,
            StringBuffer tag,
            StringBuffer desc,
            StringBuffer secret);

    native public int setSecret(
            int hsecret,
            String desc,
            String secret);

    native public int findSecret(String tag);

    native public int createSecret(
            String tag,
            String desc,
            String secret);

    native public int closeSecret(int hsecret);

    native public int destroySecret(int hsecret);

    native public int getConfigMRDurl(
            StringBuffer url);

    native public int getConfigMISurl(
            StringBuffer url);

    native public int getConfigXPSUPurl(
            StringBuffer url);

    native public int getPrincipalMRDurl(
            StringBuffer url);

    native public int getPrincipalMISurl(
            StringBuffer url);

    native public int getPrincipalXPSUPurl(
            StringBuffer url);
    native public int getPeerid(
            StringBuffer peerid);


    native public int getConfigMRDLocation(
            StringBuffer loc);
    native public int getConfigMISLocation(
            StringBuffer loc);
    native public int getConfigXPSUPLocation(
            StringBuffer loc);
    native public int getConfigToken(
            StringBuffer token);
    native public int getPrincipalMRDLocation(
            StringBuffer loc);
    native public int getPrincipalMISLocation(
            StringBuffer loc);
    native public int getPrincipalXPSUPLocation(
            StringBuffer loc);

}
