/*
 * Sets a TextView's text color from a status string, using green for the first two statuses listed
 * and red for the third.
 */
package com.ralderel.hjc.status;

import android.widget.TextView;

import com.ralderel.appstore.R;

public class StatusColorUtil {

    public static void applyStatusColor(TextView textView, String status) {
        // A null status throws NullPointerException; any unlisted status leaves the text color
        // unchanged.
        switch (status) {
            case "提交成功":
            case "审核中":
                textView.setTextColor(textView.getResources().getColor(R.color.green));
                break;
            case "审核失败":
                textView.setTextColor(textView.getResources().getColor(R.color.red));
                break;
        }
    }
}
