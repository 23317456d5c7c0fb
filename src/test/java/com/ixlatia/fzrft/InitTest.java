/*
 * Checks SDK init in three cases: a cached router config used when the gateway cannot be reached,
 * no advertising id service, and a game whose settings lack a required value. The first two start
 * the game through GameHost.open and so rely on its clearing of SDK statics. The third calls
 * UJoySDK.initSdk directly, with an activity whose application context reports another package
 * name.
 */
package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import org.robolectric.RuntimeEnvironment;

import com.sylavik.games.sdk.UJoySDK;
import com.sylavik.games.sdk.UjoyInitCallback;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initUsesTheCachedConfigWhenTheGatewayIsDown() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(context, PayConstants.KEY_ROUTER,
                "{\"domain\":\"http://127.0.0.1:1\",\"apiVersion\":\"v9\",\"MAINTENANCE_STATUS\":1,"
                        + "\"MAINTENANCE_NOTICE\":\"back soon\",\"CLOSE_LOGIN_CHANNEL\":[\"google\"]}");

        GameHost.open();

        assertEquals("http://127.0.0.1:1/v9", ApiUrls.getBaseUrl());
        assertEquals(1, ApiUrls.getMaintainStatus());
        assertEquals("back soon", ApiUrls.getMaintenanceNotice());
        // 36 characters is the hyphenated UUID form, here taken from the advertising id service
        // that GameHost binds.
        assertEquals(36, SdkHolder.getDeviceId().length());
        assertTrue(ShadowLog.getLogsForTag("Ujoy_android").stream().noneMatch(l -> l.msg.startsWith("初始化失败")));
        assertFalse(PrefsHelper.getString(context, PayConstants.KEY_UID).isEmpty());

        // open_complete once per install
        GameHost.open();
        // ShadowLog keeps both opens' lines, so a count of one means the second open did not log
        // the event again; GameHost clears statics, not preferences, which is why the install is
        // remembered.
        assertEquals(1, ShadowLog.getLogsForTag("UjoySDK").stream().filter(l -> l.msg.contains("key:open_complete")).count());
    }

    @Test
    public void initGoesOnWithoutTheAdvertisingIdService() {
        // Declared before open, so the SDK's bind fails and the device id stays empty while init
        // still finishes.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        GameHost.open();
        assertEquals("", SdkHolder.getDeviceId());
    }

    /**
     * A game whose settings lack channel, cpId, gameId or gameKey.
     */
    public static class UnsetGame extends Activity {
        /**
         * Only the package name the application context reports differs from an ordinary
         * activity's, and that alone is what makes the required settings missing in this test.
         */
        @Override
        public Context getApplicationContext() {
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public String getPackageName() {
                    return "com.example.unset";
                }
            };
        }
    }

    @Test
    public void initFailsWhenARequiredSettingIsEmpty() {
        // A one-element array lets the anonymous callback store a result the test reads
        // afterwards; it stays null if neither callback runs.
        String[] failure = new String[1];
        UJoySDK.initSdk(Robolectric.buildActivity(UnsetGame.class).setup().get(), "device", new UjoyInitCallback() {
            @Override
            public void onInitSuccess() {
                failure[0] = "success";
            }

            @Override
            public void onInitFail(String msg) {
                failure[0] = msg;
            }
        });
        // No looper is idled, so the callback must have run before initSdk returned; appKey is
        // left unset.
        assertEquals("Invalid SDK settings", failure[0]);
        assertEquals(null, SdkHolder.getConfig().appKey);
    }
}
