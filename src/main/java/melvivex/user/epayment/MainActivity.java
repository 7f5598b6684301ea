/*
 * Shows the main layout only: no views are looked up, no listeners are set and no requests are
 * made.
 */
package melvivex.user.epayment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import melvivex.user.epaymentrain.R;

public class MainActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
}
