// Stand-in for the Alipay SDK's payment (PayTask.payV2), which is not served.
// It takes no money: pay answers unpaid (resultStatus "4000") unless a test's own call to
// setResultStatus has set another answer ("9000" paid, "6001" cancelled, ...).
package com.telvolio.webapp.stub;

import android.content.Context;

public final class AlipayPayment {

    public static final String PAID = "9000";
    public static final String CANCELLED = "6001";
    public static final String FAILED = "4000";

    private static String resultStatus = FAILED;

    private AlipayPayment() {
    }

    /** For tests: the resultStatus the next payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Pays the signed order; returns Alipay's resultStatus. */
    public static String pay(Context context, String orderInfo) {
        // orderInfo is ignored here; Alipay's payV2 parses and submits it.
        return resultStatus;
    }
}
