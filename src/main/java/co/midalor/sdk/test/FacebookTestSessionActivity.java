package co.midalor.sdk.test;

import android.app.Activity;

/**
 * @exclude
 * Named only as the owner of FacebookInitCallback; nothing starts it.
 */
public class FacebookTestSessionActivity extends Activity {
}
