/*
 * Shows a group's details: onCreate inflates activity_groupdetail and keeps five text inputs and
 * two text views in fields for later use. Nothing here fills or reads them. The options menu comes
 * from groupdetail, and choosing its settings item is taken with no action.
 */
package com.solnebex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

public class GroupdetailActivity extends AppCompatActivity {

    /**
     * Only looked up in onCreate; they stay null until setContentView has run.
     */
    EditText subject,description,ticket,enquiry,groupname;
    TextView employeelist,groupdetail_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdetail);
        subject=(EditText) findViewById(R.id.groupdetails_subject);
        description=(EditText) findViewById(R.id.groupdetail_description);
        ticket=(EditText) findViewById(R.id.groupdetail_ticket);
        enquiry=(EditText) findViewById(R.id.groupdetail_enquiry);
        groupname=(EditText) findViewById(R.id.groupdetail_name);
        employeelist=(TextView) findViewById(R.id.groupdetail_employeelist);
        groupdetail_list=(TextView)findViewById(R.id.groupdetailslist);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.groupdetail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
