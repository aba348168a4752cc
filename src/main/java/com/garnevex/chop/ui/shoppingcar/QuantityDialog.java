/*
 * Shows a dialog for editing an item count kept between 1 and maxNum, using minus and plus buttons
 * and a text field that opens with the keyboard visible. Minus and plus first take in whatever was
 * typed, clamp it, step it and write it back to the field. OK validates the text. Only when the
 * count differs from the starting one does it report "TYPE_REMOVE" or "TYPE_ADD" with the new
 * count to the listener.
 */
package com.garnevex.chop.ui.shoppingcar;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.garnevex.chop.R;

import app.util2.ToastUtil;

/**
 * @ClassName: QuantityDialog
 * @Description: 修改商品数量
 */
public class QuantityDialog implements View.OnClickListener {

    /**
     * These view fields are static, so every instance shares them and they hold the views of the
     * dialog shown most recently.
     */
    private static ImageView minusView;
    private static ImageView plusView;
    private static EditText numEdit;
    private static Button cancelButton;
    private static Button okButton;
    private Dialog dialog;

    private Context context;
    /**
     * Working count; it starts at originalNum and is kept between 1 and maxNum by readTypedNum and
     * the step buttons.
     */
    private int currentNum;
    private int originalNum;
    private int maxNum;
    private QuantityChangeListener listener;

    public QuantityDialog(Context context, int originalNum, int maxNum, QuantityChangeListener listener) {
        this.context = context;
        this.originalNum = originalNum;
        this.maxNum = maxNum;
        this.listener = listener;
        this.currentNum = originalNum;
    }

    public void show() {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.layout_dialog_changepronum);
        minusView = (ImageView) dialog.findViewById(R.id.iv_subtract);
        plusView = (ImageView) dialog.findViewById(R.id.iv_add);
        numEdit = (EditText) dialog.findViewById(R.id.et_pronum);
        cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        okButton = (Button) dialog.findViewById(R.id.btn_ok);

        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        numEdit.setText(String.valueOf(currentNum));
        numEdit.requestFocus();
        // Puts the cursor after the last digit, for example at position 2 for "12".
        numEdit.setSelection(String.valueOf(currentNum).length());

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_subtract) {
            // The typed text is taken in first so the step applies to it; typing "5" and then
            // pressing minus gives 4.
            readTypedNum();
            plusView.setClickable(true);
            // At 1 the count stays 1, a toast explains why, and minus stops taking clicks until
            // plus is tapped.
            if (currentNum <= 1) {
                ToastUtil.show(context, R.string.num_less_than_one);
                currentNum = 1;
                minusView.setClickable(false);
            } else {
                currentNum--;
                minusView.setClickable(true);
            }
            numEdit.setText(String.valueOf(currentNum));
            numEdit.setSelection(String.valueOf(currentNum).length());
        } else if (v.getId() == R.id.iv_add) {
            readTypedNum();
            minusView.setClickable(true);
            // At maxNum the count is unchanged and plus is disabled; with a max of 10 and "12"
            // typed, the value clamps to 10 and the toast shows.
            if (currentNum >= maxNum) {
                ToastUtil.show(context, R.string.num_more_than_quantity);
                plusView.setClickable(false);
            } else {
                currentNum++;
                plusView.setClickable(true);
            }
            numEdit.setText(String.valueOf(currentNum));
            numEdit.setSelection(String.valueOf(currentNum).length());
        } else if (v.getId() == R.id.btn_cancel) {
            dialog.dismiss();
        } else if (v.getId() == R.id.btn_ok) {
            String num = numEdit.getText().toString();
            if (TextUtils.isEmpty(num)) {
                ToastUtil.show(context, R.string.num_none);
            } else if (num.length() > 7) {
                ToastUtil.show(context, R.string.num_too_big);
            } else {
                currentNum = Integer.parseInt(num);
                if (currentNum > maxNum) {
                    ToastUtil.show(context, R.string.num_more_than_quantity);
                } else if (currentNum < 1) {
                    ToastUtil.show(context, R.string.num_less_than_one);
                } else {
                    dialog.dismiss();
                    // A count equal to originalNum dismisses without calling the listener; with
                    // original 3 and 5 entered, it sends "TYPE_ADD" with 5.
                    if (currentNum < originalNum) {
                        if (listener != null)
                            listener.onNumChanged("TYPE_REMOVE", currentNum);
                    } else if (currentNum > originalNum) {
                        if (listener != null)
                            listener.onNumChanged("TYPE_ADD", currentNum);
                    }
                }
            }
        }
    }

    /**
     * Puts the field value into currentNum when it has one to seven characters and parses;
     * otherwise keeps the old value. Then clamps to 1..maxNum, so "0" becomes 1.
     */
    private void readTypedNum() {
        String num = numEdit.getText().toString();
        if (!TextUtils.isEmpty(num) && num.length() <= 7) {
            try {
                currentNum = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                // keep the current count
            }
        }
        if (currentNum > maxNum) currentNum = maxNum;
        if (currentNum < 1) currentNum = 1;
    }

    public static interface QuantityChangeListener {

        /**
         * type is "TYPE_ADD" or "TYPE_REMOVE"; quantity is the new total, not the difference.
         */
        public void onNumChanged(String type, int quantity); //item数量的增加或减少
    }
}
