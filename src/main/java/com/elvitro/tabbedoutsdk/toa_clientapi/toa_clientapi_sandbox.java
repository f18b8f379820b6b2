/*
 * Implements toa_api entirely inside the process, with no effects. Every int method returns 0,
 * getApiTimeout returns 0, both boolean queries return false, and the void methods do nothing. No
 * argument is read or written, so StringBuffer out-parameters, the toa_tabinfo given to queryTab
 * and the callback given to enumSecrets all come back untouched. This class has no static
 * initializer and no native methods, so using it loads no native library.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

/* A sandbox version of the API (alternately called the "stub"), which doesn't really reach beyond the
boundaries of the process.  Allows you to test UI glue before anything is operational with callbacks */
public class toa_clientapi_sandbox implements toa_api
{
    /**
     * The callback is dropped, so nothing in this class ever asks it for a device id or sends it
     * log output.
     */
    public void bindDevIdCbk(toa_getdevidcbk devidcbk)
    {
    }
    public void bindLogSinkCbk(toa_logsinkcbk logcbk)
    {
    }

    /**
     * Returns 0, the value of toa_returncode.TOR_SUCCESS, for any password, iteration count or
     * method, including null, since none of them is read.
     */
    public int initApi(byte[] pszPassword, int nIter, int nMethod)
    {
        return 0;
    }
    public int uninitApi()
    {
        return 0;
    }

// -- API "plumbing" settings
    public void setApiTimeout(long lTO)
    {
    }
    public long getApiTimeout()
    {
        // Always 0, because setApiTimeout stores nothing, so a value set earlier is never read
        // back.
        return 0;
    }
    public void setLogLevel(int nLevel)
    {
    }

// -- API communication primitives
    public int pingInfrastructure(StringBuffer rcdesc)
    {
        // Pings report 0 whether or not any network or peer exists, and rcdesc is left as the
        // caller built it.
        return 0;
    }
    public int ping(String peerId, StringBuffer rcdesc)
    {
        return 0;
    }

// -- API dining primitives
    public int openTabReservation(String merchId, toa_paymentinfo pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc)
    {
        // tabId and nativeId stay as the caller built them, and the later tab calls accept
        // whatever strings they are given and also return 0, so a whole open, pay and cancel
        // sequence succeeds without any tab.
        return 0;
    }
    public int cancelTabReservation(String merchId, String tabId, String nativeId, StringBuffer rcdesc)
    {
        return 0;
    }
    public int queryTab(String merchId, String tabId, String nativeId, toa_tabinfo tabInfo, StringBuffer rcdesc)
    {
        // tabInfo is not modified, so any fields it held before the call remain.
        return 0;
    }
    public int payTab(String merchId, String tabId, String nativeId, toa_paymentinfo pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc)
    {
        return 0;
    }
    public int alertStaff(String merchantId, String tabId, String nativeId, boolean remove, String message, StringBuffer rcdesc)
    {
        return 0;
    }

// -- API dining primitives, variant
    public int openTabReservation3(String merchId, java.util.ArrayList pmtInfo, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc)
    {
        return 0;
    }

    public int payTab3(String merchId, String tabId, String nativeId, java.util.ArrayList pmtInfo, String totalBeforeTip, String paymentAmount, String additionalAmount, StringBuffer authCode, StringBuffer rcdesc)
    {
        return 0;
    }

// -- API dining primitives, variant 2
    public int openTabReservation4(String merchId, java.util.ArrayList pmtInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc)
    {
        return 0;
    }
    public int payImmediate(String merchId, java.util.ArrayList pmtInfo, java.util.ArrayList otrCtx, StringBuffer tabId, StringBuffer nativeId, StringBuffer rcdesc)
    {
        return 0;
    }

// -- API secret manager
    public int enumSecrets(toa_enumsecretcbk cbk)
    {
        // The callback is never invoked, so an enumeration sees zero secrets.
        return 0;
    }
    public int getSecret(int hSecret, StringBuffer tag, StringBuffer desc, StringBuffer secret)
    {
        return 0;
    }
    public int setSecret(int hSecret, String strDesc, String strSecret)
    {
        return 0;
    }
    public int findSecret(String strTag)
    {
        // Returns 0 for any tag, whether or not createSecret was called first, because nothing is
        // stored.
        return 0;
    }
    public int createSecret(String strTag, String strDesc, String strSecret)
    {
        return 0;
    }
    public int closeSecret(int hsecret)
    {
        return 0;
    }
    public int destroySecret(int hSecret)
    {
        return 0;
    }
    public int setPassphrase(byte[] pszPassphrase, int nIter)
    {
        return 0;
    }

// -- Alternate config installer
    public int installAlternateConfig(byte[] pszLocalFileName)
    {
        return 0;
    }
    public boolean hasAlternateConfig()
    {
        // Stays false even after installAlternateConfig has returned 0. isAlternateConfigActive
        // likewise stays false after useAlternateConfig(true).
        return false;
    }
    public int getAlternateConfigDescr(StringBuffer pszDescr)
    {
        return 0;
    }
    public int useAlternateConfig(boolean bUseIt)
    {
        return 0;
    }
    public boolean isAlternateConfigActive()
    {
        return false;
    }
    public int removeAlternateConfig()
    {
        return 0;
    }

// -- Config Peer, Principal API access
    public int getConfigMRDLocation(StringBuffer loc)
    {
        // Like every Location, url and token getter here, this returns 0 and leaves the buffer as
        // passed.
        return 0;
    }
    public int getConfigMISLocation(StringBuffer loc)
    {
        return 0;
    }
    public int getConfigXPSUPLocation(StringBuffer loc)
    {
        return 0;
    }
    public int getConfigToken(StringBuffer token)
    {
        return 0;
    }
    public int getPrincipalMRDLocation(StringBuffer loc)
    {
        return 0;
    }
    public int getPrincipalMISLocation(StringBuffer loc)
    {
        return 0;
    }
    public int getPrincipalXPSUPLocation(StringBuffer loc)
    {
        return 0;
    }
    public int getConfigMRDurl(StringBuffer loc)
    {
        return 0;
    }
    public int getConfigMISurl(StringBuffer loc)
    {
        return 0;
    }
    public int getConfigXPSUPurl(StringBuffer loc)
    {
        return 0;
    }
    public int getPrincipalMRDurl(StringBuffer loc)
    {
        return 0;
    }
    public int getPrincipalMISurl(StringBuffer loc)
    {
        return 0;
    }
    public int getPrincipalXPSUPurl(StringBuffer loc)
    {
        return 0;
    }

    public int getPeerid(StringBuffer loc)
    {
        return 0;
    }


}
