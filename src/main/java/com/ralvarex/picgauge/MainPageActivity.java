/*
 * Main menu screen: onCreate inflates the main_page layout and then wires its two buttons, each of
 * which starts another activity on top of this one. The wiring has to come after setContentView,
 * because findViewById looks the buttons up in that layout.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Main menu, opened by the splash screen: one button opens the Diagnose Belt page, the other the
 * More page.
 */
public class MainPageActivity extends Activity {
    Button btnDiagnoseBelt;
    Button btnMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_page);

        addListenerOnButtons();
    }

    /**
     * Looks up button1 and button2 and gives each a listener that builds an explicit intent for
     * one target class. If an id is missing from the layout, findViewById returns null and the
     * setOnClickListener call throws.
     */
    public void addListenerOnButtons()
    {
        btnDiagnoseBelt = ((Button)findViewById(R.id.button1));
        btnDiagnoseBelt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent diagnoseBeltIntent = new Intent().setClass(MainPageActivity.this, DiagnoseBeltActivity.class);
                MainPageActivity.this.startActivity(diagnoseBeltIntent);
            }
        });

        btnMore = ((Button)findViewById(R.id.button2));
        btnMore.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent morePageIntent = new Intent().setClass(MainPageActivity.this, MorePageActivity.class);
                MainPageActivity.this.startActivity(morePageIntent);
            }
        });
    }
}
