package com.soldanix.qeye;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * API 35's ActivityThread.performLaunchActivity (reached by LocalActivityManager.startActivity,
 * i.e. TabActivity/ActivityGroup children) asks this class whether the intent targets the SDK
 * sandbox. Under Robolectric that call dies (ActivityThread.mSystemContext is null, and
 * IPackageManager.getSdkSandboxPackageName is unsupported), so answer "no".
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Every intent counts as an ordinary activity launch, so sandbox activities are never
        // exercised under these tests.
        return false;
    }
}
