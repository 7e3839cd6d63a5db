/*
 * Tests UserInfoModel against a local ApiServer under Robolectric. Each test collects an
 * asynchronous result through a listener that writes the value or the error into a one-element
 * array, then waits with TestHost.waitWithClock until that slot is filled. One test loads the
 * profile, makes the server refuse the next refresh, and checks that the stored profile is still
 * there. The other sends an upload to a host that cannot be reached and expects an IOException.
 */
package com.brimevex.mall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brimevex.mall.TestHost;
import com.brimevex.mall.entity.UserProfile;
import com.brimevex.mall.entity.response.TokenAvatarEntity;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.utils.JsonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import apiserver.ApiServer;

/** The user's profile as the server answers it, and the avatar upload. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoModelTest {

    /**
     * Started once for the class and shared by every test in it, so a flag set on its state stays
     * set until something removes it.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = ApiServer.start();
    }

    /** A listener that keeps its answer, the value or the error, in answer[0]. */
    private static <T> ResponseListener<T> into(Object[] answer) {
        // Both callbacks write into the same slot, so a waiter only learns that some answer came
        // back; the instanceof check in the test tells a response from an error.
        return new ResponseListener<T>() {
            @Override
            public void onSuccess(int statusCode, T response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Throwable error) {
                answer[0] = error;
            }
        };
    }

    @Test
    public void aRefusedProfileRefreshKeepsTheStoredProfile() {
        Object[] loaded = new Object[1];
        UserInfoModel.getInstance().getME(null, into(loaded));
        // Waits for the first load to finish so that a stored profile exists before the refusal is
        // set up.
        TestHost.waitWithClock(() -> loaded[0] != null);
        // From here the server answers profile requests as an expired session. The flag lives on
        // shared server state, which is why the finally block removes it before the assertions
        // run.
        sServer.state().app.addProperty("session_expired", true);
        try {
            UserInfoModel.getInstance().loadUserInfo(null, null);
            // loadUserInfo is given no listener, so the model's log line with the 401000 code is
            // the only sign that the refused answer was handled; waiting for it keeps the
            // assertions from running too early.
            TestHost.waitWithClock(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("用户返回数据") && l.msg.contains("401000")));
        } finally {
            sServer.state().app.remove("session_expired");
        }
        // The expected nickname comes from the first load, which shows that the refused refresh
        // neither replaced nor cleared the stored data.
        UserProfile.DataBean data = UserInfoModel.getInstance().getUserProfile().getData();
        assertNotNull(data);
        assertEquals("猫猫", data.getNickname());
    }

    @Test
    public void anAvatarUploadThatCannotReachItsHostFails() throws Exception {
        File file = File.createTempFile("ava", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The upload form carries only a key, so the request depends on the file and the host
        // given below.
        TokenAvatarEntity entity = JsonUtils.fromJson("{\"data\":{\"form\":{\"key\":\"ava/1.jpg\"}}}", TokenAvatarEntity.class);
        Object[] uploaded = new Object[1];
        // a port nothing listens on
        UserInfoModel.getInstance().uploadImage(null, into(uploaded), "127.0.0.1:1/upload", entity, file);
        TestHost.waitWithClock(() -> uploaded[0] != null);
        // A failed connection is delivered through onFailure, so the slot holds the thrown
        // exception rather than a response.
        assertTrue(uploaded[0] instanceof IOException);
    }
}
