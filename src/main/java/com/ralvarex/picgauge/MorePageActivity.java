/*
 * Menu screen whose three buttons open the help, demo and legal screens. onCreate inflates
 * more_page, then wires each button to start its screen with an explicit intent.
 */
package com.ralvarex.picgauge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MorePageActivity extends Activity {
    /**
     * Filled by addListenerOnButtons from the views in more_page.
     */
    Button btnHelp;
    Button btnDemo;
    Button btnLegal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_page);

        // Must follow setContentView, since findViewById only finds the buttons once more_page is
        // inflated.
        addListenerOnButtons();
    }

    public void addListenerOnButtons()
    {
        btnHelp = ((Button)findViewById(R.id.btnHelp));
        btnHelp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // This screen is not finished, so Back from the new screen returns here.
                Intent helpPageIntent = new Intent().setClass(MorePageActivity.this, HelpPageActivity.class);
                MorePageActivity.this.startActivity(helpPageIntent);
            }
        });

        btnDemo = ((Button)findViewById(R.id.btnDemo));
        btnDemo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent demoIntent = new Intent().setClass(MorePageActivity.this, DemoActivity.class);
                MorePageActivity.this.startActivity(demoIntent);
            }
        });

        btnLegal = ((Button)findViewById(R.id.btnLegal));
        btnLegal.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent legalIntent = new Intent().setClass(MorePageActivity.this, LegalPageActivity.class);
                MorePageActivity.this.startActivity(legalIntent);
            }
        });
    }
}
