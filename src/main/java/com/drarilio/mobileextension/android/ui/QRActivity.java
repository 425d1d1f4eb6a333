/*
 * Scans a QR code with the back camera. When the text decodes to three semicolon-separated values,
 * it stores them in PrefUtil and returns RESULT_OK. A malformed code only shows an error text, and
 * scanning continues. The camera runs between onResume and onPause.
 */
package com.drarilio.mobileextension.android.ui;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.PrefUtil;

public class QRActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.qr_decoder_view)
    QRCodeReaderView qrCodeReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        ButterKnife.bind(this);

        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        // Autofocus is retried every 2000 ms, and the torch stays on while scanning.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setBackCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        try {
            byte[] byteArray = Base64.decode(text, Base64.DEFAULT);
            String b64DecodedText = new String(byteArray, "UTF-8");

            // Text without a semicolon is rejected before it is split.
            if(!b64DecodedText.contains(";")) throw new Exception();

            // Expected payload: domain;login;password
            String[] values = b64DecodedText.split(";");
            // split drops trailing empty parts, so "d;u;" yields two values and is rejected here,
            // while "d;u;p" yields three and passes.
            if(values.length != 3) throw new Exception();

            // Saved before setResult, so LoginActivity finds the values in PrefUtil when it
            // handles the result.
            PrefUtil.setDomain(values[0]);
            PrefUtil.setLogin(values[1]);
            PrefUtil.setPassword(values[2]);

            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception e) {
            tvError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopCamera in onPause, so the camera runs only while this screen is resumed.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }
}
