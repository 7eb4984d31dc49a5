/*
 * Shows a menu screen whose title is set in code, with two rows that both open AgedmanInfoActivity
 * and differ only in the type extra, laonianka or yongjunka. The back button finishes the screen.
 */
package com.fenlazo.buscommon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenlazo.buscommon.agedman.AgedmanInfoActivity;

public class YunbanliActivity extends AppCompatActivity {

    TextView titleText;
    ImageView backButton;

    YunbanliActivity activity;

    /**
     * Filled by ButterKnife.bind in onCreate and null until then.
     */
    @BindView(R.id.ll_laonianka)
    LinearLayout ll_laonianka;

    @BindView(R.id.ll_yongjunka)
    LinearLayout ll_yongjunka;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yunbanli_main);

        activity=this;
        // bind must run after setContentView, so that the views exist, and before the listeners
        // below use the bound rows.
        ButterKnife.bind(this);

        RelativeLayout toptitle=findViewById(R.id.toptitle);
        titleText=findViewById(R.id.layout_title);
        backButton=findViewById(R.id.fanhui);
        titleText.setText("云办理");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YunbanliActivity.this.finish();

            }
        });

        ll_laonianka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, AgedmanInfoActivity.class);
                // The type extra is the only thing that differs between the two rows' intents.
                intent.putExtra("type","laonianka");
                startActivity(intent);
            }
        });

        ll_yongjunka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(activity, AgedmanInfoActivity.class);
                intent.putExtra("type","yongjunka");
                startActivity(intent);
            }
        });

    }

}
