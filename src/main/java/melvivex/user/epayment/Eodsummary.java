/*
 * Shows the end-of-day summary layout with a toolbar and up navigation. Its floating button shows
 * a snackbar with fixed text and an action that has no listener.
 */
package melvivex.user.epayment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import melvivex.user.epaymentrain.R;

public class Eodsummary extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eodsummary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                       .setAction("Action", null).show();
            }
        });

        // This has to come after setSupportActionBar, because the action bar comes from the
        // toolbar set there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
