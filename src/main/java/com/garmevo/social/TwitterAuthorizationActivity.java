/*
 * Runs Twitter authorization inside a WebView. Each resume fetches the authorization URL from the
 * application object on a background task, waits for it, and loads it with JavaScript enabled. The
 * WebView client watches page URLs, and once a page containing "verifier" finishes, it passes the
 * oauth_verifier value to the application and closes the activity. The firstScreen flag is reset
 * on resume and cleared after the verifier is handled.
 */
package com.garmevo.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmevo.mipodometro.ApplicationController;
import com.garmevo.pedometerplus.R;

import java.util.concurrent.ExecutionException;

public class TwitterAuthorizationActivity extends Activity
{
	private WebView webView;
	private boolean firstScreen;
	private ApplicationController app;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("TwitterAuthorizationActivity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorization_view);

		app = (ApplicationController) this.getApplication();
		app.logoutTwitter();
		
		webView = (WebView) findViewById(R.id.web_view);
        //indicamos el cliente que gestiona la navegacion del WebView
        webView.setWebViewClient(webViewClient);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume()
	{
		Log.d("TwitterAuthorizationActivity", "onResume");
		super.onResume();
		
		firstScreen = true;
		try
		{
			// get() blocks the UI thread until doInBackground returns the URL, which is null when
			// beginTwitterAuthorization threw.
			String authURL = new GetRequestTokenTask().execute().get();
			
			//Permitimos que ejecute scripts
	        webView.getSettings().setJavaScriptEnabled(true);
	        //finalmente cargamos la pagina
	        webView.loadUrl(authURL);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			e.printStackTrace();
		}
	}

    private WebViewClient webViewClient = new WebViewClient() {

        private ProgressDialog dialog;

        @Override
        public void onLoadResource(WebView view, String url)
        {
        	// Resource loads hide the WebView only after the verifier page has been handled, so
        	// nothing more is shown while the activity finishes.
        	if(!firstScreen)
    		{
        		TwitterAuthorizationActivity.this.runOnUiThread(	
    			new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					webView.setVisibility(View.INVISIBLE);
    				}
    			});
    		}
        }    	

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	if(url.contains("verifier"))
        	{ 	
	            // The dialog is shown only for the redirect that carries the verifier, and
	            // onPageFinished dismisses it.
	            dialog = ProgressDialog.show(TwitterAuthorizationActivity.this, null, 
	            							 getString(R.string.fb_dialog_cargando));
	            dialog.setCancelable(true);
        	}
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // The dialog stays null until a verifier page starts, so ordinary pages finish without
            // dismissing anything.
            if(dialog != null)
            {
            	dialog.dismiss();
            }
            Log.d("URL twitter:::", url);
            if(url.contains("verifier"))
            { 	
            	Uri uri = Uri.parse(url);
            	//SE LLAMA oauth_verifier A LO QUE DICE EL PIN
                String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
                //Aqui hay que completar el oauth
                app.authorizedTwitter(oAuthVerifier);
                finish();
                firstScreen = false;
            }
        }
    };
    
    private class GetRequestTokenTask extends AsyncTask<Void, Void, String> 
    {
      @Override
      protected String doInBackground(Void... params)
      {
    	  // The URL stays null if beginTwitterAuthorization throws, and that null reaches onResume
    	  // through get().
    	  String url = null;
    	  try
    	  {
    		  //obtiene la URL de autorizacion de Twitter
    		  url =  app.beginTwitterAuthorization();
    	  }
    	  catch (Exception e)
		  {
			e.printStackTrace();
		  }
    	  return url;
      }
    }
}
