/*
 * Tests login from a QR code. LoginActivity's QR button starts QRActivity for a result. A scanned
 * Base64 "domain;login;password" stores the login and finishes QRActivity with RESULT_OK. Handing
 * that result back to LoginActivity registers with the scripted peer. The tests also check that
 * the camera permission is asked again after a rationale, and that malformed codes show the error
 * view and store no login.
 */
package com.drarilio.mobileextension.android.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.view.View;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipTestBase;
import com.drarilio.mobileextension.android.helpers.PrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from a QR code of Base64 "domain;login;password". */
public class LoginQrTest extends SipTestBase {

    /**
     * Turns the text into UTF-8 bytes and then into Base64 with NO_WRAP, so no line break ends up
     * inside the scanned code.
     */
    private static String code(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private QRActivity scan(Intent intent, String code) {
        // Declares a camera on the shadow package manager before QRActivity is built and resumed.
        // The code is then passed straight to onQRCodeRead instead of being scanned.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
        qr.onQRCodeRead(code, null);
        return qr;
    }

    @Test
    public void scannedCodeLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.b_qr).performClick();
        // The QR button must start QRActivity for a result, not as a plain start.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QRActivity.class.getName(), request.intent.getComponent().getClassName());

        QRActivity qr = scan(request.intent, code(peer.domain() + ";carol;" + PASSWORD));
        assertTrue(qr.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qr).getResultCode());
        assertEquals("carol", PrefUtil.getLogin());

        // Robolectric does not carry the result back by itself; receiveResult gives LoginActivity
        // the RESULT_OK, and it then registers.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null);
        registered(login);
        assertTrue(PrefUtil.isRegistered());
    }

    @Test
    public void cameraAskedAgainAfterARationale() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.b_qr).performClick();
        askedAgainAndGranted(login, Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QRActivity.class.getName(), request.intent.getComponent().getClassName());
    }

    @Test
    public void badCodeShowsError() {
        // Two failures are covered: text that is not Base64, and valid Base64 holding only domain
        // and login with no password.
        for (String bad : new String[]{"not base64 %%", code(peer.domain() + ";carol")}) {
            QRActivity qr = scan(new Intent(app, QRActivity.class), bad);
            assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_error).getVisibility());
            assertFalse(qr.isFinishing());
        }
        // Neither bad code stored a login.
        assertEquals("", PrefUtil.getLogin());
    }
}
