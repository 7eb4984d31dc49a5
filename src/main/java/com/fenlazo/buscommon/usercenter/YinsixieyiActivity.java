/*
 * Static page whose text comes entirely from activity_yinsixieyi; the code only sets the title bar
 * text and a back control.
 */
package com.fenlazo.buscommon.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlazo.buscommon.R;

/** The user agreement and privacy policy page. */
public class YinsixieyiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsixieyi);
        ((TextView) findViewById(R.id.layout_title)).setText("用户协议与隐私政策");
        // The back view is made visible and finishes the activity on click, the same pattern the
        // other detail pages follow.
        View back = findViewById(R.id.fanhui);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
