/*
 * Shows the static legal_page layout and adds no behaviour of its own.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.os.Bundle;

public class LegalPageActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legal_page);
    }
}
