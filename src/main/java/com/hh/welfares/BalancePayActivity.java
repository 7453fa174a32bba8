/*
 * Lets the user confirm paying an order from their account balance. Both amounts come from the
 * intent, the amount field is pre-filled with the smaller of the two and locked, and the confirm
 * button validates the input before returning the amount and pay password as the activity result.
 * Closing, or a balance below the order total, ends the screen without setting a result.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlaria.utils.StringUtils;

import java.text.DecimalFormat;

/**
 * 余额支付
 */
public class BalancePayActivity extends AppCompatActivity {

    private TextView txt_order_amount, txt_balance_amount, btn_confirm;
    private ImageView img_close;
    private EditText edt_password, edt_use_amount;
    /**
     * Both default to 0 when the extra is missing; with either at 0 the pre-filled amount is 0.0,
     * which checkInput rejects.
     */
    private double balanceAmount;
    private double orderAmount;
    /**
     * Always two decimals and at least one integer digit; for example 12.5 shows as "12.50" and
     * 0.5 as "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_pay);

        balanceAmount = getIntent().getDoubleExtra("balanceAmount", 0);
        orderAmount = getIntent().getDoubleExtra("orderAmount", 0);

        txt_order_amount = (TextView) findViewById(R.id.txt_order_amount);
        txt_balance_amount = (TextView) findViewById(R.id.txt_balance_amount);
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_use_amount = (EditText) findViewById(R.id.edt_use_amount);
        btn_confirm = (TextView) findViewById(R.id.btn_confirm);
        img_close = (ImageView) findViewById(R.id.img_close);
        txt_balance_amount.setText("¥" + df.format(balanceAmount));
        txt_order_amount.setText("¥" + df.format(orderAmount));
        // Filled with the raw double text, not the formatted one; for example, balance 30 and
        // order 45.5 give "30.0". The field is then disabled, so the user cannot change it.
        edt_use_amount.setText(Math.min(balanceAmount, orderAmount) + "");
        edt_use_amount.setEnabled(false);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    confirmBlanceUse();
                }
            }
        });
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private boolean checkInput() {
        boolean result = false;
        if (StringUtils.isNullOrEmpty(edt_use_amount.getText())) {
            Toast.makeText(this, "请输入使用金额", Toast.LENGTH_LONG).show();
        } else {
            try {
                // Checks run in order: positive, no more than the order, no more than the balance,
                // then a non-empty password; the first failing one shows its toast.
                double amt = Double.parseDouble(edt_use_amount.getText().toString().trim());
                if (amt <= 0) {
                    Toast.makeText(this, "使用余额必须大于0", Toast.LENGTH_LONG).show();
                } else if (amt > orderAmount) {
                    Toast.makeText(this, "使用余额必须小于等于订单金额", Toast.LENGTH_LONG).show();
                } else if (amt > balanceAmount) {
                    Toast.makeText(this, "使用余额必须小于等于可用余额", Toast.LENGTH_LONG).show();
                } else if (StringUtils.isNullOrEmpty(edt_password.getText())) {
                    Toast.makeText(this, "请输入支付密码", Toast.LENGTH_LONG).show();
                } else {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Text that does not parse as a number gets the same message as a non-positive
                // amount.
                Toast.makeText(this, "使用余额必须大于0", Toast.LENGTH_LONG).show();
            }
        }
        return result;
    }

    private void confirmBlanceUse() {
        if (balanceAmount >= orderAmount) {//余额大于等于订单金额，全部使用余额支付
            Intent it = new Intent();
            // The amount is parsed again from the field, so the result holds the pre-filled value,
            // not the formatted display text.
            it.putExtra("balanceAmount", Double.parseDouble(edt_use_amount.getText().toString()));
            it.putExtra("payPassword", edt_password.getText().toString());
            setResult(RESULT_OK, it);
            finish();
        } else {
            // With a balance below the order total, even an amount that passed checkInput is
            // refused, and the screen closes with no result; for example, balance 30 against order
            // 45.5.
            Toast.makeText(this, "余额不足，请选择其他支付方式", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
