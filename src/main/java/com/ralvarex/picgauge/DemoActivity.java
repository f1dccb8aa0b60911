package com.ralvarex.picgauge;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the demo pictures side by side; all content comes from the demo_page layout.
 */
public class DemoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.demo_page);
    }
}
