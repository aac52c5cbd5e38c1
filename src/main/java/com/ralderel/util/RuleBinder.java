/*
 * Validates a group of text fields as a whole: bind attaches one shared TextWatcher to each view
 * and re-checks every pair on any change, so the result covers all fields, not only the one
 * edited.
 */
package com.ralderel.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Binds pairs of a TextView and a rule name, and tells the callback whether every pair passes:
 * once when bound, then after every text change.
 */
public class RuleBinder {

    /**
     * viewsAndRules alternates TextView and rule name, e.g. (phoneView, "rule_phone", codeView,
     * "rule_6_num"); a trailing unpaired item is ignored and a wrong type throws
     * ClassCastException.
     */
    public static void bind(final BooleanCallback callback, final Object... viewsAndRules) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reported after every edit, even when the overall result has not changed.
                callback.onValidChanged(allPass(viewsAndRules));
            }
        };
        for (int i = 0; i + 1 < viewsAndRules.length; i += 2) {
            ((TextView) viewsAndRules[i]).addTextChangedListener(watcher);
        }
        // First report, so the callback reflects text already present before any edit.
        callback.onValidChanged(allPass(viewsAndRules));
    }

    private static boolean allPass(Object[] viewsAndRules) {
        for (int i = 0; i + 1 < viewsAndRules.length; i += 2) {
            String text = ((TextView) viewsAndRules[i]).getText().toString();
            // Stops at the first failing pair; later pairs are not checked.
            if (!passes(text, (String) viewsAndRules[i + 1])) {
                return false;
            }
        }
        return true;
    }

    private static boolean passes(String text, String rule) {
        switch (rule) {
            case "rule_phone":
                return ValidatorUtils.isPhoneNumber(text);
            case "rule_6_num":
                return ValidatorUtils.isSmsCode(text);
            // Any other rule name only requires non-empty text; a single space counts as text.
            default:
                return !text.isEmpty();
        }
    }
}
