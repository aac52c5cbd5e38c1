/*
 * One-shot TextWatcher. The first completed edit restores the field's normal text colour and
 * detaches the watcher. Only afterTextChanged acts, so the colour changes once the new text is in
 * place. The before and on-change hooks do nothing.
 */
package com.ralderel.appstore;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Added when validateField turns a field red: the next edit gives the field its normal text
 * colour back and removes this watcher. It is the last watcher added to the field, so removing
 * itself inside afterTextChanged does not disturb the TextView's loop over its watchers.
 */
class FieldTextWatcher implements TextWatcher {
    private final FormActivity activity;
    private final EditText editText;

    FieldTextWatcher(FormActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.setTextColor(activity.getResources().getColor(R.color.bottomTabText));
        // Because it removes itself, each later validation failure must add a fresh watcher for
        // the colour to reset again.
        editText.removeTextChangedListener(this);
    }
}
