/*
 * Collects int status codes as constants, with TOR_SUCCESS = 0 and the other names describing
 * failures. Numerically they form bands: 0 to 16 general, 100 to 114 tab and payment, 10000 to
 * 10007 internal, 1000 to 1999 bounded by TOR_APPLICATION_BEGIN and TOR_APPLICATION_END, 2001 and
 * 2002, and 20000 and 20001. No two constants share a value.
 */
package com.elvitro.tabbedoutsdk.toa_clientapi;

/**
 * Holds only constants, with no instances or methods. Each value is a compile-time int constant,
 * so it can serve directly as a case label in a switch over a returned code.
 */
public class toa_returncode
{
    /**
     * Declaration order does not follow value: 500 and 501 are listed after TOR_APPLICATION_BEGIN
     * yet fall outside the 1000 to 1999 band, and 1900 comes after 1999. A test of 1000 <= code <=
     * 1999 accepts 1502 and 1504 but rejects 501, so use the numbers, not the grouping comments,
     * for any range check.
     */
    public static final int
            TOR_SUCCESS			= 0,
            TOR_GENERIC			= 1,
            TOR_TIMEOUT			= 2,
            TOR_IMPROPERSTATE		= 3,
            TOR_CANTRESOLVEHOST		= 4,
            TOR_UNSUPPORTED			= 5,
            TOR_FILENOTFOUND		= 6,
            TOR_FILEEXISTS			= 7,
            TOR_NOPASSPHRASE		= 8,
            TOR_PASSPHRASEFAIL		= 9,
            TOR_NOPERSISTENTSTATE		= 10,
            TOR_ALREADYRUNNING		= 11,
            TOR_FORMATBAD			= 12,
            TOR_CANTCONNECT 		= 13,
            TOR_UNTRUSTEDPEER		= 14,
            TOR_INTERRUPTED			= 15,
            TOR_ENROLLMENTREJECTED		= 16,


            TOR_UNKPEER			= 100,
            TOR_UNKTAB			= 101,
            TOR_PMTREFUSED			= 102,
            TOR_PMTBUSY			= 103,
            TOR_TOTAL_MISMATCH		= 104,
            TOR_TABOPEN			= 105,
            TOR_TABCLOSED			= 106,
            TOR_OTR				= 107,
            TOR_INVALIDCCTYPE		= 108,
            TOR_INVALIDCCNUMBER		= 109,
            TOR_INVALIDCCEXP		= 110,
            TOR_INVALIDCCNAME		= 111,
            TOR_TABLINKED			= 112,
            TOR_PMTAMTBAD			= 113,
            TOR_PMTPOLICY			= 114,

            TOR_CANTPREPARE			= 10000,
            TOR_CANTWRITE			= 10001,
            TOR_CRYPTO			= 10002,
            TOR_INTEGRITY			= 10003,
            TOR_INTERNAL			= 10004,
            TOR_SIGVERIFYFAIL		= 10005,
            TOR_PARSE			= 10006,
            TOR_NOALTCONFIG			= 10007,


            // *** Application tor codes start

            TOR_APPLICATION_BEGIN                                      = 1000,


            TOR_PAYPAL_PAYTAB_FAILURE                                  = 1001,

            TOR_UNHANDLED_METHOD                                       = 500,

            TOR_UNAUTHENTICATED_MODULE                                 = 501,


            // User errors
            TOR_APPLICATION_PASSPHRASE_REQUIRED                        = 1100,
            TOR_APPLICATION_PASSPHRASE_FAIL                            = 1101,
            TOR_APPLICATION_OUTDATED                                   = 1102,
            TOR_APPLICATION_AUTHENTICATION_MISSING                     = 1502,
            // End of User errors block


            // All connection errors occur within this block
            TOR_APPLICATION_CONNECTION_UNAVAILABLE                     = 1201,
            TOR_APPLICATION_REQUEST_FAILURE                            = 1202,
            TOR_APPLICATION_REQUEST_UNAUTHORIZED                       = 1203,
            // End of connection errors block



            // All gateway loading errors occur within this block
            TOR_APPLICATION_GW_LOAD_FULL_WALLET                        = 1301, // Error from gateway loading full wallet part
            // End of wallet loading errors block



            TOR_APPLICATION_OTHER_FAILURE                              = 1501, // Other forms of failure
            TOR_APPLICATION_END                                        = 1999,

            TOR_INTERNAL_EXCEPTION_GENERATED                           = 1900,
            // *** Application tor codes end

            // *** User error codes start
            TOR_CARD_INVALID_ZIP_MESSAGE					  		   = 2001,
            TOR_CARD_REQUIRED_VERIFICATION                             = 2002,
            // *** User error codes end



            TOR_USER_ACCOUNT_EXISTS									   = 1503,
            TOR_APPLICATION_UNKNOWN_ACCOUNT							   = 1504,

            TOR_USER_RECOVERABLE_ERROR_NO_MESSAGE                      = 20001,
            TOR_GENERATED_SSL_ERROR                                    = 20000;

}
