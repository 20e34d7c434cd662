/*
 * Relays redirects back through the activity stack. When a child returns RESULT_OK with a
 * "redirectPage" extra, openPage returns that same page name to this activity's own caller and
 * then finishes. Each CommonActivity on the stack therefore hands the redirect up one level.
 */
package com.ralvilin.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class CommonActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("redirectPage")) {
                openPage(data.getStringExtra("redirectPage"));
            }
        }
    }

    public void openPage(String targetPage) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("redirectPage", targetPage);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
