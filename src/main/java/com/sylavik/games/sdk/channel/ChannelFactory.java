/*
 * Maps integer channel ids to Google Pay, Google login and Twitter login implementations. It also
 * checks whether each channel's third-party library is present by loading a known class through
 * reflection. An unknown id yields null from both factories, false from the availability check and
 * an empty string from getChannelName, so callers must test the result.
 */
package com.sylavik.games.sdk.channel;

import com.sylavik.games.sdk.core.PayConstants;

public class ChannelFactory {

    /**
     * Returns a new GooglePayment on each call, and only for PayConstants.CHANNEL_GOOGLE_PAY.
     */
    public static PaymentChannel createPaymentChannel(int channel){
        switch (channel){
            case PayConstants.CHANNEL_GOOGLE_PAY: // Google 支付
                return new GooglePayment();
        }
        return null;
    }

    public static ThirdPartyLoginDelegate createLoginChannel(int channel){
        switch (channel){
            case 2: // Google 登录
                return new GoogleLogin();
            case 3: // Twitter 登录
                return new TwitterLogin();
        }
        return null;
    }

    /**
     * 判断某个渠道是否可用
     * @param channel 渠道ID
     * @return 是否可用
     */
    public static boolean isChannelAvailable(int channel){
        // Each case returns true only if Class.forName finds the named SDK class; otherwise it
        // falls to the break and returns false, so isChannelAvailable(3) without the Twitter
        // library on the classpath gives false. Because CHANNEL_GOOGLE_PAY shares this switch with
        // 2 and 3, it must differ from both.
        switch (channel){
            case 2:
                try{
                    Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn");
                    return true;
                }catch (Exception e){
                }
                break;
            case PayConstants.CHANNEL_GOOGLE_PAY:
                try{
                    Class.forName("com.android.billingclient.api.BillingClient");
                    return true;
                }catch (Exception e){
                }
                break;
            case 3:
                try{
                    Class.forName("com.twitter.sdk.android.core.Twitter");
                    return true;
                }catch (Exception e){
                }
                break;
        }
        return false;
    }

    public static String getChannelName(int channel){
        switch (channel){
            case 2:
                return "Google";
            case 3:
                return "Twitter ";
        }
        return "";
    }
}
