/*
 * Turns the ActivityResult returned by the payment activity into a PayResult, reading metadata,
 * receipt fields, an auth code and an error code from the result Intent's extras. toPayResult
 * first gathers metadata and receipt details and logs them at DEBUG. It returns Success when the
 * result code is -1. Otherwise it logs the result and error codes, maps the error code to
 * Canceled, Declined or a Failed reason, and falls back on the result code. The two static
 * builders supply the log text lazily.
 */
package com.brirovio.accept.internal;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.core.content.IntentCompat;

import com.brirovio.accept.AcceptLogLevel;
import com.brirovio.accept.domain.data.PayFailureReason;
import com.brirovio.accept.domain.data.PayResult;
import com.brirovio.accept.domain.data.ReceiptDetails;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function0;

public abstract class PayResultParser {

    public static final PayResult toPayResult(ActivityResult result, String token) {
        Intent data = result.getData();
        Object serializableExtra = (data == null) ? null
                : IntentCompat.getSerializableExtra(data,
                        "com.brirovio.accept.extra.METADATA", HashMap.class);
        // Metadata is kept only when the extra holds a Map. With no Intent or any other value it
        // is null, and it is passed to every result type.
        Map metadata = (serializableExtra instanceof Map) ? (Map) serializableExtra : null;

        Intent data2 = result.getData();
        ReceiptDetails receiptDetails = null;
        if (data2 != null) {
            String merchantId = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_MERCHANT_ID");
            String terminalId = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_TERMINAL_ID");
            String cardBrand = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_CARD_BRAND");
            String appLabel = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_APP_LABEL");
            String aid = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_AID");
            String maskedPan = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_MASKED_PAN");
            String responseCode = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_RESPONSE_CODE");
            String transactionTimestamp = data2.getStringExtra("com.brirovio.accept.extra.RECEIPT_TRANSACTION_TIMESTAMP");
            // receipt details are only reported when at least one field came back
            if (merchantId != null || terminalId != null || cardBrand != null || appLabel != null
                    || aid != null || maskedPan != null || responseCode != null || transactionTimestamp != null) {
                receiptDetails = new ReceiptDetails(merchantId, terminalId, cardBrand, appLabel, aid,
                        maskedPan, responseCode, transactionTimestamp);
            }
        }

        // The lambda needs an effectively final local, and receiptDetails is assigned twice, so it
        // is captured through this copy.
        ReceiptDetails loggedDetails = receiptDetails;
        Function0 receiptMessage = () -> receiptLogMessage(loggedDetails);
        AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null, receiptMessage);

        // -1 is the platform's RESULT_OK. Success ignores any error code extra and takes the auth
        // code, which is null when absent.
        if (result.getResultCode() == -1) {
            Intent data3 = result.getData();
            return new PayResult.Success(token, metadata,
                    (data3 == null) ? null
                            : data3.getStringExtra("com.brirovio.accept.extra.PAYMENT_AUTH_CODE"),
                    receiptDetails, null);
        }

        Intent data4 = result.getData();
        // intExtra is null only when there is no Intent. An Intent without the error extra yields
        // -1, which matches none of the codes below.
        Integer intExtra = (data4 == null) ? null
                : Integer.valueOf(data4.getIntExtra("com.brirovio.accept.extra.PAYMENT_ERROR_CODE", -1));
        Function0 errorMessage = () -> errorLogMessage(result, intExtra);
        AcceptLog.log(AcceptLogLevel.DEBUG, LogChannel.INTERNAL, null, errorMessage);

        // Error codes are checked before the result code, so result code 0 with error code 5 gives
        // Declined, not Canceled.
        if (intExtra != null && intExtra == 6) {
            return new PayResult.Canceled(metadata);
        }

        if (intExtra != null && intExtra == 5) {
            return new PayResult.Declined(metadata, receiptDetails, null);
        }

        // Codes 1 to 4 each map to one failure reason.
        if (intExtra != null && intExtra == 1) {
            return new PayResult.Failed(PayFailureReason.INVALID_INTENT, metadata);
        }

        if (intExtra != null && intExtra == 2) {
            return new PayResult.Failed(PayFailureReason.NOT_ACTIVATED, metadata);
        }

        if (intExtra != null && intExtra == 3) {
            return new PayResult.Failed(PayFailureReason.TERMINAL_INIT_FAILED, metadata);
        }

        if (intExtra != null && intExtra == 4) {
            return new PayResult.Failed(PayFailureReason.PAYMENT_SETUP_FAILED, metadata);
        }

        // With no matching error code, result code 0 (RESULT_CANCELED) means canceled. Any other
        // code, such as 1 with error code -1, gives UNKNOWN.
        if (result.getResultCode() == 0) {
            return new PayResult.Canceled(metadata);
        }

        return new PayResult.Failed(PayFailureReason.UNKNOWN, metadata);
    }

    public static final String receiptLogMessage(ReceiptDetails details) {
        return "toPayResult receiptDetails=" + details;
    }

    public static final String errorLogMessage(ActivityResult result, Integer errorCode) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        Bundle extras;
        Set keySet;
        // The key set is shown only when there is an Intent with extras; otherwise the message
        // prints null for it.
        if (data != null && (extras = data.getExtras()) != null) {
            keySet = extras.keySet();
        } else {
            keySet = null;
        }
        return "toPayResult resultCode=" + resultCode + " errorCode=" + errorCode + " extrasKeys=" + keySet;
    }
}
