/*
 * Lets a user ask for a password reset by partner key and username, sent as a GET query and
 * answered with a message shown in a dialog. changepassword runs validate, then callNetwork shows
 * the progress dialog and sends the request with code 1. The reply comes back through
 * netowrkCallback to parseJson, and the parsed Forgotpasswordstructure then goes to
 * onParsingResult, which hides the progress dialog and shows the message. A network error instead
 * cancels the progress dialog and shows a toast.
 */
package com.solnebex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnebex.animation.TransparentProgressDialog;
import com.solnebex.network.INetworkGUI;
import com.solnebex.network.NetworkController;
import com.solnebex.parser.IJsonParser;
import com.solnebex.parser.IJsonParserGUI;
import com.solnebex.parser.JsonParserController;
import com.solnebex.structure.Constants;
import com.solnebex.structure.Forgotpasswordstructure;

import java.util.HashMap;

public class Forgetpasswordactivity extends AppCompatActivity implements INetworkGUI,IJsonParserGUI {
    EditText partnerKey, userName;
    /**
     * Created in onCreate, shown by callNetwork, and hidden either by onParsingResult or by
     * netowrkErrorCallback.
     */
    TransparentProgressDialog progressDialog;
    /**
     * Holds the most recent result dialog so that its own OK listener can dismiss it; each result
     * replaces it.
     */
    AlertDialog alertMessage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpasswordactivity);
        // Must exist before any request, since callNetwork and both callbacks read it without a
        // null check.
        progressDialog=new TransparentProgressDialog(this);
        setActionbar();
        partnerKey = (EditText) findViewById(R.id.partnerkey);
        userName = (EditText) findViewById(R.id.username);
        userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // A hardware Enter comes with a non-null KeyEvent, once for key down and once for
                // key up, and only the down sends; the keyboard's Done action may come with a null
                // event, so both are checked. Returning false keeps the editor's default handling.
                if((event != null  && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)){
                    Log.d("test", "enter pressed");
                    // The view argument is never read by changepassword, so null is enough here.
                    changepassword(null);
                }
                return false;
            }
        });

    }
    public void setActionbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionbar=getSupportActionBar();
        actionbar.setElevation(0);


        // A flat colour drawable with elevation 0 gives the bar a solid background with no shadow.
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("Forgot Password");
        TextView toolbarTitle=null;

        // Find the toolbar's title view
        for(int i =0; i < toolbar.getChildCount(); i++){
            View child = toolbar.getChildAt(i);
            // Each TextView child is kept as it is found, so if none shows the title text, the
            // last TextView in the toolbar is used.
            if(child instanceof TextView){
                toolbarTitle = (TextView) child;
                if(toolbarTitle.getText().toString().equalsIgnoreCase("Forgot Password"))
                    break;

            }
        }

        // The listener's body is empty, so a tap on the title is taken but does nothing.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
    /**
     * Request code 1 is the only code that callNetwork and parseJson act on, so the two must stay
     * in step.
     */
    public  void changepassword(View view)
    {
        if (validate()){
            // There are no post values and it is not a Facebook signup; cancellable true makes
            // callNetwork show the progress dialog.
            callNetwork(null,false,1,true);
        }
    }
    /**
     * Only the first empty field is flagged: with both empty, only the partner key gets an error.
     * Text made only of spaces is not empty and passes.
     */
    public boolean validate(){
        boolean b=true;

        if(partnerKey.getText().toString().equalsIgnoreCase("")){
            partnerKey.setError("Enter partnerkey");
            b= false;
        } else if(userName.getText().toString().equalsIgnoreCase("")){
            userName.setError("Enter username");
            b= false;
        }


        return b;
    }

    @Override
    public <T> void onParsingResult(T object, int rseponseCode) {
        // Hidden before any outcome, so a failed parse does not leave the spinner on screen.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // A null object, either from an empty body or from the parser, leads to the toast in the
        // else branch below.
        final  Forgotpasswordstructure result = (Forgotpasswordstructure) object;
        if (result!=null) {
            if (result.getMessage()!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Kapchat");
                builder.setMessage("" + result.getMessage());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only when the message matches this text, ignoring
                        // case. Any other message keeps the form open so the user can correct the
                        // input.
                        if(result.getMessage().equalsIgnoreCase("Plese check your email to reset " +
                                "your password.")){
                            finish();
                        }
                        alertMessage.dismiss();
                    }
                });
                alertMessage = builder.create();
                alertMessage.show();


            }
            else {

                Log.d("test","result parsing is null");
            }
        }


        else{
            Toast.makeText(this, "Try after sometime!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void parseJson(String jsonResult, int responseCode) {
        // Replies with any other code are dropped without hiding the progress dialog.
        if (responseCode == 1) {
            // An empty body is not parsed; it reaches onParsingResult as no result.
            if (!jsonResult.equals("")) {
                // This activity is passed in and implements IJsonParserGUI, whose onParsingResult
                // receives the parsed object.
                IJsonParser iJsonParser = JsonParserController.invokeParsingk(this, responseCode);
                iJsonParser.parseJson(jsonResult, Forgotpasswordstructure.class);
            } else {
                onParsingResult(null, responseCode);
            }
        }
    }

    @Override
    public void netowrkCallback(String jsonResult, int responseCode) {
        // Both the body and the code are passed on unchanged, so the code filter lives in
        // parseJson.
        parseJson(jsonResult, responseCode);
    }

    @Override
    public void netowrkErrorCallback(String errorResult) {
        if (progressDialog.isShowing()) {
            // cancel hides the dialog as dismiss does, and also fires any cancel listener set on
            // it.
            progressDialog.cancel();
        }
        Toast.makeText(Forgetpasswordactivity.this, "Server Busy Please Try again", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void callNetwork(HashMap<String, String> hmPostValues, boolean isFbSignup, int rCode, boolean isCancellable) {
        // Not shown a second time if it is already up, so repeated submits don't stack dialogs.
        if (isCancellable && !progressDialog.isShowing())
            progressDialog.show();

        if (rCode==1) {
            // Uri.encode escapes reserved characters so the input can't break the query: a key "a
            // b&c" is sent as "a%20b%26c".
            String strUrl = Constants.url + Constants.forgotPassword + "?partner_key=" + Uri.encode(partnerKey.getText().toString())
                    + "&username=" + Uri.encode(userName.getText().toString());
            // hmPostValues is null on the path from changepassword; the fields travel only in the
            // query string.
            NetworkController.invokeNetwork(this, rCode).request(strUrl, 0, "forgotpassword", hmPostValues);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forgetpasswordactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean b;

        switch (item.getItemId()){

            // The up arrow enabled in setActionbar closes this screen.
            case android.R.id.home:
                finish();
                b=true;
                break;

            default:
                b=super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }
}
