/*
 * Owns the secure-storage client and the passphrase that unlocks its CPS file, as a lazily created
 * process-wide instance. The passphrase comes from UserController. When none is stored, a random
 * hex one is generated and saved, then initApi opens the file, or creates it if opening fails and
 * no user passphrase is set. getIntegration hands out the client and rebuilds it after
 * forceCloseInstance, while the sandbox environment uses a separate client that needs no
 * passphrase. The instance also serves as the client's device-id and log callback.
 */
package com.elvitro.tabbedoutsdk.storage;

import android.content.Context;
import android.util.Log;

import com.elvitro.tabbedoutsdk.controller.SdkConfigController;
import com.elvitro.tabbedoutsdk.controller.UserController;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_api;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_clientapi;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_clientapi_sandbox;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_getdevidcbk;
import com.elvitro.tabbedoutsdk.toa_clientapi.toa_logsinkcbk;
import com.elvitro.tabbedoutsdk.util.BuildUtils;
import com.elvitro.tabbedoutsdk.util.DeviceUtils;
import com.elvitro.tabbedoutsdk.util.SdkLog;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class SecureIntegration implements toa_getdevidcbk, toa_logsinkcbk{

    /**
     * Created on the first sharedSecureIntegration call. forceCloseInstance only resets its
     * client, so the object lives for the process.
     */
    private static volatile SecureIntegration sInstance = null;

    private toa_api integration;
    private toa_api integrationSandbox;
    /**
     * shouldPromptUser reads this together with integration to decide whether a user passphrase is
     * needed.
     */
    private boolean initSuccess;

    private SecureIntegration() {
        String passphrase = getStoredPassphraseIfSet();
        if(passphrase == null){
            try {
                //generate random, and store
                passphrase = generateRandomPassphrase();
            } catch (NoSuchAlgorithmException e) {
                SdkLog.e(Log.getStackTraceString(e));

                initSuccess = false;
                return;
            }
            storeGeneratedPassphrase(passphrase);
        }

        initSuccess = initApi(passphrase);
    }

    public static SecureIntegration sharedSecureIntegration() {
        if (sInstance == null) {
            sInstance = new SecureIntegration();
        }
        return sInstance;
    }

    /**
     * Returns the client for the current environment, building it on first use.
     */
    public toa_api getIntegration() {
        toa_api retVal = null;

        switch (BuildUtils.getEnvironmentType()) {
            case SANDBOX:
                if(integrationSandbox == null){
                    buildTOAClientSandbox();
                }
                retVal = integrationSandbox;
                break;
            case DEV:
            case QA:
            default:
                // When a user passphrase is set, buildTOAClient builds nothing, so after
                // forceCloseInstance this branch returns null. The boolean it returns is not used.
                if(integration == null){
                    buildTOAClient();
                }
                retVal = integration;
                break;
        }
        return retVal;
    }

    private boolean buildTOAClient(){
        if(!isUserPassphraseSet()){
            String passphrase = getStoredPassphraseIfSet();
            if(passphrase == null){
                try {
                    //generate random, and store
                    passphrase = generateRandomPassphrase();
                }catch (NoSuchAlgorithmException e){
                    SdkLog.e(Log.getStackTraceString(e));

                    initSuccess = false;
                    return true;
                }
                storeGeneratedPassphrase(passphrase);
            }
            initSuccess = initApi(passphrase);

            // initApi has already assigned a new client before it can fail, so this drops the
            // client that did not open.
            if(!initSuccess){
                integration = null;
            }
            return false;
        }
        return false;
    }


    private boolean buildTOAClientSandbox(){
        integrationSandbox = new toa_clientapi_sandbox();
        return integrationSandbox != null;
    }

    public static boolean shouldPromptUser() {
        boolean shouldPromptUser = false;

        // True only when a user passphrase is expected and there is no open client, for example
        // before first use (sInstance is null) or after forceCloseInstance.
        if (isUserPassphraseSet()) {
            if (sInstance == null || sInstance.integration == null || !sInstance.initSuccess) {
                shouldPromptUser = true;
            }
        }

        return shouldPromptUser;
    }

    public static boolean isUserPassphraseSet() {
        String stored = UserController.getInstance().getPassphrase();
        // The stored passphrase doubles as a flag. PREFERENCES_USER_PW_ENABLED_STRING in place of
        // a real passphrase marks a user-supplied one; null or a generated value gives false.
        return stored != null && stored.equals(PreferenceKeys.PREFERENCES_USER_PW_ENABLED_STRING);
    }

    /**
     * Generates a random passphrase.
     *
     * @return newly generated random passphrase
     * @throws java.security.NoSuchAlgorithmException
     */

        public static String generateRandomPassphrase() throws NoSuchAlgorithmException {
        // 64 random bytes become 128 lowercase hex characters. %02x formats the boxed byte as
        // unsigned, so -1 gives "ff" and 10 gives "0a". getInstance throws
        // NoSuchAlgorithmException when SHA1PRNG is unavailable.
        int byteLength = 64;

        StringBuilder sb = new StringBuilder();
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        sr.setSeed(sr.generateSeed(byteLength));

        byte bytes[] = new byte[byteLength];
        sr.nextBytes(bytes);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    public static void forceCloseInstance() {
        if (sInstance != null) {
            // Only the main client is released. integrationSandbox and the instance itself stay,
            // so the next getIntegration call goes through buildTOAClient again.
            if (sInstance.integration != null) {
                sInstance.integration.uninitApi();
            }
            sInstance.integration = null;
            sInstance.initSuccess = false;
        }
    }

    public static void forceCloseInstanceAndRemoveCPSFile() {
        forceCloseInstance();
        //remove CPS file
        File cpsFile = new File(getCPSFilename());

        // Clearing the stored passphrase makes the next build generate a new one; opening then
        // fails and a fresh file is created.
        cpsFile.delete();
        storeGeneratedPassphrase(null);
    }

    private static String getStoredPassphraseIfSet() {
        return UserController.getInstance().getPassphrase();
    }

    private static void storeGeneratedPassphrase(String passphrase) {
        UserController.getInstance().setPassphrase(passphrase);
    }

    //HELPERS
    private static String getCPSFilename() {
        // initApi and forceCloseInstanceAndRemoveCPSFile both build the path here, so they name
        // the same file.
        File cpsDir = SdkConfigController.getInstance().getAppContext().getDir("cps", Context.MODE_PRIVATE);
        return cpsDir.getAbsolutePath() + "cps.dat";
    }

    private boolean initApi(String passphrase) {
        boolean retVal = true;

        if (integration != null) {
            integration.uninitApi();
        }

        switch (BuildUtils.getEnvironmentType()) {
            case SANDBOX:
                integration = new toa_clientapi_sandbox();
                break;
            case DEV:
                integration = new toa_clientapi(getCPSFilename(), "dev.server.example", 0);
                break;
            case QA:
                integration = new toa_clientapi(getCPSFilename(), "qa.server.example", 5678);
                break;
            default:
                integration = new toa_clientapi(getCPSFilename(), "", 0);
                break;
        }

        integration.bindDevIdCbk(this);
        integration.bindLogSinkCbk(this);
        integration.setLogLevel(5);
        integration.setLogLevel(4);

        // Uses the platform default charset. Generated passphrases are ASCII hex, so their bytes
        // do not depend on it.
        byte[] pbyPassphrase = passphrase.getBytes();

        // initialize the CPS (mode 1: open existing)
        int returnCode = integration.initApi(pbyPassphrase, 5000, 1);
        if (returnCode != 0) { // failed
            SdkLog.i("client api open existing failed code " + returnCode);
            // A user-supplied passphrase that cannot open the file returns false here, without the
            // create step below.
            if (isUserPassphraseSet()) {
                SdkLog.i("user passphrase entry failed");
                initSuccess = false;
                return false;
            }

            //create new CPS file (mode 2)
            int returnCode1 = integration.initApi(pbyPassphrase, 5000, 2);
            // The create result is only logged, and the method goes on to report success either
            // way.
            SdkLog.i("Created new CPS file, code " + returnCode1);
        }
        SdkLog.i("client api success");
        initSuccess = true;
        return retVal;
    }

    // toa_getdevidcbk abstract method
    @Override
    public int getdevid(byte[] abyDevId) {

        // Writes the bytes of "android-" plus the device id into the caller's buffer and returns
        // their count; for example, id "abc" writes 11 bytes. A shorter buffer makes arraycopy
        // throw IndexOutOfBoundsException.
        Context context = SdkConfigController.getInstance().getAppContext();
        String strDevId = "android-" + DeviceUtils.getDeviceId(context);

        byte[] devId = strDevId.getBytes();
        System.arraycopy(devId, 0, abyDevId, 0, devId.length);
        return devId.length;
    }

    // toa_logsinkcbk abstract method
    @Override
    public void log(int nLevel, String strText) {
        // format and log the message
        SdkLog.i((String.format(Locale.US, "L%d:%s", nLevel, strText)));
    }

}
