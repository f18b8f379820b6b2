/*
 * Runs a scripted end-to-end exercise of toa_clientapi from main. executeTests opens the API on a
 * fixed data file with a passphrase and rotates that passphrase. It then calls tab, payment,
 * secret, peer id and alternate-config operations in a fixed order, logging each return code and
 * description through SdkLog. The single _api field is the shared state: openAPIwithPassphrase
 * sets it, closeAPI clears it, and the finally block in executeTests makes closeAPI run on return
 * or exception. The class also implements the three callback interfaces the API is bound to, and
 * DumpTabInfoArray prints the items of each queried tab.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Passed as this to bindDevIdCbk, bindLogSinkCbk and enumSecrets, so the API can call getdevid,
 * log and enumsecret on this object.
 */
public class toa_unittest implements toa_enumsecretcbk, toa_getdevidcbk, toa_logsinkcbk
{

	/**
	 * Live API instance, or null when not open; every test step dereferences it, so it must be
	 * non-null between a successful openAPIwithPassphrase and closeAPI.
	 */
	toa_clientapi		_api;
	
	public toa_unittest()
	{
	}
	
	/**
	 * Builds a fresh API on the fixed data file, binds the callbacks and runs initApi with the
	 * given passphrase, iteration count and method, returning initApi's code unchanged. On any
	 * nonzero code the instance is uninitialized and _api reset to null, so callers must check the
	 * result before touching _api.
	 */
	public int openAPIwithPassphrase(byte [] abyPassphrase, int nIter, int nMethod)
	{
		_api = new toa_clientapi("c:\\cpsjnicli.dat", null,  0);
		
		// allow the api to make some calls
		_api.bindDevIdCbk(this);
		_api.bindLogSinkCbk(this);
		// Set before initApi so this level is already in effect while initializing.
		_api.setLogLevel(4);
		
		int nRet = _api.initApi(abyPassphrase, nIter, nMethod);
		
		if (0 != nRet)
		{
			_api.uninitApi();
			_api = null;
		}
		
		return nRet;
	}
	
	/**
	 * Can be called when already closed: the null check skips uninitApi and the field simply stays
	 * null.
	 */
	public void closeAPI()
	{
		if (null != _api)
			_api.uninitApi();
		
		_api = null;
	}
	
