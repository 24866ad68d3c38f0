/*
 * Shadows registered through robolectric.properties. The empty ones declare no @Implementation
 * methods, so the real Android code of TabHost and TabSpec runs. ParentActivity, also applied to
 * ActivityGroup and TabActivity, answers getParent from the real mParent field when Robolectric's
 * shadow has none. NoSdkSandbox answers false for every activity launch.
 */
package com.fennevex.android.fennevex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup, named in robolectric.properties: these shadows replace Robolectric's own for
 * TabHost, its TabSpec, ActivityGroup and TabActivity, which only keep records, so that the real
 * TabHost and LocalActivityManager start each tab's activity as a device would.
 */
public class HostShadows {

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A child activity sees its TabActivity through the real mParent field. */
    @Implements(Activity.class)
    public static class ParentActivity extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            // Robolectric's own record comes first; mParent is read only when that record is null,
            // as for a child the real LocalActivityManager started.
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    /**
     * Subclasses of ParentActivity, so activity groups and tab activities get the same getParent.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ParentActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ParentActivity {
    }

    /** API 35 asks it of every activity launch; no activity here is a sandbox's. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so no launch here takes the sandbox path.
            return false;
        }
    }
}
