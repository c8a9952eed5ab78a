/*
 * Shows help pages bundled in assets, from the folder named by the ISO_LocaleName string, in a
 * WebView. An indeterminate progress indicator appears in the title bar.
 */
package com.quameto.android.hearts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.igcmobile.android.hearts.R;

public class Help extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.help);
	}
	
	public void onResume()
	{
		super.onResume();

		WebView view =(WebView) findViewById(R.id.view);
		
		// Returning true keeps matching links out of the WebView; any other link loads inside it.
		view.setWebViewClient(new WebViewClient()
    		{
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					// open links to the publisher's site in an external browser
					if(url.contains("examplegames"))
					{
	                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                    return true;
					}
					return false;
                }
    		}
    	);
		// Runs on every resume, so the page reloads whenever the user returns.
		view.loadUrl("file:///android_asset/"+getString(R.string.ISO_LocaleName)+"/index.htm");
		setProgressBarIndeterminateVisibility(false);
	}
}