	/**
	 * Each step overwrites nRet, and the steps inside the main block don't check it, so every one
	 * runs and logs even after an earlier failure; only the open, the first query and the
	 * passphrase rotation gate that block.
	 */
	public void executeTests()
	{
		try
		{
			StringBuffer rcdesc = new StringBuffer();
			
			SdkLog.d("Opening existing or creating new for starters.");
			// A return of 9 ends the run at once, logged as a password failure; any other nonzero
			// code gets one retry with method 2 before giving up.
			int nRet = openAPIwithPassphrase("password".getBytes(), 5000, 1);
			if (9 == nRet)
			{
				SdkLog.d("password failed");
				return;
			}
			
			// rc=0 is success...
			if (0 != nRet)
				nRet = openAPIwithPassphrase("password".getBytes(), 5000, 2);
			// Both opens failed, so _api is already null and the closeAPI in the finally block
			// does nothing.
			if (0 != nRet)
				return;
			
			// Turns the alternate configuration off before any call, so the steps below start from
			// a known configuration state.
			_api.useAlternateConfig(false);
			
			String strMerchId = "M0004031c";
			
			// ##################################
			// ###   Doing gratutious QT
			// ##################################
			SdkLog.d("Doing gratutious QT to stimulate potential bugs:");

			toa_tabinfo tabInfo = new toa_tabinfo();
			
			// This code decides whether the passphrase rotation and the whole main block run: a
			// nonzero result skips both.
			nRet = _api.queryTab(strMerchId, "BSRN", "nativeblahblahblah", tabInfo, rcdesc);

			DumpTabInfoArray(tabInfo);

			System.out.println("rc = " + nRet + ", desc = " + rcdesc);
			
			// rcdesc is one buffer shared by every call; it is emptied after each log line so one
			// call's description is not printed with the next.
			rcdesc.setLength(0);
			
			// ##################################
			// ###   Doing gratutious secret save/load
			// ##################################
			SdkLog.d("Doing gratuitous secret creation:");
			if (0 == nRet)
			{
				SdkLog.d("Doing initial setPassphrase:");
				
				// Rotation check: change the passphrase, close, reopen under the new one, then set
				// it back, so that when each step succeeds the data file ends keyed to "password"
				// again and the next run's first open still matches.
				nRet = _api.setPassphrase("mamapajama".getBytes(), 5000 );
				
				SdkLog.d("rc = " + nRet);
				
				SdkLog.d("closing the API");
				closeAPI();
				
				if (null == _api)
					SdkLog.d("Lo!  the api is indeed closed");

				SdkLog.d("reopening under new passphrase");
				// If this reopen fails, _api becomes null and the nonzero nRet skips everything
				// below.
				nRet = openAPIwithPassphrase("mamapajama".getBytes(), 5000, 1);
				SdkLog.d("rc = " + nRet);
				
				SdkLog.d("setting passphrase back");
				if (0 == nRet)
					nRet = _api.setPassphrase("password".getBytes(), 5000);
			}
			
			// nRet is 0 here only when the first query and every rotation step returned 0.
			if (0 == nRet)
			{
				long lTO = _api.getApiTimeout();
				SdkLog.d("the api timeout value is:  " + lTO + " sec");
				
				// Writes back the value just read, so the setter is exercised while the timeout
				// stays as it was.
				_api.setApiTimeout(lTO);
			
				// ##################################
				// ###   Doing infrastructure Ping
				// ##################################
				{
					SdkLog.d("Doing Infrastructure Ping:");
					nRet = _api.pingInfrastructure(rcdesc);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}

				// ##################################
				// ###   Doing Ping
				// ##################################
				{
					SdkLog.d("Doing Ping:");
					nRet = _api.ping(strMerchId, rcdesc);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
		
				// ##################################
				// ###   Doing OTR
				// ##################################
				
				toa_paymentinfo pmtInfo = new toa_paymentinfo();
				
				// This one card record is reused by OTR and both PT calls, and, wrapped in
				// toa_popaymentinfo, by OTR4 and payImmediate, so editing it changes all of them.
				pmtInfo.setPAN("5454545454545454");		// mastercard test card
				pmtInfo.setExpMo("02");
				pmtInfo.setExpYe("2014");
				pmtInfo._pszCVV2 = "123";
				pmtInfo._pszTr1 = "";
				pmtInfo._pszTr2 = "";
				pmtInfo.setEmbossedName("Mama Pajama");
				pmtInfo._pszAddress = "123 Sesame St";
				pmtInfo.setZip("98765");
				pmtInfo._pszEmail = "someone@mail.example";
				pmtInfo._pszPhone = "123.456.789";
				pmtInfo.setAddAmount("5.00");
					
				{
					SdkLog.d("Doing OTR:");

					// Output buffers filled by openTabReservation; they are only logged, and later
					// steps use fixed ids instead.
					StringBuffer tabId = new StringBuffer();
					StringBuffer nativeId = new StringBuffer();
					
					nRet = _api.openTabReservation(strMerchId, pmtInfo, tabId, nativeId, rcdesc);
					
					SdkLog.d("tabId = " + tabId + ", nativeId = " + nativeId);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				
				// ##################################
				// ###   Doing CTR
				// ##################################
				
				{
					SdkLog.d("Doing CTR:");

					// Uses the fixed ids, not the ones returned by the reservation above.
					nRet = _api.cancelTabReservation(strMerchId, "BSRN", "nativeblahblahblah", rcdesc);
					
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing QT
				// ##################################
				
				{
					SdkLog.d("Doing QT:");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					nRet = _api.queryTab(strMerchId, "BSRN", "nativeblahblahblah", tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}

				// ##################################
				// ###   Doing QT (failure - unknown tab)
				// ##################################
				
				{
					SdkLog.d("Doing QT (fail unktab):");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					nRet = _api.queryTab(strMerchId, "NADA", "", tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing QT (failure - tab in reservation)
				// ##################################
				
				{
					SdkLog.d("Doing QT (fail otr):");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					nRet = _api.queryTab(strMerchId, "RESV", "", tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing QT (failure - peer busy)
				// ##################################
				
				{
					SdkLog.d("Doing QT (fail busy):");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					nRet = _api.queryTab(strMerchId, "BUSY", "", tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing QT (failure - unknown peer)
				// ##################################
				
				{
					SdkLog.d("Doing QT (fail unkpeer):");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					// Unlike the other queries this one changes the first argument, the merchant
					// id.
					nRet = _api.queryTab("lalala", "162VM", "", tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}

				// ##################################
				// ###   Doing QT (failure - parameter error)
				// ##################################
				
				{
					SdkLog.d("Doing QT (parm error):");

					toa_tabinfo tabInfo2 = new toa_tabinfo();
					
					// All three id arguments are null, while tabInfo2 and rcdesc stay non-null so
					// DumpTabInfoArray and the log line can still read them.
					nRet = _api.queryTab(null, null, null, tabInfo2, rcdesc);

					DumpTabInfoArray(tabInfo2);

					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing PT
				// ##################################
				
				{
					SdkLog.d("Doing PT:");
					
					StringBuffer authCode = new StringBuffer();
					
					nRet = _api.payTab(strMerchId, "BSRN", "nativeblahblahblah", pmtInfo, "10.00", "10.00", "1.00", authCode, rcdesc);
				
					SdkLog.d("authCode = " + authCode);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing Partial PT
				// ##################################
				
				{
					SdkLog.d("Doing PT (partial):");
					
					StringBuffer authCode = new StringBuffer();
					
					// Differs from the previous call only in the second amount, 5.00 instead of
					// 10.00.
					nRet = _api.payTab(strMerchId, "BSRN", "nativeblahblahblah", pmtInfo, "10.00", "5.00", "1.00", authCode, rcdesc);
				
					SdkLog.d("authCode = " + authCode);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing AS
				// ##################################
				
				{
					SdkLog.d("Doing AS:");
					nRet = _api.alertStaff(strMerchId, "BSRN", "nativeblahblahblah", false, "need tasty beers", rcdesc);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				{
					SdkLog.d("Doing OTR3:");

					StringBuffer tabId = new StringBuffer();
					StringBuffer nativeId = new StringBuffer();
					// Raw ArrayList of payment media; here it holds one toa_popaypal that carries
					// only a TOXid.
					ArrayList alPmtMedia = new ArrayList();
					
					toa_popaypal popp = new toa_popaypal();
					popp.setTOXid("toxidavenger");
					alPmtMedia.add(popp);
					
					nRet = _api.openTabReservation3(strMerchId, alPmtMedia, tabId, nativeId, rcdesc);
					
					SdkLog.d("tabId = " + tabId + ", nativeId = " + nativeId);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing PT3 (full payment)
				// ##################################
				
				{
					SdkLog.d("Doing PT3:");
					
					StringBuffer authCode = new StringBuffer();
					ArrayList alPmtMedia = new ArrayList();
					
					toa_popaypal popp = new toa_popaypal();
					popp.setTOXid("toxidavenger");
					alPmtMedia.add(popp);

					nRet = _api.payTab3(strMerchId, "BSRN", "nativeblahblahblah", alPmtMedia, "10.00", "10.00", "1.00", authCode, rcdesc);
				
					SdkLog.d("authCode = " + authCode);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing OTR4
				// ##################################
				
				{
					SdkLog.d("Doing OTR4:");

					StringBuffer tabId = new StringBuffer();
					StringBuffer nativeId = new StringBuffer();
					ArrayList alPmtMedia = new ArrayList();
					
					toa_popaymentinfo popmtinfo = new toa_popaymentinfo();
					popmtinfo.setPmtInfo(pmtInfo);
					alPmtMedia.add(popmtinfo);
					
					// Passed empty, so openTabReservation4 receives no context entries.
					ArrayList alOtrCtx = new ArrayList();
					
					nRet = _api.openTabReservation4(strMerchId, alPmtMedia, alOtrCtx, tabId, nativeId, rcdesc);
					
					SdkLog.d("tabId = " + tabId + ", nativeId = " + nativeId);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// ##################################
				// ###   Doing payImmediate
				// ##################################
				
				{
					SdkLog.d("Doing PT3:");
					
					StringBuffer tabId = new StringBuffer();
					StringBuffer nativeId = new StringBuffer();
					ArrayList alPmtMedia = new ArrayList();
					
					toa_popaymentinfo popmtinfo = new toa_popaymentinfo();
					popmtinfo.setPmtInfo(pmtInfo);
					alPmtMedia.add(popmtinfo);
					
					ArrayList alOtrCtx = new ArrayList();

					nRet = _api.payImmediate(strMerchId, alPmtMedia, alOtrCtx, tabId, nativeId, rcdesc);
				
					SdkLog.d("tabId = " + tabId + ", nativeId = " + nativeId);
					SdkLog.d("rc = " + nRet + ", desc = " + rcdesc);
					rcdesc.setLength(0);
				}
				
				// doing generic test of secrets
				SdkLog.d("listing existing secrets:");
				// enumSecrets calls back enumsecret on this object, which logs each handle it is
				// given.
				_api.enumSecrets(this);
				
				System.out.println("creating a secret:");
				_api.createSecret("mysecret", "it's my secret", "Midas has donkey ears");

				SdkLog.d("finding a secret:");

				// This int handle drives getSecret, setSecret, destroySecret and closeSecret; none
				// of their return codes stop the sequence.
				int hSecret = _api.findSecret("mysecret");
				
				SdkLog.d("retrieving a prexisting secret value:");
				
				StringBuffer sbTag = new StringBuffer();
				StringBuffer sbDesc = new StringBuffer();
				StringBuffer sbVal = new StringBuffer();
				
				// The three buffers are outputs, filled with the tag, description and value of the
				// secret.
				nRet = _api.getSecret(hSecret, sbTag, sbDesc, sbVal);
				
				SdkLog.d("tag:  " + sbTag + ", desc: " + sbDesc + ", val: " + sbVal);
				SdkLog.d("rc = " + nRet);

				SdkLog.d("setting a prexisting secret value:");
				
				String strDesc = "newdesc";
				String strVal = "lalalililulu";
				
				nRet = _api.setSecret(hSecret, strDesc, strVal);

				SdkLog.d("rc = " + nRet);
				SdkLog.d("destroying the secret");
				
				// destroySecret runs before closeSecret, so the handle is closed last, after the
				// secret it refers to was destroyed.
				_api.destroySecret(hSecret);

				SdkLog.d("closing the handle to the secret");
				
				_api.closeSecret(hSecret);

				// doing peerid testing
				
				SdkLog.d("=========================================");
				SdkLog.d("Getting our own peerid");
				StringBuffer peerid = new StringBuffer();
				_api.getPeerid(peerid);

				SdkLog.d("our perid = " + peerid);
				
				// and now testing the alternate configurations
				SdkLog.d("=========================================");
				SdkLog.d("Doing Alt Config Tests");
				
	            // Any failure opening or reading the file is caught here, prints one line to
	            // stderr, and the alternate-config checks below still run.
	            try
	            {
	                File f = new File("c:\\dev_bundle_prod.p7b");
	                FileInputStream fis = new FileInputStream(f);
	                try
	                {
	                    // The file length is cast to int to size one buffer for the whole file.
	                    int nLen = (int)f.length();
	                    byte [] abyConfig = new byte [nLen];
	                    fis.read(abyConfig, 0, nLen);
	                }
	                finally
	                {
	                    // Closed in finally so the stream is released even when read throws.
	                    fis.close();
	                }
	             }
	            catch(Exception ex)
	            {
	            	System.err.println("File input error");
	            }
				
				// The conditionals build, for example, "going in, we have an alt config and it is
				// active", or "going in, we don't have an alt config" when there is none.
				SdkLog.d("going in, we " + (_api.hasAlternateConfig()?"":"don't ") + "have an alt config" + (_api.hasAlternateConfig()?(_api.isAlternateConfigActive()?" and it is active":" and it is inactive"):""));

				if (true == _api.hasAlternateConfig())
				{
					// Captured before the toggle below, so the summary line reports the active
					// state as it was going in.
					boolean bIsActive = _api.isAlternateConfigActive();
					StringBuffer sbDesc2 = new StringBuffer(); _api.getAlternateConfigDescr(sbDesc2);
					StringBuffer sbMRDLoc = new StringBuffer(); _api.getConfigMRDLocation(sbMRDLoc);
					StringBuffer sbMISLoc = new StringBuffer(); _api.getConfigMISLocation(sbMISLoc);
					StringBuffer sbXPSUPLoc = new StringBuffer(); _api.getConfigXPSUPLocation(sbXPSUPLoc);
					StringBuffer sbToken = new StringBuffer(); _api.getConfigToken(sbToken);
					StringBuffer sbPriMRDLoc = new StringBuffer(); _api.getPrincipalMRDLocation(sbPriMRDLoc);
					StringBuffer sbPriMISLoc = new StringBuffer(); _api.getPrincipalMISLocation(sbPriMISLoc);
					StringBuffer sbPriXPSUPLoc = new StringBuffer(); _api.getPrincipalXPSUPLocation(sbPriXPSUPLoc);
					
					// attempt to toggle
					_api.useAlternateConfig(!_api.isAlternateConfigActive());
					
					// These URL getters run after the toggle attempt, whereas the location getters
					// above ran before it, so each pair in the log line comes from either side of
					// that call.
					StringBuffer sbMRDurl = new StringBuffer(); _api.getConfigMRDurl(sbMRDurl);
					StringBuffer sbMISurl = new StringBuffer(); _api.getConfigMISurl(sbMISurl);
					StringBuffer sbXPSUPurl = new StringBuffer(); _api.getConfigXPSUPurl(sbXPSUPurl);
					StringBuffer sbPriMRDurl = new StringBuffer(); _api.getPrincipalMRDurl(sbPriMRDurl);
					StringBuffer sbPriMISurl = new StringBuffer(); _api.getPrincipalMISurl(sbPriMISurl);
					StringBuffer sbPriXPSUPurl = new StringBuffer(); _api.getPrincipalXPSUPurl(sbPriXPSUPurl);
					
					SdkLog.d("AltConfig: isActive: " + bIsActive + ", desc: '" + sbDesc2 + "', mrdloc: '" + sbMRDLoc + "' '" + sbMRDurl + "', misloc: '" + sbMISLoc + "' '" + sbMISurl + "', xpsuploc: '" + sbXPSUPLoc + "' '" + sbXPSUPurl + "', token: '" + sbToken + "', PriMRDLoc: '" + sbPriMRDLoc + "' '" + sbPriMRDurl + "', PriMISLoc: '" + sbPriMISLoc + "' '" + sbPriMISurl + "', PriXPSUPLoc: '" + sbPriXPSUPLoc + "' '" + sbPriXPSUPurl + "'");
				}
				else
					SdkLog.d("does not have alt config");
			}
			
		}
		finally
		{
			// Runs on early return and on exceptions, so the API is uninitialized however the
			// sequence ends; closeAPI tolerates a null _api.
			closeAPI();
		}
	}
	
	/**
	 * One instance runs the whole sequence; no arguments are read.
	 */
	public static void main(String [] args)
	{
		toa_unittest thisApp = new toa_unittest();
		
		thisApp.executeTests();
	}
	
	// callback methods
	public boolean enumsecret(int hsecret)
	{
		// Called with each secret handle during enumSecrets; it returns true on every call.
		SdkLog.d("a secret:  " + hsecret);
		
		return true;
	}
	
	/**
	 * Fills the caller's buffer with up to 16 bytes of 'D' and returns how many were written: a
	 * 32-byte buffer gets 16 and returns 16, an 8-byte buffer gets 8 and returns 8, an empty one
	 * returns 0. Bytes past the count are left untouched.
	 */
	public int getdevid(byte [] abyDevId)
	{
		SdkLog.d("called upon to fetch the devid");
		
		// put something in there...
		int nRealLen = 16;
		
		if (nRealLen > abyDevId.length)
			nRealLen = abyDevId.length;
		
		for (int i = 0; i < nRealLen; i++)
			abyDevId[i] = 'D';
		
		return nRealLen;
	}
	
	/**
	 * Receives the API's log messages, enabled at level 4 in openAPIwithPassphrase, and forwards
	 * level and text to SdkLog.d.
	 */
	public void log(int nLevel, String strText)
	{
		SdkLog.d("LogMsg:  " + nLevel + ", " + strText);
	}
	
	/**
	 * Logs the item count, then one line per item selected by getType: codes 1 to 14 are each cast
	 * to one item class, so a code paired with any other class would throw ClassCastException. An
	 * empty item list logs only the count line.
	 */
	static void DumpTabInfoArray(toa_tabinfo tabInfo)
	{
		// getItems() is read once here for the count and again for every item, so the loop assumes
		// the list keeps its length between those reads.
		int nCount = tabInfo.getItems().size();
		
		SdkLog.d("Tab info has " + nCount + " items:");
		
		for (int nIdx = 0; nIdx < nCount; nIdx++)
		{
			toa_tibase bti = tabInfo.getItems().get(nIdx);
			
			switch (bti.getType())
			{
			case 1:
			{
				toa_tilineitem pti = (toa_tilineitem)bti;
				
				SdkLog.d("(item) " + pti.getQty() + " [" + pti.getSKU() + "] " + pti.getDescr() + " $" + pti.getPrice() + " cc" + pti.getExtra());
			}
			break;
			
			case 2:
			{
				toa_tisubtotal pti = (toa_tisubtotal)bti;
				
				SdkLog.d("(subtotal) '" + pti.getDescr() + "' $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 3:
			{
				toa_titax pti = (toa_titax)bti;
				
				SdkLog.d("(tax) '" + pti.getDescr() + "' $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;

			case 4:
			{
				toa_tigratuity pti = (toa_tigratuity)bti;
				
				SdkLog.d("(gratuity) '" + pti.getDescr() + "' $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 5:
			{
				toa_titotal pti = (toa_titotal)bti;
				
				SdkLog.d("(total) '" + pti.getDescr() + "' $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 6:
			{
				toa_tistatus pti = (toa_tistatus)bti;
				
				SdkLog.d("(status) " + pti.getStatus() + " " + pti.getMsg());
			}
			break;
			
			case 7:
			{
				toa_tidiscount pti = (toa_tidiscount)bti;

				SdkLog.d("(discount) " + pti.getDescr() + " $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 8:
			{
				toa_timintipinfo pti = (toa_timintipinfo)bti;

				// Tip info logs minimum, default, maximum, basis, the monetary flag and the
				// increment rather than a single value.
				SdkLog.d("(tipinfo) min " + pti.getMinimum() + ", def " + pti.getDefault() + ", max " + pti.getMaximum() + ", basis " + pti.getBasis() + ", mon? " + pti.isMonetary() + ", incr " + pti.getIncrement() + ", cc" + pti.getExtra());
			}
			break;
			
			case 9:
			{
				toa_titofee pti = (toa_titofee)bti;

				SdkLog.d("(TO fee) " + pti.getDescr() + " $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 10:
			{
				toa_tinativeid pti = (toa_tinativeid)bti;

				SdkLog.d("(native id) " + pti.getValue());
			}
			break;
			
			case 11:
			{
				toa_tiparpmt pti = (toa_tiparpmt)bti;
				
				SdkLog.d("(parpmt) " + pti.getDescr() + " $" + pti.getValue() + " cc" + pti.getExtra());
			}
			break;
			
			case 12:
			{
				toa_ticheckno pti = (toa_ticheckno)bti;
				
				SdkLog.d("(checkno) '" + pti.getCheckNo() + "'");
			}
			break;

			case 13:
			{
				toa_tigeneric pti = (toa_tigeneric)bti;
				
				SdkLog.d("(generic) '" + pti.getText() + "'");
			}
			break;
			
			case 14:
			{
				toa_timeta pti = (toa_timeta)bti;

				SdkLog.d("(meta) " + pti.getP1() + " " + pti.getP2() + " '" + pti.getText() + "'");
			}
			break;
			
			// Any code outside 1 to 14 is logged and skipped, and the loop continues with the next
			// item.
			default:
				SdkLog.d("Unknown tab item type " + bti.getType());
				
				break;
			}
		}
	}
}
