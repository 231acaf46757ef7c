/*
 * Shows the information screen from its layout and closes it when its back button is pressed,
 * which returns to the screen that started it.
 */
package jp.calvitec.moepunchfree.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import jp.calvitec.moepunchfree.R;

public class MoePunchInfoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The information text is part of the layout.
		setContentView(R.layout.moe_punch_info);
		
		// 戻るボタンのイベント処理
		ImageButton backButton = (ImageButton) findViewById(R.id.imageButton1);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only this activity ends here; nothing is saved.
				finish();
			}
		});
	}
}
