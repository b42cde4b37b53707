/*
 * Shows one screen with a toolbar and a single text view that displays the "text" string passed in
 * the launching intent's extras.
 */
package com.valmeno.salesdroid.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.valmeno.salesdroid.R;

public class TextActivity extends AppCompatActivity {
    String text;
    int notifyid;
    TextView tx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        setSupportActionBar(toolbar);

        tx = findViewById(R.id.textView1);
        Bundle extras = getIntent().getExtras();
        // When no extras or no "text" extra arrive, the view keeps its layout content and the text
        // field stays null.
        if (extras != null) {
            if (extras.getString("text") != null) {
                text = extras.getString("text");
                tx.setText(text);
            }
        }
    }
}
