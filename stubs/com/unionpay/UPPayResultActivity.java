/*
 * Stand-in for the UnionPay plugin's payment screen (see UPPayAssistEx). It shows nothing and
 * answers at once: "pay_result" is "cancel" unless a test has set another answer, and the
 * merchant's trade number comes back as "merchantOrderId".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayResultActivity extends Activity {

    static final String EXTRA_TN = "tn";
    static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = UPPayAssistEx.payResult();
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("merchantOrderId", getIntent().getStringExtra(EXTRA_TN));
        setResult(RESULT_OK, data);
        finish();
    }
}
