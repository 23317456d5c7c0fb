package com.ixlatia.fzrft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.core.PayConstants;
import com.sylavik.games.sdk.core.SdkHolder;
import com.sylavik.games.sdk.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        assertEquals("back soon", ApiUrls.getServerTag());
        assertEquals(36, SdkHolder.getDeviceId().length());
        assertTrue(ShadowLog.getLogsForTag("Ujoy_android").stream().noneMatch(l -> l.msg.startsWith("初始化失败")));
        assertFalse(PrefsHelper.getString(context, PayConstants.KEY_UID).isEmpty());
    }
}
