/*
 * Plays one game session against the SDK: start a device, register the environment, init, pay,
 * exit, then flush logs and print every body the log server received. initSDK and pay each report
 * through an Answer whose await waits for the result, so each call ends before the next begins.
 */
package com.seltalix.MagicBubble.uc;

import android.app.Activity;
import android.content.Intent;

import cn.uc.paysdk.GameDevice;
import cn.uc.paysdk.GameDevice.Answer;
import cn.uc.paysdk.SDKCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's part, run under Robolectric: `mvn -q test -Dtest=ExampleGame`. The device has free storage,
 * a China Mobile SIM and a connected network; the log address setting points at the stand-in log server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Prints the error code and message when the answer carries an error, otherwise the response
     * data.
     */
    private static void print(String call, Answer answer) {
        System.out.println(call + " -> " + (answer.error != null ? "error " + answer.error.getCode() + ": "
                + answer.error.getMessage() : "success: " + answer.response.getData()));
    }

    @Test
    public void play() throws Exception {
        Activity game = GameDevice.start("46000");
        System.out.println("log server: " + GameDevice.LOG_SERVER.getUrl());

        // Debug mode is turned off before the environment is registered and the SDK is
        // initialised.
        SDKCore.setDebugMode(false);
        SDKCore.registerEnvironment(RuntimeEnvironment.getApplication());
        System.out.println("registerEnvironment -> done");

        Answer init = new Answer();
        SDKCore.initSDK(game, new Intent().putExtra("channel_id", "2").putExtra("game_id", "548")
                .putExtra("user_id", "player1").putExtra("game_sdk_ver", "1.0"), init);
        print("initSDK", init.await());

        Answer pay = new Answer();
        SDKCore.pay(game, new Intent().putExtra("product_name", "100 gems").putExtra("order_amount", "6.00")
                .putExtra("app_name", "MagicBubble"), pay);
        print("pay", pay.await());

        SDKCore.exitSDK(game);
        System.out.println("exitSDK -> done");

        // Flushes pending logs so the listing below covers the whole session.
        GameDevice.flushLogs();
        System.out.println("the log server received:");
        for (String body : GameDevice.LOG_SERVER.getBodies()) {
            System.out.println("  " + body);
        }
    }
}
