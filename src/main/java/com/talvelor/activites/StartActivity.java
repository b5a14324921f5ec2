/*
 * Shows a screen whose only content is a single text view with the word Settings, built in code
 * with no layout resource.
 */
package com.talvelor.activites;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Settings");
        setContentView(textView);
    }
}
