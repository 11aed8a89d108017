/*
 * Shows the game rules as text on a GlassPlate over an asset background, with a back image that
 * closes the screen.
 */
package com.telleza.durak;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class RulesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		((GlassPlate)findViewById(R.id.gpRules)).setText(R.string.rules);
		ImageView ivBack = findViewById(R.id.ivRulesBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing returns to whichever activity started this one.
				finish();
			}
		});
		MyStaff.setBackgroundFromAssets(this, findViewById(R.id.llRulesMain), "backgrounds/rules_back.png");
	}
}
