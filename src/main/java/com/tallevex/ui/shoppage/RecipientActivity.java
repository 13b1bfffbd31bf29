/*
 * Empty screen: it runs BaseActivity's setup and sets no layout of its own.
 */
package com.tallevex.ui.shoppage;

import android.os.Bundle;

import com.tallevex.ui.BaseActivity;

public class RecipientActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
