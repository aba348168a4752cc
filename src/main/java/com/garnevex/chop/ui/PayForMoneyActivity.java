/*
 * Shows a title-less screen using the item_shop_children layout and shows a long toast when it is
 * created.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.garnevex.chop.R;

public class PayForMoneyActivity  extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_shop_children);
		Toast.makeText(PayForMoneyActivity.this, "还真付款啊", Toast.LENGTH_LONG).show();
	}
}
