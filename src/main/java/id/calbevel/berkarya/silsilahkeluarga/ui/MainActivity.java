/*
 * Launcher screen that inflates its layout, publishes its add button through a static field, and
 * puts the family tree fragment into the container.
 */
package id.calbevel.berkarya.silsilahkeluarga.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.calbevel.berkarya.silsilahkeluarga.R;

/**
 * The launcher: holds the family tree fragment and the button it shares.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The shared add button. NewFamilyTreeActivity shows or hides it and sets what it does.
     */
    public static FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fab = findViewById(R.id.fab);
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding another would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NewFamilyTreeActivity.newInstance())
                    .commit();
        }
    }
}
