/*
 * Handles a link whose data string starts with this app's package name, hands it to another screen
 * and then closes itself.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvolio.kmilggf.R;

public class HtmlOpenApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_open_app);

        Intent intent = getIntent();
        String url = intent.getDataString();
        String packageName = getPackageName();

        //如果url 不是 包名 ( packageName://url=http://......)开头的 则不应该进入该界面
        if (url.startsWith(packageName)) {

            if (url.startsWith(packageName + "://url=")) {
                String webUrl = url.substring((packageName + "://url=").length());
                Intent webIntent = new Intent(this, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", webUrl);
                webIntent.putExtras(bundle);
                startActivity(webIntent);
            } else {
                startActivity(new Intent(this, SplashActivity.class));
            }

            finish();

        } else {
            // Data that does not start with the package name closes the activity without opening
            // anything.
            finish();
        }
    }
}
