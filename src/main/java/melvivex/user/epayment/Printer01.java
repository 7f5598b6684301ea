/*
 * Shows the layout activity_printer01 with a toolbar that has an Up button, and adds no other
 * behaviour.
 */
package melvivex.user.epayment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import melvivex.user.epaymentrain.R;

public class Printer01 extends AppCompatActivity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer01);	
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		
	
	}

}
